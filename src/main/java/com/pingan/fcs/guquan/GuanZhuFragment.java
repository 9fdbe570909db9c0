/*
 * A fragment with two tabs: companies the user follows and companies viewed recently. initData
 * asks CompanyApi for the follow list with GET_FOLLOW_LIST, and refresh handles that code. It
 * passes the JSON string to DownLoadTask, which parses it into receivedData off the UI thread.
 * onPostExecute then moves receivedData into guanZhuData, sorts it and caches it, and redraws the
 * follow tab. Both lists persist in the FileUtils cache under FOLLOW_LIST and RECENT_LIST. The
 * static methods change the cache and CompanyMountData.hmGroup directly, and each tab click
 * re-reads the cache, so those changes appear on the next click or onResume.
 */
package com.pingan.fcs.guquan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.common.BaseFragment;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.guquan.adapter.GuanzhuAdapter;
import com.pingan.fcs.guquan.adapter.GuanzhuAdapter.onLeftItemClickListener;
import com.pingan.fcs.guquan.adapter.GuanzhuAdapter.onRightItemClickListener;
import com.pingan.fcs.guquan.adapter.RecentViewAdapter;
import com.pingan.fcs.guquan.entity.CompanyEntity;
import com.pingan.fcs.view.swipelistview.GuanZhuSwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanZhuFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Shared instance returned by the static getters; onCreate overwrites it with whichever
	 * instance the system creates.
	 */
	private static GuanZhuFragment  GUAN_FRAGMENT=null;
	
	public static BaseFragment getInstance() {
		return getGuanZhuFragment();
     }
	public static GuanZhuFragment getGuanZhuFragment() {
		if (GUAN_FRAGMENT == null) {
			GUAN_FRAGMENT = new GuanZhuFragment();
			// Empty, as the tab host gives its fragments: onCreateView inflates only with arguments.
			GUAN_FRAGMENT.setArguments(new Bundle());
		}
		return GUAN_FRAGMENT;
	}
	/**
	 * Cache keys for the two lists; removeAllRecent also deletes a private file of the RECENT_LIST
	 * name.
	 */
	private static final String RECENT_LIST="RECENT_LIST";
	private static final String FOLLOW_LIST="FOLLOW_LIST";
	private TextView title_tv;
	private Button title_Left,title_right;
	private Button title_wenti;
	private Button guanZhuBtn;
	private Button zuiJinBtn;
	private GuanZhuSwipeListView guanZhuList;
	private ListView zuiJinList;
	/**
	 * Selects which tab onResume and onPostExecute redraw.
	 */
	public boolean isGuanZhu=true;
	private RecentViewAdapter zuiJinAdapter;
	private GuanzhuAdapter guanZhuAdapter;
	public List<CompanyEntity> guanZhuData;
	public List<CompanyEntity> zuiJinData;
	/** A reply's follows, parsed off the UI thread and handed over to guanZhuData in onPostExecute. */
	private List<CompanyEntity> receivedData;
	private View view;
	private RelativeLayout no_attention_layout,recent_layout;
	private RelativeLayout noRecentLayout;
	private JSONObject dataObject;
	/**
	 * Request code passed to getFollowList and matched in refresh; ADD_FOLLOW and CANCEL_FOLLOW
	 * reach refresh's default branch and do nothing there.
	 */
	private final int GET_FOLLOW_LIST =200;
	public static final int ADD_FOLLOW =300;
	public static final int CANCEL_FOLLOW =400;
	private TextView clear_all_recent;
	private Dialog dialog;
	private Timer timer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		isGuanZhu=true;
		Bundle mArguments = getArguments();
		if (null != mArguments) {
			try {
				view = LayoutInflater.from(getActivity())
						.inflate(R.layout.fragment_guanzhu, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// initView must run first, because initListener and initData use the views it finds.
		initView(view);
		initListener();
		initData();
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces any instance made by getGuanZhuFragment, so the singleton always points at the
		// fragment the system actually created.
		GUAN_FRAGMENT=this;
	}
	@Override
	public Context getContext() {

		// Returns the application context rather than the hosting activity.
		return CApplication.getInstance();
	}
	@Override
	public void initView(View view) {

        super.initView(view);
        title_tv = (TextView) view.findViewById(R.id.tvTitle);
        title_Left= (Button) view.findViewById(R.id.title_Left);
        title_right= (Button) view.findViewById(R.id.title_right);
        title_wenti=(Button) view.findViewById(R.id.title_wenti);
        CApplication.setViewSelEffect(getActivity(), title_Left, R.drawable.neiye_dback);
        CApplication.setViewSelEffect(getActivity(), title_right, R.drawable.xingzhi_dsousuo);
        CApplication.setViewSelEffect(getActivity(), title_wenti, R.drawable.xingzhi_dwenti);
        guanZhuBtn=(Button) view.findViewById(R.id.my_guanzhu_btn);
        zuiJinBtn=(Button) view.findViewById(R.id.zuijin_btn);
        guanZhuList=(GuanZhuSwipeListView) view.findViewById(R.id.guanzhu_liebiao);
        zuiJinList=(ListView) view.findViewById(R.id.zuijin_liebiao);
        noRecentLayout=(RelativeLayout) view.findViewById(R.id.no_recent_layout);
        no_attention_layout=(RelativeLayout) view.findViewById(R.id.no_attention_layout);
        recent_layout=(RelativeLayout) view.findViewById(R.id.recent_layout);
        clear_all_recent=(TextView) view.findViewById(R.id.clear_all_recent);

	}

	@Override
	public void initListener() {

		super.initListener();
		button_left.setOnClickListener(this);
        guanZhuBtn.setOnClickListener(this);
        zuiJinBtn.setOnClickListener(this);
        title_right.setOnClickListener(this);
        clear_all_recent.setOnClickListener(this);
	
        
	}

	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] must be an Integer; an empty array or another type throws here.
		int action = (Integer) param[0];
		switch (action) {
		case GET_FOLLOW_LIST:
			// The instanceof test already rules out null, so a missing or non-string payload
			// starts no task.
			if(param.length > 1 && param[1] instanceof String && param[1]!= null){
				String data = (String) param[1];
				new DownLoadTask().execute(data);
			}
			break;

		default:
			break;
		}

	}
	
	class DownLoadTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			if(params != null && params.length > 0 && params[0] instanceof String){
				getData(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Releases the parsed JSON once the background parse is finished.
			dataObject = null;
			System.gc();
			// receivedData stays null on a non-"1" code, an empty array or a parse error, so
			// guanZhuData keeps its previous content and saveFollow writes that back to the cache.
			if(receivedData != null){
				guanZhuData = receivedData;
				receivedData = null;
			}
			saveFollow();
			// Redraws only while the follow tab is active and the fragment is attached to an
			// activity.
			if(GuanZhuFragment.this != null && isGuanZhu == true && getActivity() != null){
				guanZhuBtn.callOnClick();
			}
		}
		
	}
	
	/**
	 * Fills receivedData only when the response code is "1" (case-insensitive) and the data
	 * array is non-empty. A missing or empty array leaves the previous list in place. The list the
	 * adapter shows is not touched here, off the UI thread.
	 */
	private void getData(String data){
		try {
			dataObject = new JSONObject(data);
			if(dataObject!=null){
				String strCode = dataObject.optString("code");
				if ("1".equalsIgnoreCase(strCode)) {
					JSONArray jsonArray=dataObject.optJSONArray("data");
					if(jsonArray != null && jsonArray.length()>0)
					{
						List<CompanyEntity> list=new ArrayList<CompanyEntity>();
							CompanyEntity ce;
							for (int i = 0; i < jsonArray.length(); i++) {
								ce=new CompanyEntity();
								// Each array item is used as a key into hmGroup, so an id not
								// present there adds a null entry; the tab code treats a null
								// first entry as an empty list.
								Object item=jsonArray.get(i);
								ce=CompanyMountData.hmGroup.get(item.toString());
								list.add(ce);
							}
						receivedData=list;
						}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	
		}
	}
	
    
    private void initData() {
    	
    	// The follow list arrives later through refresh; until then the tab shows whatever the
    	// cache holds.
    	title_tv.setText(getActivity().getString(R.string.wode_guanzhu));
    	CompanyApi.getInstance().getFollowList(GuanZhuFragment.this, GET_FOLLOW_LIST);
    	// Alpha 100 out of 255 makes the clear button's background partly transparent.
    	clear_all_recent.getBackground().setAlpha(100);
    	
	}
    
    private void saveFollow(){
    	if(guanZhuData != null){
    		// Sorted newest-first before caching, so the cache and the screen share one order.
    		Collections.sort(guanZhuData, SORT_BY_DATE);
    		FileUtils.saveDataToCache1(CApplication.getInstance(), FOLLOW_LIST, guanZhuData);
    	}
    
    }
    
    /**
     * Marks ce as followed, stamps it with the current millis as a string, and puts it at the
     * front of the cached list. For example, with cache [A,B,C] and B added, B at index 1 is
     * removed and the new B is inserted at 0, giving [B,A,C]. If the cached list can't be cast,
     * the method returns without saving.
     */
    public static void addFollow(CompanyEntity ce){
    	ce.setIsAttention("1");
    	ce.setDateAttention(""+System.currentTimeMillis());
    	Object obj = FileUtils.getDataFromCache(CApplication.getInstance(), FOLLOW_LIST);
    	List<CompanyEntity> list = new ArrayList<CompanyEntity>();
    	boolean isAttenten = true;
    	if(obj instanceof ArrayList){
    		try {
				list = (ArrayList<CompanyEntity>)obj;
				for (int i = 0; i < list.size(); i++) {
					CompanyEntity c = list.get(i);
					// Each stored entry is compared by getIndexCompany, so an entry with a null
					// index throws and leads to the early return.
					if(c != null && c.getIndexCompany().equals(ce.getIndexCompany())){
						list.remove(i);
						list.add(0, ce);
						isAttenten = false;
					}
				}
			} catch (Exception e) {return;}
    	}
    	if(isAttenten){
    		list.add(0, ce);	
    	}
		FileUtils.saveDataToCache1(CApplication.getInstance(), FOLLOW_LIST, list);
		CompanyMountData.hmGroup.put(ce.getIndexCompany(), ce);
    }
    
    /**
     * Deletes every cached entry with ce's index; the i-- after each removal keeps the next
     * element from being skipped.
     */
    public static void removeFollow(CompanyEntity ce){
    	if(ce != null){
    		Object obj = FileUtils.getDataFromCache(CApplication.getInstance(), FOLLOW_LIST);
    		List<CompanyEntity> list = new ArrayList<CompanyEntity>();
    		if(obj != null && obj instanceof ArrayList){
    			list = (ArrayList<CompanyEntity>)obj;
    		}
    		for (int i = 0; i < list.size(); i++) {
				CompanyEntity c = list.get(i);
				if(c != null && c.getIndexCompany().equals(ce.getIndexCompany())){
					list.remove(c);
					i --;
				}
			}
    		FileUtils.saveDataToCache1(CApplication.getInstance(), FOLLOW_LIST, list);
    		// ce is stored in hmGroup as passed; the unfollow listener sets its attention flag to
    		// "0" after this call and puts it again.
    		CompanyMountData.hmGroup.put(ce.getIndexCompany(), ce);
    	}
    }
    
    public static void addRecent(CompanyEntity ce){
    	
    	if(ce != null){
    		Object obj = FileUtils.getDataFromCache(CApplication.getInstance(), RECENT_LIST);
    		List<CompanyEntity> list = new ArrayList<CompanyEntity>();
    		if(obj != null && obj instanceof ArrayList){
    			list = (ArrayList<CompanyEntity>)obj;
    		}
    		// Trims only when more than 10 entries are cached, before dedupe and prepend. For
    		// example, 11 entries drop to 10, then prepending gives 11 again, so a list that
    		// starts at 11 or fewer stays at 11 or fewer.
    		if(list.size()>10){
    			list.remove(list.size()-1);
    		}
    		for (int i = 0; i < list.size(); i++) {
				CompanyEntity c = list.get(i);
				if(c != null && c.getIndexCompany().equals(ce.getIndexCompany())){
					list.remove(c);
					i --;
				}
			}
			// The viewed company always ends up first, with any earlier copy removed.
			list.add(0, ce);
			FileUtils.saveDataToCache1(CApplication.getInstance(), RECENT_LIST, list);
    	}
    }
    
	private void removeAllRecent() {
    	CApplication.getInstance().deleteFile(RECENT_LIST);
    	
	}
	/**
	 * Copies the cached recent list into zuiJinData, keeping the existing list object and skipping
	 * null entries; if nothing is cached, zuiJinData is left as it was.
	 */
	private void readRecent(){
    	Object obj = FileUtils.getDataFromCache(CApplication.getInstance(), RECENT_LIST);
    	if(obj != null){
			try {
				if(obj instanceof ArrayList){
					List<CompanyEntity> list = (ArrayList<CompanyEntity>)obj;
					if(zuiJinData != null){
						zuiJinData.clear();
					}else {
						zuiJinData = new ArrayList<CompanyEntity>();
					}
					for(CompanyEntity c : list){
						if(c != null){
							zuiJinData.add(c);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Unlike readRecent, this copies null entries too, and it returns guanZhuData even when the
     * cache is empty, which can be null.
     */
    public List<CompanyEntity> readFollow(){
    	Object obj = FileUtils.getDataFromCache(CApplication.getInstance(), FOLLOW_LIST);
    	if(obj != null && obj instanceof ArrayList){
    		try {
					List<CompanyEntity> list = (ArrayList<CompanyEntity>)obj;
					if(guanZhuData != null){
						// Clearing in place keeps the same list object that the current adapter
						// holds.
						guanZhuData.clear();
					}else {
						guanZhuData = new ArrayList<CompanyEntity>();
					}
					guanZhuData.addAll(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return guanZhuData;
    	}else{
    		return guanZhuData;
    	}
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls return to the map tab by clicking the activity's guquanditu_rl.
		case R.id.top_left_linear:
			GuquanMainActivity gm=(GuquanMainActivity)getActivity();
			gm.guquanditu_rl.callOnClick();
			break;
		case R.id.title_Left:
			GuquanMainActivity gm2=(GuquanMainActivity)getActivity();
			gm2.guquanditu_rl.callOnClick();
			break;
		case R.id.title_right:
			 Intent intent = new Intent(getActivity(),SearchCompanyActivity.class);
			 startActivity(intent);
			break;
		case R.id.my_guanzhu_btn:
			isGuanZhu=true;
			readFollow();
			guanZhuBtn.setTextColor(0xffffffff);
			zuiJinBtn.setTextColor(getResources().getColorStateList(android.R.color.holo_blue_dark));
			guanZhuBtn.setBackgroundResource(R.drawable.left_yuan_jiaos);
			zuiJinBtn.setBackground(null);
			// A null first entry, which can come from an unknown id in getData, counts as an empty
			// list.
			if(guanZhuData==null 
					|| guanZhuData.size()==0 
					|| guanZhuData.get(0)==null ){
				guanZhuList.setVisibility(View.GONE);
				no_attention_layout.setVisibility(View.VISIBLE);
			}else
			{
			Collections.sort(guanZhuData, SORT_BY_DATE);
			// A new adapter is built on every tab switch, using the swipe list's right-view width
			// for the action buttons.
			guanZhuAdapter=new GuanzhuAdapter(getActivity(), guanZhuData,guanZhuList.getRightViewWidth());
			guanZhuAdapter.setOnLeftItemClickListener(leftListener);
	        guanZhuAdapter.setOnRightItemClickListener(rightListener);
	        guanZhuAdapter.setOnRightItemClickListener2(rightListener2);
			guanZhuList.setAdapter(guanZhuAdapter);
			guanZhuList.setVisibility(View.VISIBLE);
			no_attention_layout.setVisibility(View.GONE);
			}
			// Hides both recent-tab layouts, since each tab shows only its own views.
			recent_layout.setVisibility(View.GONE);
			noRecentLayout.setVisibility(View.GONE);
			break;
		case R.id.zuijin_btn:
			isGuanZhu=false;
			readRecent();
			guanZhuBtn.setTextColor(getResources().getColorStateList(android.R.color.holo_blue_dark));
			zuiJinBtn.setTextColor(0xffffffff);
			guanZhuBtn.setBackground(null);
			zuiJinBtn.setBackgroundResource(R.drawable.right_yuan_jiaos);
			guanZhuList.setVisibility(View.GONE);
			no_attention_layout.setVisibility(View.GONE);
			displayRecent();
			break;
		case R.id.clear_all_recent:
			// Empties the list in memory, deletes the cache file, and redraws the empty state
			// before showing the confirmation.
			zuiJinData.clear();
			removeAllRecent();
			displayRecent();
			dialog=new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.clear_recent);
			dialog.show();
			// Runs on the Timer's thread after 1000 ms, dismisses the dialog and stops the timer.
			TimerTask task = new TimerTask() {  
                @Override  
                public void run() {  
                	dialog.dismiss();
                	timer.cancel();
                }  
            };
            timer = new Timer();  
            timer.schedule(task,1000);
			// The clear case falls through into default, which only breaks.
			default:
			break;
		}
	}
	/**
	 * Shows the empty-state layout when there is no list or its first entry is null; otherwise it
	 * binds a new RecentViewAdapter to zuiJinData.
	 */
	private void displayRecent() {
		if (zuiJinData == null 
				|| zuiJinData.size() == 0 
				|| zuiJinData.get(0) == null) {
			recent_layout.setVisibility(View.GONE);
			noRecentLayout.setVisibility(View.VISIBLE);
		}else {
			recent_layout.setVisibility(View.VISIBLE);
			noRecentLayout.setVisibility(View.GONE);
			zuiJinAdapter=new RecentViewAdapter(getActivity(), zuiJinData);
			zuiJinList.setAdapter(zuiJinAdapter);
		}
	}


	@Override
	public void onResume() {
		// Re-running the active tab's click re-reads the cache, so follows or views saved by the
		// static methods elsewhere appear on return.
		if(isGuanZhu==true){
			guanZhuBtn.callOnClick();
		}else{
			zuiJinBtn.callOnClick();
		}
		super.onResume();
	}
	
	

	
	
	
	/**
	 * 点击查看详情
	 */
	private onLeftItemClickListener leftListener = new onLeftItemClickListener() {
		
		@Override
		public void onLeftItemClick(View v, int position) { 
			Intent intent=new Intent();
	    	intent.setClass(getActivity(), CompanyDetailsActivity.class);
	    	if(guanZhuData!=null)
	    	{
	    		CompanyEntity temp=guanZhuData.get(position);
	    		// Looks up the entity by index in hmGroup so the detail screen receives the shared
	    		// copy rather than the list row.
	    		CompanyEntity ce=CompanyMountData.hmGroup.get(temp.getIndexCompany());
	    		intent.putExtra("ce", ce);
	    		startActivity(intent);
	    	}
		}
	};
	
	/**
	 * 取消关注
	 */
	private onRightItemClickListener rightListener = new onRightItemClickListener() {
		
		@Override
		public void onRightItemClick(View v, int position) {
			// The cache is updated and the server is asked to cancel before the row is removed,
			// because all of these steps index guanZhuData by the same position.
			if(guanZhuData!=null){
				removeFollow(guanZhuData.get(position));
				CompanyApi.getInstance().cancelFollow(guanZhuData.get(position).getIndexCompany(), GuanZhuFragment.this, CANCEL_FOLLOW);
				guanZhuData.get(position).setIsAttention("0");
				CompanyMountData.hmGroup.put(guanZhuData.get(position).getIndexCompany(), guanZhuData.get(position));
				// The swiped row is closed only when it isn't the last one.
				if(position!=guanZhuData.size()-1){
					guanZhuList.hiddenRight(guanZhuList.mPreItemView);	
				}
				guanZhuData.remove(position);
				Collections.sort(guanZhuData, SORT_BY_DATE);
				// Rebuilding the adapter with all three listeners keeps the rows in step with the
				// shortened, re-sorted list.
				guanZhuAdapter=new GuanzhuAdapter(getActivity(), guanZhuData,guanZhuList.getRightViewWidth()); 
	    		guanZhuAdapter.setOnLeftItemClickListener(leftListener);         
	    		guanZhuAdapter.setOnRightItemClickListener(rightListener);
	    		guanZhuAdapter.setOnRightItemClickListener2(rightListener2);
	    		guanZhuList.setAdapter(guanZhuAdapter);
	    		if(guanZhuData.size()==0){
					no_attention_layout.setVisibility(View.VISIBLE); 
					guanZhuList.setVisibility(View.GONE);
				}
	    		Toast.makeText(getActivity(),"取消关注成功", 2000).show();
			}
		}
	};
	
	/**
	 * 置顶
	 */
	private onRightItemClickListener rightListener2 = new onRightItemClickListener() {
		
		@Override
		public void onRightItemClick(View v, int position) {
			// Closes the swiped row before reordering, so the open state doesn't carry over to the
			// row now at that position.
			guanZhuList.hiddenRight(guanZhuList.mCurrentItemView);

			if(guanZhuData!=null){
				Toast.makeText(getActivity(),"已置顶", 2000).show();
				CompanyEntity c=guanZhuData.remove(position);
				guanZhuData.add(0,c);
				guanZhuAdapter.notifyDataSetChanged();
				// addFollow gives the entity a fresh time stamp, so the next SORT_BY_DATE sort
				// keeps it first, both in the cache and on screen.
				addFollow(c);
				CompanyApi.getInstance().updateFollow(c.getIndexCompany(), GuanZhuFragment.this, ADD_FOLLOW);
	    }
			
		}
	};
	/**
	 * 根据时间排序
	 */
	private final Comparator<CompanyEntity> SORT_BY_DATE = new Comparator<CompanyEntity>() {
		
		@Override
		public int compare(CompanyEntity ce1, CompanyEntity ce2) {
			// -1 is returned when either date is null and compareTo throws.
			int ret = -1;
			try {
				// Sorts newest-first by comparing the millis strings as text, which matches
				// numeric order when both have the same number of digits: "1500" vs "1200" gives a
				// negative result, so "1500" sorts first.
				ret = ce2.getDateAttention().compareTo(ce1.getDateAttention());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	};	
}
