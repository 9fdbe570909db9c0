package com.pingan.fcs.guquan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseFragment;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.guquan.adapter.NewsAdapter;
import com.pingan.fcs.guquan.entity.NewsEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiXunFragment extends BaseFragment implements View.OnClickListener {

	public static List<NewsEntity> newsList;
	private View v;
	private NewsEntity ne;
	private ListView news_listview;
	private NewsAdapter newsAdapter;
	private JSONObject dataObject;
	public static final int GETNEWS = 500;
	public static ZiXunFragment ZIXUN_FRAGMENT = null;
	/** A reply's news, parsed off the UI thread and handed over to newsList in onPostExecute. */
	private List<NewsEntity> receivedList;

	public static BaseFragment getInstance() {
		return getZiXunFragment();
	}

	public static ZiXunFragment getZiXunFragment() {
		if (ZIXUN_FRAGMENT == null) {
			ZIXUN_FRAGMENT = new ZiXunFragment();
			// Empty, as the tab host gives its fragments: onCreateView inflates only with arguments.
			ZIXUN_FRAGMENT.setArguments(new Bundle());
		}
		return ZIXUN_FRAGMENT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab's own instance, so a news reply reaches the list on screen.
		ZIXUN_FRAGMENT = this;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bud = getArguments();
		if (bud != null) {
			try {
				v = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_message, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initView(v);
		initListener();
		initData();
		return v;
	}

	public void initView(View view) {
		super.initView(view);
		title_txt.setText(getString(R.string.zhongyao_zixun));

		news_listview = (ListView) view.findViewById(R.id.new_message_list);
		// 被点击的时候变化相应的色调
		CApplication.setViewSelEffect(this.getActivity(), button_left,
				R.drawable.neiye_dback);
		CApplication.setViewSelEffect(this.getActivity(), button_right,
				R.drawable.xingzhi_dsousuo);
		CApplication.setViewSelEffect(this.getActivity(), button_middle,
				R.drawable.xingzhi_dwenti);
	}

	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(ZiXunFragment.this.getActivity(),ZiXunDetailsActivity.class);
				intent.putExtra("fromGuquanMain", true);
				ne = newsList.get(position);
				intent.putExtra("ne", ne);
				startActivityForResult(intent, 100);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100&&resultCode==100){
			if(getActivity()!=null){
				GuquanMainActivity act=(GuquanMainActivity)getActivity();
				RelativeLayout guquanditu_rl=(RelativeLayout)getActivity().findViewById(R.id.guquanditu_rl);
				act.onClickGuquanTab(guquanditu_rl);
			}
		}
	}
	
	private void initData() {
		if (newsList != null) {
			newsAdapter = new NewsAdapter(getActivity(), newsList);
			news_listview.setAdapter(newsAdapter);
		} else {
			newsList = new ArrayList<NewsEntity>();
			newsAdapter = new NewsAdapter(getActivity(), newsList);
			news_listview.setAdapter(newsAdapter);
		}
	}

	public void refresh(Object... param) {
		super.refresh(param);
		int action = (Integer) param[0];
		switch (action) {
		case GETNEWS:
			if (param != null && param.length > 1) {
				if (param[1] instanceof String && param[1] != null) {
					String data = (String) param[1];
					new DownLoadTask().execute(data);
				}
			}
			break;
		}
	}

	private void getData(String data) {
		try {
			dataObject = new JSONObject(data);
			String strCode = dataObject.optString("code");
			if ("1".equalsIgnoreCase(strCode)) {
				JSONArray jsonArray = dataObject.optJSONArray("data");

				if (jsonArray != null && jsonArray.length() > 0) {
					// newsList, which the list on screen reads, is left alone off the UI thread.
					List<NewsEntity> list = new ArrayList<NewsEntity>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						NewsEntity ne = new NewsEntity();
						String idNew = item.optString("idNew");
						String indexCompany = item.optString("indexCompany");
						String content = item.optString("content");
						String dateVindicate = item.optString("dateVindicate");
						String dateUpdated = item.optString("dateUpdated");
						String dateCreated = item.optString("dateCreated");
						String isRead = item.optString("isRead");
						String subject = item.optString("subject");
						if (!TextUtils.isEmpty(idNew) && !"null".equals(idNew)) {
							ne.setIdNew(idNew);
						} else {
							ne.setIdNew("");
						}
						if (!TextUtils.isEmpty(indexCompany)
								&& !"null".equals(indexCompany)) {
							ne.setIndexCompany(indexCompany);
						} else {
							ne.setIndexCompany("");
						}
						if (!TextUtils.isEmpty(content)
								&& !"null".equals(content)) {
							ne.setContent(content);
						} else {
							ne.setContent("");
						}

						if (!TextUtils.isEmpty(dateVindicate)
								&& !"null".equals(dateVindicate)) {
							ne.setDateVindicate(dateVindicate);
						} else {
							ne.setDateVindicate("");
						}
						if (!TextUtils.isEmpty(isRead)
								&& !"null".equals(isRead)) {
							ne.setIsRead(isRead);
						} else {
							ne.setIsRead("");
						}
						if (!TextUtils.isEmpty(subject)
								&& !"null".equals(subject)) {
							ne.setSubject(subject);
						} else {
							ne.setSubject("");
						}
						if (!TextUtils.isEmpty(dateUpdated)
								&& !"null".equals(dateUpdated)) {
							ne.setDateUpdated(dateUpdated);
						} else {
							ne.setDateUpdated("");
						}
						if (!TextUtils.isEmpty(dateCreated)
								&& !"null".equals(dateCreated)) {
							ne.setDateCreated(dateCreated);
						} else {
							ne.setDateCreated("");
						}
						list.add(ne);
					}
					receivedList = list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class DownLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			if (params != null) {
				if (params.length > 0 && params[0] instanceof String) {
					getData(params[0]);
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			dataObject = null;
			System.gc();
			if (receivedList != null) {
				if (newsList == null) {
					newsList = receivedList;
				} else {
					newsList.clear();
					newsList.addAll(receivedList);
				}
				receivedList = null;
			}
			setCount();
			sortList();
			if(ZIXUN_FRAGMENT.newsAdapter!=null){
				ZIXUN_FRAGMENT.newsAdapter.notifyDataSetChanged();
			}
		}
	}

	public static void setIsRead() {
	}
	
	public static void setCount(){
		if(GuquanMainActivity.news_count_img!=null&&GuquanMainActivity.news_count_tv!=null){
		int count =0;
		if(newsList!=null&&newsList.size()!=0){				
			for(NewsEntity ne:newsList){
				if(ne!=null){
					String isRead=ne.getIsRead();
					if("N".equals(isRead)){
						count++;
					}					
				}
			}
			if(count==0){
				GuquanMainActivity.news_count_img.setVisibility(View.GONE);
				GuquanMainActivity.news_count_tv.setVisibility(View.GONE);
			}else{
				GuquanMainActivity.news_count_tv.setText(count+"");
				GuquanMainActivity.news_count_img.setVisibility(View.VISIBLE);
				GuquanMainActivity.news_count_tv.setVisibility(View.VISIBLE);
			}
		}else{
			GuquanMainActivity.news_count_img.setVisibility(View.GONE);
			GuquanMainActivity.news_count_tv.setVisibility(View.GONE);
		}
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	public void onClick(View v) {
		GuquanMainActivity gm=(GuquanMainActivity)getActivity();
		switch (v.getId()) {
		case R.id.title_Left:
			gm.guquanditu_rl.callOnClick();
			break;
		case R.id.title_right:
			Intent intent=new Intent(getActivity(),SearchCompanyActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 把已阅读和未阅读的按照时间分别排序，为了把未阅读的排在上面
	 */
	private void sortList(){
		List<NewsEntity> isReadList=new ArrayList<NewsEntity>();
		List<NewsEntity> notReadList=new ArrayList<NewsEntity>();
		if(newsList!=null){
			for (int i = 0; i < newsList.size(); i++) {
			NewsEntity ne=newsList.get(i);
			if(ne!=null){
				if("Y".equals(ne.getIsRead())){
					isReadList.add(ne);
				}else{
					notReadList.add(ne);
				}
			}
		}
		Collections.sort(isReadList, SORT_BY_DATE);
		Collections.sort(notReadList, SORT_BY_DATE);
		newsList.clear();
		newsList.addAll(notReadList);
		newsList.addAll(isReadList);
		}
	}
	/**
	 * 把时间按递减排序
	 */
	private final Comparator<NewsEntity> SORT_BY_DATE = new Comparator<NewsEntity>() {
		   
        @Override
        public int compare(NewsEntity ne1, NewsEntity ne2) {
            /* 此处的date就是我们排序的依据. */
            int count = -1;
            try {
            	String dv1=ne1.getDateVindicate();
            	String dv2=ne2.getDateVindicate();
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            	Date d1=sdf.parse(dv1);
            	Date d2=sdf.parse(dv2);
            	Long n1=d1.getTime();
            	Long n2=d2.getTime();
				count = n2.compareTo(n1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
        }};

	public void onResume() {
		if(newsAdapter!=null){
			sortList();
			newsAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	public void onDestroy() {
		super.onDestroy();
		if(newsList!=null){
			newsList.clear();
		}	
	}
}
