/*
 * Shows an equity-map screen: a title bar above a pager that cycles endlessly through three pages,
 * for company categories, equity nature and regional distribution. onCreateView inflates the
 * layout, and setupJazziness builds the pager from the three pages that getViewGroup creates on
 * demand. Each page wires its tappable views to one shared click listener, then initListener
 * attaches the title-bar buttons. A tap starts a search, list, detail or area activity, with
 * "type" and "subtype" extras mostly taken from the tapped view's text. Company counts on the
 * second and third pages come from DataUtil queries, run when those pages are built and again
 * through refresh, and each page change updates a hint text and three indicator dots.
 */
package com.pingan.fcs.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseFragment;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnPageChangeListener itself so setupJazziness can register the fragment as the
 * pager's listener; onPageSelected is the only one of its three callbacks with a body.
 */
public class ThrDPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Root view inflated in initView and returned by onCreateView; setupJazziness looks the pager
	 * up inside it, so it has to be set before that call.
	 */
	private View v;
	/**
	 * Assigned only in setupJazziness; the handler reads its current item, so a message handled
	 * before the pager exists would meet a null field.
	 */
	private ThrDViewPager vpage;
	private FragmentTabHost mTabHost;
	private Button baoxian_bt;//保险
	private Button yinhang_bt;//银行
	private Button touzi_bt;//投资
	private Button pingtai_bt;//平台
	private Button chuanxin_bt;//传信
	private Button title_right;//公司类别搜索
	
	private Button title_Left;//title_bar
	private TextView title_tv ;//标题视图
	private Button title_wenti;//帮助问题
	private LinearLayout title_bar;//标题栏
	private TextView text_hint;//显示当前第几个联动页面
	private ImageView point_one;//联动页面的第一个灰点
	private ImageView point_two;//联动页面的第二个灰点
	private ImageView point_thr;//联动页面的第三个灰点
	
	/**
	 * The three page roots, each built once by getViewGroup and kept here so the adapter hands out
	 * the same instances for every pager position.
	 */
	private RelativeLayout  gsleibie_rl;//公司类别
	private RelativeLayout gqxingzhi_rl;//股权性质
	private RelativeLayout qyfenbu_rl;//区域分布
	private RelativeLayout company_rl;//集团总部
	private RelativeLayout jituan_zongbu_rl;//集团总部
	private RelativeLayout child_company_rl;//子公司
	private RelativeLayout cangu_company_rl;//参股公司
	private RelativeLayout lianyin_company_rl;//联营公司
	private RelativeLayout area_ll;//中国
	private TextView beijing_tv;//北京
	private TextView tianjing_tv;//天津
	private TextView taiyuan_tv;//太原
	private TextView shanghai_tv;//上海
	private TextView tongxiang_tv;//桐乡
	private TextView hangzhou_tv;//杭州
	private TextView xishuangbanna_tv;//西双版纳
	private TextView shenzhen_tv;//深圳
	private TextView guangzhou_tv;//广州
	private TextView xianggang_tv;//香港
	private ImageView pingan_iv;//中国地图上的平安

	/**更新相应数据*/
	public static final int REFRESH_VIEW_DATA=1001;
	
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the fragment and handles messages there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW_DATA:
				// Switches on the raw current item without the modulo 3 that onPageSelected
				// applies, so only items 0, 1 and 2 change the hint; any other item, such as the
				// starting 300, takes the default branch and leaves the indicator as it is.
				switch (vpage.getCurrentItem()) {
				case 0:
					text_hint.setText(R.string.gongsi_leibie_str);
					point_one.setImageResource(R.drawable.xingzhi_ddian);
					point_two.setImageResource(R.drawable.xingzhi_dian);
					point_thr.setImageResource(R.drawable.xingzhi_dian);
					super.handleMessage(msg);
					return;
				case 1:
					text_hint.setText(R.string.guquan_xingzhi_str);
					point_one.setImageResource(R.drawable.xingzhi_dian);
					point_two.setImageResource(R.drawable.xingzhi_ddian);
					point_thr.setImageResource(R.drawable.xingzhi_dian);
					super.handleMessage(msg);
					return;
				case 2:
					text_hint.setText(R.string.quyu_fenbu_str);
					point_one.setImageResource(R.drawable.xingzhi_dian);
					point_two.setImageResource(R.drawable.xingzhi_dian);
					point_thr.setImageResource(R.drawable.xingzhi_ddian);
					super.handleMessage(msg);
					return;

				default:
					super.handleMessage(msg);
					return;
				}
			}
			// Reached for every message code other than REFRESH_VIEW_DATA.
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	/**
	 * Ignores the supplied inflater and container because initView inflates its own layout;
	 * initListener must run after initView, since it sets listeners on the title buttons that
	 * initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		initView();
		initListener();
		return v;
	}
	
	private void initView(){
		// Inflated with a null parent, so layout attributes on the root element that depend on a
		// parent are not applied.
		v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_gu_quan_index, null);
		
		initView(v);

		title_bar=(LinearLayout)v.findViewById(R.id.title_bar);
		title_tv = (TextView)title_bar.findViewById(R.id.tvTitle);
		title_tv.setText(R.string.pingan_guquan_ditu);
		
		title_Left =(Button)title_bar.findViewById(R.id.title_Left);
		title_right=(Button)title_bar.findViewById(R.id.title_right);
		title_wenti = (Button)title_bar.findViewById(R.id.title_wenti);
		CApplication.setViewSelEffect(getActivity(), title_Left, R.drawable.neiye_dback);
		CApplication.setViewSelEffect(getActivity(), title_right, R.drawable.xingzhi_dsousuo);
		CApplication.setViewSelEffect(getActivity(), title_wenti, R.drawable.xingzhi_dwenti);
		
		text_hint = (TextView)v.findViewById(R.id.text_hint);
		point_one = (ImageView)v.findViewById(R.id.point_one);
		point_two = (ImageView)v.findViewById(R.id.point_two);
		point_thr = (ImageView)v.findViewById(R.id.point_thr);
		
		
		CApplication.setViewSelEffect(getActivity(), title_Left, R.drawable.neiye_dback);
		// Must come after v is assigned, because it finds the pager inside v; it also builds all
		// three pages, which fills in the initial company counts.
		setupJazziness(ThrDViewPager.TransitionEffect.CubeOut);

    }

	@Override
    public void initListener() {
		super.initListener();
		title_Left.setOnClickListener(onClickListener);
    	title_right.setOnClickListener(onClickListener);
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer) param[0];
		switch (flag) {
		case REFRESH_VIEW_DATA:
			// Skipped while the fragment is detached, since both refresh methods need the activity
			// for resources and queries; the work is posted to the UI thread because it sets
			// TextView text.
			if(getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh_guquan_xingzhi_data();
						refresh_quyu_fenbu_data();
						
					}
				});
			break;
			}
	}
	
	/**公司类别的监听事件**/
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent ;
			switch (v.getId()) {
			// finish() does not end this method, so the application flags below are still cleared
			// after the host activity is asked to close.
			case R.id.title_Left:
				getActivity().finish();
				CApplication.getInstance().setInGuquan(false);
				CApplication.getInstance().setHasStockData(false);
				break;
			case R.id.title_right:
				intent = new Intent(getActivity(),SearchCompanyActivity.class);
				startActivity(intent);
				break;
			// Each category button sends type "category" and its own label followed by "类" as the
			// subtype, so a button labelled 保险 sends 保险类.
			case R.id.baoxian_bt:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "category");
				intent.putExtra("subtype",baoxian_bt.getText().toString()+"类");
				startActivity(intent);
				break;
			case R.id.yinhang_bt:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "category");
				intent.putExtra("subtype",yinhang_bt.getText().toString()+"类");
				startActivity(intent);
				break;
			case R.id.touzi_bt:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "category");
				intent.putExtra("subtype",touzi_bt.getText().toString()+"类");
				startActivity(intent);
				break;
			case R.id.pingtai_bt:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "category");
				intent.putExtra("subtype",pingtai_bt.getText().toString()+"类");
				startActivity(intent);
				break;
			case R.id.chuanxin_bt:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "category");
				intent.putExtra("subtype",chuanxin_bt.getText().toString()+"类");
				startActivity(intent);
				break;


			// The headquarters block, the company row and the map logo all open the details screen
			// with the hmGroup entry stored under key "0000" as the "ce" extra.
			case R.id.jituan_zongbu_rl:
				Intent ToGroupintent =new Intent(getActivity(),CompanyDetailsActivity.class);
				ToGroupintent.putExtra("ce", CompanyMountData.hmGroup.get("0000"));
				startActivity(ToGroupintent);
				break;
				
			/**股权性质-子公司、参股公司、联营集团**/
			case R.id.child_company_rl:
				// Each property row sends type "property" with its own company_name_tv text as the
				// subtype, so the list filter follows whatever label the layout shows.
				if(getActivity()!=null){
					Intent child_intent =new Intent(getActivity(),CompanyListActivity.class);
					TextView textv =(TextView)child_company_rl.findViewById(R.id.company_name_tv);
					child_intent.putExtra("type", "property");
					child_intent.putExtra("subtype", textv.getText());
					startActivity(child_intent);
				}
				break;
			case R.id.cangu_company_rl:
				if(getActivity()!=null){
					Intent cangu_intent =new Intent(getActivity(),CompanyListActivity.class);
					TextView textv =(TextView)cangu_company_rl.findViewById(R.id.company_name_tv);
					cangu_intent.putExtra("type", "property");
					cangu_intent.putExtra("subtype", textv.getText());
					startActivity(cangu_intent);
				}
				break;
			case R.id.lianyin_company_rl:
				if(getActivity()!=null){
					Intent lianyIn_intent =new Intent(getActivity(),CompanyListActivity.class);
					TextView textv =(TextView)lianyin_company_rl.findViewById(R.id.company_name_tv);
					lianyIn_intent.putExtra("type", "property");
					lianyIn_intent.putExtra("subtype", textv.getText());
					startActivity(lianyIn_intent);
				}
				break;	
			case R.id.company_rl:
				if(getActivity()!=null){
					Intent company_intent =new Intent(getActivity(),CompanyDetailsActivity.class);
					company_intent.putExtra("ce", CompanyMountData.hmGroup.get("0000"));
					startActivity(company_intent);
				}
				break;
			//北京、上海、天津等地的公司列表
			case R.id.area_ll:
				// The map area opens the area list for the whole country, with the fixed subtype
				// "全国".
				intent = new Intent(getActivity(),AreaCityList.class);
				intent.putExtra("type", "area");
				intent.putExtra("subtype", "全国");
				startActivity(intent);
				break;
			case R.id.pingan_iv:
				if(getActivity()!=null){
					Intent pingan_intent =new Intent(getActivity(),CompanyDetailsActivity.class);
					pingan_intent.putExtra("ce", CompanyMountData.hmGroup.get("0000"));
					startActivity(pingan_intent);
				}
				break;
			case R.id.beijing_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				// City labels show a name followed by a bracketed count, so only the text before
				// "(" is sent; for example, 北京(12) gives 北京. A label with no "(" makes indexOf
				// return -1, and substring then throws.
				String beijingStr=beijing_tv.getText().toString();
				beijingStr=beijingStr.substring(0, beijingStr.indexOf("("));
				intent.putExtra("subtype", beijingStr);
				startActivity(intent);
				break;
			// The same name extraction as for Beijing repeats for each remaining city label below.
			case R.id.tianjing_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String tianjingStr=tianjing_tv.getText().toString();
				tianjingStr=tianjingStr.substring(0, tianjingStr.indexOf("("));
				intent.putExtra("subtype", tianjingStr);
				startActivity(intent);
				break;
			case R.id.taiyuan_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String taiyuanStr=taiyuan_tv.getText().toString();
				taiyuanStr=taiyuanStr.substring(0, taiyuanStr.indexOf("("));
				intent.putExtra("subtype", taiyuanStr);
				startActivity(intent);
				break;
			case R.id.shanghai_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String shanghaiStr=shanghai_tv.getText().toString();
				shanghaiStr=shanghaiStr.substring(0, shanghaiStr.indexOf("("));
				intent.putExtra("subtype", shanghaiStr);
				startActivity(intent);
				break;
			case R.id.tongxiang_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String tongxiangStr=tongxiang_tv.getText().toString();
				tongxiangStr=tongxiangStr.substring(0, tongxiangStr.indexOf("("));
				intent.putExtra("subtype", tongxiangStr);
				startActivity(intent);
				break;
			case R.id.hangzhou_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String hangzhouStr=hangzhou_tv.getText().toString();
				hangzhouStr=hangzhouStr.substring(0, hangzhouStr.indexOf("("));
				intent.putExtra("subtype", hangzhouStr);
				startActivity(intent);
				break;
			case R.id.xishuangbanna_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String xishuangbannaStr=xishuangbanna_tv.getText().toString();
				xishuangbannaStr=xishuangbannaStr.substring(0, xishuangbannaStr.indexOf("("));
				intent.putExtra("subtype",xishuangbannaStr);
				startActivity(intent);
				break;
			case R.id.shenzhen_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String shenzhenStr=shenzhen_tv.getText().toString();
				shenzhenStr=shenzhenStr.substring(0, shenzhenStr.indexOf("("));
				intent.putExtra("subtype",shenzhenStr);
				startActivity(intent);
				break;
			case R.id.guangzhou_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String guangzhouStr=guangzhou_tv.getText().toString();
				guangzhouStr=guangzhouStr.substring(0, guangzhouStr.indexOf("("));
				intent.putExtra("subtype",guangzhouStr);
				startActivity(intent);
				break;
			case R.id.xianggang_tv:
				intent = new Intent(getActivity(),CompanyListActivity.class);
				intent.putExtra("type", "area");
				String xianggangStr=xianggang_tv.getText().toString();
				xianggangStr=xianggangStr.substring(0, xianggangStr.indexOf("("));
				intent.putExtra("subtype", xianggangStr);
				startActivity(intent);
				break;


			}
		}
	};
	
	/**
	 * Highlights the headquarters block while it is pressed. It always reads the children of
	 * jituan_zongbu_rl rather than those of the touched view, and it returns false so the click
	 * listener still gets the tap.
	 */
	private View.OnTouchListener onTouchListener_leibie = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView jituan_zongbu = (ImageView)jituan_zongbu_rl.findViewById(R.id.jituan_zongbu);
			TextView jituan_zong_tv = (TextView)jituan_zongbu_rl.findViewById(R.id.jituan_zong_tv);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://点击效果
				jituan_zong_tv.setTextColor(getResources().getColor(R.color.guquan_blue));
				jituan_zongbu.setBackgroundResource(R.drawable.leibie_dgroup);
				break;
			case MotionEvent.ACTION_UP://恢复
			// Cancel restores the colours too, so a touch the pager takes over for a swipe does
			// not leave the block highlighted.
			case MotionEvent.ACTION_CANCEL://恢复
				jituan_zong_tv.setTextColor(getResources().getColor(R.color.white));
				jituan_zongbu.setBackgroundResource(R.drawable.leibie_group);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * 子公司、参股公司、联营集团的监听事件
	 */
	private View.OnTouchListener onTouchListener_guquan = new View.OnTouchListener() {
		
		// Looks up both labels inside the touched view v, so one instance serves every row it is
		// set on; the colours and background change on press and revert on up or cancel, and
		// returning false lets the click through.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView company_name_tv = (TextView) v.findViewById(R.id.company_name_tv);
			TextView count_company_tv = (TextView) v.findViewById(R.id.count_company_tv);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://点击效果
				company_name_tv.setTextColor(getResources().getColor(R.color.guquan_blue));
				count_company_tv.setTextColor(getResources().getColor(R.color.guquan_blue));
				v.setBackgroundResource(R.drawable.xingzhi_dgongsi);
				break;
			case MotionEvent.ACTION_UP://恢复
			case MotionEvent.ACTION_CANCEL://恢复
				company_name_tv.setTextColor(getResources().getColor(R.color.white));
				count_company_tv.setTextColor(getResources().getColor(R.color.white));
				v.setBackgroundResource(R.drawable.xingzhi_gongsi);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	
	/**
	 * The adapter reports Integer.MAX_VALUE pages and maps positions modulo 3, so starting at item
	 * 300 leaves room to swipe both ways. Because 300 % 3 is 0, the category page shows first. The
	 * listener is attached after setCurrentItem, so this first selection does not pass through
	 * onPageSelected.
	 */
	private void setupJazziness(ThrDViewPager.TransitionEffect effect) {
		vpage = (ThrDViewPager) v.findViewById(R.id.jazzy_pager);
		vpage.setTransitionEffect(effect);
		List<RelativeLayout> views=getViewGroup();
		vpage.setAdapter(new MainAdapter(views));
		vpage.setPageMargin(0);
		vpage.setCurrentItem(300);    
		vpage.setOnPageChangeListener(this);
	}
	
	
	/**
	 * Presents the three cached page views as an endless sequence by reducing each position modulo
	 * the list size.
	 */
	private class MainAdapter extends PagerAdapter {

		List<RelativeLayout> views;
		 public MainAdapter(List<RelativeLayout> views){
			 this.views=views;
		 }
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Every position reuses one of only three views, so addView throws
			// IllegalStateException when the view is still attached from another position; the
			// empty catch lets that case pass and leaves the view where it is.
			try{
				((ViewPager) container).addView(views.get(position%views.size()),0);
	        }catch(Exception e){    
	        }
			// Hands the view and its position to the pager; for example, position 301 maps to
			// views.get(1), the equity-nature page.
			vpage.setObjectForPosition(views.get(position%views.size()), position);
	        return views.get(position%views.size());
		}

		/**
		 * Empty, so pages are never removed from the pager, and the three shared views stay
		 * attached for reuse at later positions.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so comparing by identity is
			// enough.
			return view == object;
		}

		
	}
	/**
	 * The list order defines the page index: 0 is categories, 1 is equity nature and 2 is regions,
	 * the same mapping that onPageSelected and the handler use for the hint. Each page is built
	 * only while its field is null, so later calls return the same instances.
	 */
	public List<RelativeLayout> getViewGroup(){
		List<RelativeLayout> views=new ArrayList<RelativeLayout>();
		RelativeLayout view;
		if(gsleibie_rl==null)
			 gsleibie_rl=gsleibie();
		view=gsleibie_rl;
		views.add(view);
		
		if(gqxingzhi_rl==null)
			gqxingzhi_rl=gqxingzhi();
		view=gqxingzhi_rl;
		views.add(view);
		
		if(qyfenbu_rl==null)
			qyfenbu_rl=qyfenbu();
		view=qyfenbu_rl;
		views.add(view);
		return views;
	}
	
	/**
	 * No-op; only the selected-page callback changes the display.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	/**
	 * Reduces the adapter's large position to a page index, so 301 becomes 301 % 3 = 1, the
	 * equity-nature hint, while 0 to 2 pass unchanged. Exactly one dot gets the highlighted
	 * drawable and the other two get the plain one.
	 */
	@Override
	public void onPageSelected(int position) {

		//处理小圆点问题
		if(position>2)
			position=position%3;
		switch (position) {
		case 0:
			text_hint.setText(R.string.gongsi_leibie_str);
			point_one.setImageResource(R.drawable.xingzhi_ddian);
			point_two.setImageResource(R.drawable.xingzhi_dian);
			point_thr.setImageResource(R.drawable.xingzhi_dian);
			break;
		case 1:
			text_hint.setText(R.string.guquan_xingzhi_str);
			point_one.setImageResource(R.drawable.xingzhi_dian);
			point_two.setImageResource(R.drawable.xingzhi_ddian);
			point_thr.setImageResource(R.drawable.xingzhi_dian);
			break;
		case 2:
			text_hint.setText(R.string.quyu_fenbu_str);
			point_one.setImageResource(R.drawable.xingzhi_dian);
			point_two.setImageResource(R.drawable.xingzhi_dian);
			point_thr.setImageResource(R.drawable.xingzhi_ddian);
			break;

		default:
			break;
		
			
		}
			
	}
	/**集团总部、保险、投资平台以及银行等三大类**/
	public RelativeLayout gsleibie(){
		// Inflates the category page and sends the five category buttons and the headquarters
		// block to the shared click listener.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_gsleibie, null);
		
		baoxian_bt = (Button)view.findViewById(R.id.baoxian_bt);
		yinhang_bt = (Button)view.findViewById(R.id.yinhang_bt);
		touzi_bt = (Button)view.findViewById(R.id.touzi_bt);
		pingtai_bt = (Button)view.findViewById(R.id.pingtai_bt);
		chuanxin_bt = (Button)view.findViewById(R.id.chuanxin_bt);
		
		jituan_zongbu_rl = (RelativeLayout)view.findViewById(R.id.jituan_zongbu_rl);
		
		// The touch listener returns false, so the click listener set next still fires after the
		// highlight.
		jituan_zongbu_rl.setOnTouchListener(onTouchListener_leibie);
		jituan_zongbu_rl.setOnClickListener(onClickListener);
		baoxian_bt.setOnClickListener(onClickListener);
		yinhang_bt.setOnClickListener(onClickListener);
		touzi_bt.setOnClickListener(onClickListener);
		pingtai_bt.setOnClickListener(onClickListener);
		chuanxin_bt.setOnClickListener(onClickListener);
		
		return view;
	}
	
	/**子公司、参股公司、联营集团等三大类**/
	public RelativeLayout gqxingzhi(){
		// Inflates the equity-nature page; all row fields are assigned before
		// refresh_guquan_xingzhi_data runs, since that method skips rows that are still null.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_gqxingzhi, null);
		
		child_company_rl =  (RelativeLayout)view.findViewById(R.id.child_company_rl);
		child_company_rl.setOnClickListener(onClickListener);
		child_company_rl.setOnTouchListener(onTouchListener_guquan);
		cangu_company_rl=(RelativeLayout)view.findViewById(R.id.cangu_company_rl); 
		cangu_company_rl.setOnClickListener(onClickListener);
		cangu_company_rl.setOnTouchListener(onTouchListener_guquan);
		lianyin_company_rl=(RelativeLayout)view.findViewById(R.id.lianyin_company_rl);
		lianyin_company_rl.setOnClickListener(onClickListener);
		lianyin_company_rl.setOnTouchListener(onTouchListener_guquan);
		company_rl = (RelativeLayout)view.findViewById(R.id.company_rl);
		company_rl.setOnClickListener(onClickListener);
		company_rl.setOnTouchListener(onTouchListener_guquan);
		
		// Fills in the counts while the page is built, so they show before any refresh call
		// arrives.
		refresh_guquan_xingzhi_data();
		
		return view;
	}
	
	private void refresh_guquan_xingzhi_data(){
		// Reads the count template once for all three rows; getActivity() must not be null here,
		// which refresh checks before posting.
		String zero_company = getActivity().getResources().getString(R.string.zero_company);
		//从数据库查询公司数量
		if(child_company_rl != null){
			TextView company_name_tv = (TextView) child_company_rl.findViewById(R.id.company_name_tv);//公司类型
			TextView count_company_tv = (TextView) child_company_rl.findViewById(R.id.count_company_tv);//公司数量
			CompanyEntity company = new CompanyEntity();
			// The row's own label is the character filter, so the count matches the text the row
			// shows.
			company.setCharacterDesc(company_name_tv.getText().toString());
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			// String.replace swaps every "0" in the template for the count; for example, a
			// template such as 共0家 with count 7 becomes 共7家.
			count_company_tv.setText(zero_company.replace("0", count+""));
		}
		
		if(cangu_company_rl != null){
			TextView company_name_tv = (TextView) cangu_company_rl.findViewById(R.id.company_name_tv);//公司类型
			TextView count_company_tv = (TextView) cangu_company_rl.findViewById(R.id.count_company_tv);//公司数量
			CompanyEntity company = new CompanyEntity();
			company.setCharacterDesc(company_name_tv.getText().toString());
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			count_company_tv.setText(zero_company.replace("0", count+""));
		}
		
		if(lianyin_company_rl != null){
			TextView company_name_tv = (TextView) lianyin_company_rl.findViewById(R.id.company_name_tv);//公司类型
			TextView count_company_tv = (TextView) lianyin_company_rl.findViewById(R.id.count_company_tv);//公司数量
			CompanyEntity company = new CompanyEntity();
			company.setCharacterDesc(company_name_tv.getText().toString());
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			count_company_tv.setText(zero_company.replace("0", count+""));
		}
	}
	
	private void refresh_quyu_fenbu_data(){
		//从数据库查询公司数量
		if(beijing_tv != null){
			// Each city label is rebuilt from its string resource rather than from its current
			// text, so every refresh starts again from the template and its zero.
			String area_count = getActivity().getResources().getString(R.string.beijing_count);
			CompanyEntity company = new CompanyEntity();
			// The text before "(" becomes the register-address filter; for example, a resource
			// 北京(0) yields 北京, while a resource without "(" would make substring throw.
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			// Every "0" is replaced by the count, so 北京(0) with count 12 becomes 北京(12), which the
			// click handler later cuts back to 北京 at the "(".
			beijing_tv.setText(area_count.replace("0", count+""));
		}
		
		// The same pattern repeats for each remaining city, and any label whose field is still
		// null, because the region page is not built yet, is skipped.
		if(tianjing_tv != null){
			String area_count = getActivity().getResources().getString(R.string.tianjing_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			tianjing_tv.setText(area_count.replace("0", count+""));
		}
		
		if(taiyuan_tv != null){
			String area_count = getActivity().getResources().getString(R.string.taiyuan_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			taiyuan_tv.setText(area_count.replace("0", count+""));
		}
		
		if(shanghai_tv != null){
			String area_count = getActivity().getResources().getString(R.string.shanghai_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			shanghai_tv.setText(area_count.replace("0", count+""));
		}
		
		if(tongxiang_tv != null){
			String area_count = getActivity().getResources().getString(R.string.tongxiang_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			tongxiang_tv.setText(area_count.replace("0", count+""));
		}
		
		if(hangzhou_tv != null){
			String area_count = getActivity().getResources().getString(R.string.hangzhou_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			hangzhou_tv.setText(area_count.replace("0", count+""));
		}
		
		if(xishuangbanna_tv != null){
			String area_count = getActivity().getResources().getString(R.string.xishuangbanna_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			xishuangbanna_tv.setText(area_count.replace("0", count+""));
		}
		
		if(shenzhen_tv != null){
			String area_count = getActivity().getResources().getString(R.string.shenzhen_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			shenzhen_tv.setText(area_count.replace("0", count+""));
		}
		
		if(guangzhou_tv != null){
			String area_count = getActivity().getResources().getString(R.string.guangzhou_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			guangzhou_tv.setText(area_count.replace("0", count+""));
		}
		
		if(xianggang_tv != null){
			String area_count = getActivity().getResources().getString(R.string.xianggang_count);
			CompanyEntity company = new CompanyEntity();
			String area_str = area_count.substring(0, area_count.indexOf("("));
			company.setRegisterAddressDesc(area_str);
			int count = DataUtil.searchCompanyCountByType(getActivity(), company);
			xianggang_tv.setText(area_count.replace("0", count+""));
		}
	}
	
	/**区域分布**/
	public RelativeLayout qyfenbu(){
		// Inflates the region page and keeps references to the map area, the ten city labels and
		// the logo image, routing each of them to the shared click listener.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_qyfenbu, null);
		
		area_ll =  (RelativeLayout)view.findViewById(R.id.area_ll);
		beijing_tv =  (TextView)view.findViewById(R.id.beijing_tv);
		tianjing_tv=  (TextView)view.findViewById(R.id.tianjing_tv);
		taiyuan_tv =  (TextView)view.findViewById(R.id.taiyuan_tv);
		shanghai_tv =  (TextView)view.findViewById(R.id.shanghai_tv);
		tongxiang_tv=  (TextView)view.findViewById(R.id.tongxiang_tv);
		hangzhou_tv=  (TextView)view.findViewById(R.id.hangzhou_tv);
		xishuangbanna_tv =  (TextView)view.findViewById(R.id.xishuangbanna_tv);
		shenzhen_tv =  (TextView)view.findViewById(R.id.shenzhen_tv);
		guangzhou_tv=  (TextView)view.findViewById(R.id.guangzhou_tv);
		xianggang_tv=  (TextView)view.findViewById(R.id.xianggang_tv);
		pingan_iv = (ImageView) view.findViewById(R.id.pingan_iv);
		
		area_ll.setOnClickListener(onClickListener);
		
		
		beijing_tv.setOnClickListener(onClickListener);
		tianjing_tv.setOnClickListener(onClickListener);
		taiyuan_tv.setOnClickListener(onClickListener);
		shanghai_tv.setOnClickListener(onClickListener);
		tongxiang_tv.setOnClickListener(onClickListener);
		hangzhou_tv.setOnClickListener(onClickListener);
		xishuangbanna_tv.setOnClickListener(onClickListener);
		shenzhen_tv.setOnClickListener(onClickListener);
		guangzhou_tv.setOnClickListener(onClickListener);
		xianggang_tv.setOnClickListener(onClickListener);
		pingan_iv.setOnClickListener(onClickListener);
		// Runs last, once every city field is assigned, so none of the labels is skipped by the
		// null checks inside.
		refresh_quyu_fenbu_data();
		
		return view;
	}
}
