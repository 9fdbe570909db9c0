/*
 * Shows one company's details screen, with four tabs: the profile with a scrolling news strip, the
 * ownership chart, the finance tables and the holding list or tree. onCreate reads the company
 * entity from the intent, then initView, initListener and initData run in that order, because
 * initData fills views that initView looked up. initData also shows cached finance data before
 * CompanyApi's reply arrives through refresh. Company relations come from the shared
 * CompanyMountData maps and news from ZiXunFragment.newsList, and this screen writes to both.
 * Paired lists and horizontal scrollers are kept in step by scroll listeners, and by Handler
 * messages that snap a scroller to a column once it stops moving.
 */
package com.pingan.fcs.guquan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.common.Anseylodar;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.BaseFragment;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.ControlHorizontalScrollView;
import com.pingan.fcs.common.CustomDialog;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.SysConfig;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.common.ViewIdGenerator;
import com.pingan.fcs.guquan.adapter.CompanyListBaoXianAdapter;
import com.pingan.fcs.guquan.adapter.FinanceInfoAdapter;
import com.pingan.fcs.guquan.adapter.LiRunAdapter;
import com.pingan.fcs.guquan.adapter.YeWuZhiAdapter;
import com.pingan.fcs.guquan.adapter.YearAdapter;
import com.pingan.fcs.guquan.entity.CompanyEntity;
import com.pingan.fcs.guquan.entity.NewsEntity;
import com.pingan.fcs.guquan.entity.StructEntity;
import com.pingan.fcs.guquan.entity.Subsidiary;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the tabs, toggles and buttons wired in initListener, and
 * OnScrollListener for the yewu and lirun list pair, which onScroll keeps aligned.
 */
public class CompanyDetailsActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {

	private TextView company_name_txt;
	private TextView company_code_txt;
	private LinearLayout follow_layout;
	private LinearLayout notfollow_layout;
	private TextView name_txt;
	private TextView businessArea_txt;
	private TextView registerAddressDesc_txt;
	private TextView faren_daibiao_txt;
	private TextView registeredCapital_txt;
	private TextView dateInvest_txt;
	private TextView moneyInvest_txt;
	private TextView description_txt;
	private TextView tvCompanyDetail, tvCapitalStructure, tvFinanceList, tvHold,
			allTv, zigongsiTv, lianyingTv, canguTv;
	private LinearLayout llCompanyDetailBody;
	/**
	 * Company shown on this screen, read from the "ce" extra; initData does all of its filling
	 * inside a null check on it.
	 */
	private CompanyEntity ce;
	private boolean isPause = false;
	/**
	 * Gate for the news ticker: the ticker reposts itself only while this is true. changeView,
	 * onPause and onResume set it.
	 */
	private boolean isRun = true;
	/**
	 * Ticker offset. The strip's scroll X is twice this value, and onCreate starts it at minus
	 * 20dp in pixels, so the first scroll X is minus 40dp and the titles begin to the right of
	 * their resting place.
	 */
	private int step;
	private LinearLayout xinxi_dongtai_layout;
	/**
	 * Estimated pixel width of all news titles, summed by addNewsInfo; width below is the screen
	 * width. The ticker wraps once scroll X passes these two.
	 */
	private int maxWidth;
	int width;
	private TextView zongbu;
	private LayoutInflater inflater;
	private JSONObject dataObject;
	/**
	 * Holding lists for the invest tab: sons, alliances and references gathered by getSubCompany,
	 * all as their concatenation, and companyData as the list the adapter shows, refilled in place
	 * by changeDataAndBg.
	 */
	private List<CompanyEntity> sonCompanys, lianCompanys, canCompanys,
			allCompanys, companyData;
	/**
	 * Set by initTouZiKongGuData to CompanyMountData.hmGroup; getSubCompany resolves subsidiary
	 * indexes through it.
	 */
	private Map<String, CompanyEntity> data;
	private ListView companyListView;
	private CompanyListBaoXianAdapter adapter;
	private RelativeLayout nodataRl = null;
	private LinearLayout titleLl = null;
	private TableRow tr_money;

	private TextView tvGroupName, tvGroupGroupName, tvGroupNum,
			tvCompanyName_jiagou;
	private LinearLayout layoutViewGroup, firstViewGroup_jiagou;
	private ImageView li_img, fi_img, finance_line;

	private Context context;
	private boolean isFromCompanyList = false;
	private View lineview = null;
	private RelativeLayout nodata_finance;
	private HorizontalScrollView finance_info_scroll, lirun_info_scroll;
	private ListView date_listview, finance_info_listview, yewu_listview;
	private LinearLayout finance_list, year_select, finance_layout,
			finance_title_layout, lirun_title_layout;
	private TextView year_tv, unit_tv, finance_year_tv, yewu_title;
	private ImageView finance_list_right_img, lirun_right_img, year_select_img;
	private ListView lirun_fenbu_listview;
	private TextView q1_title, q2_title, q3_title, q4_title, q5_title, q6_title;
	private RelativeLayout zhi_biao_layout, yewu_layout;
	private Button gotojiagou, gotoliebiao;

	private FinanceInfoAdapter fiAdapter;
	private YearAdapter yearAdapter;
	private YeWuZhiAdapter yewuAdapter;
	private LiRunAdapter lrAdapter;
	/**
	 * Finance rows from getFinanceData, one map per record keyed by segment KEY plus "YEAR".
	 * dataExecute sorts it newest year first, and FinanceInfoAdapter reads it.
	 */
	public List<HashMap<String, String>> financeList;

	/**
	 * Rows for the lirun table, read only when the company index is "0000": YEAR, QUARTER, then
	 * one formatted value per gainNames entry.
	 */
	private List<List<String>> gainList;

	private RelativeLayout invest_holding_jiagou, invest_holding_liebiao;
	/**
	 * Column titles, one per segment whose KEY appears in some finance row.
	 */
	public List<String> titleList;
	private List<String> dateList;
	public List<Integer> yewuList;
	private ImageView ivImage;

	/**
	 * The intent is read before initView, initListener and initData, because initData fills every
	 * profile field from the company entity. The entity is also passed to
	 * GuanZhuFragment.addRecent first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_info);
		// Registered so the home button in onClick can finish every open detail screen; onDestroy
		// removes it again.
		CApplication.listDetailActivity.add(this);
		config = new SysConfig(this);
		// A null bianma flag sends the screen to getFirstBianMaCaiWu, which shows the guide
		// overlay and sets the flag to "1".
		if (config.getFirst_bianma() == null) {
			getFirstBianMaCaiWu("bianma");
		}
		context = this;
		// Width of one tree row. positonFloor centres boxes and clamps them against it.
		widthSecond = Utils.dip2px(this, 252);
		// Negative start for the ticker offset, so the news enters from the right.
		step -= Utils.dpToPx(getResources(), 20);
		if (getIntent() != null) {
			Intent intent = getIntent();
			ce = (CompanyEntity) intent.getSerializableExtra("ce");
			isFromCompanyList = intent.getBooleanExtra("isFromCompanyList",
					false);
			if (ce != null) {
				GuanZhuFragment.addRecent(ce);
			}
		}
		initView();
		initListener();
		initData();
	}

	/**
	 * Looks up every view the other methods use. All later methods assume these fields are set, so
	 * this must run before initListener and initData.
	 */
	public void initView() {
		super.initView();
		company_include = (LinearLayout) findViewById(R.id.company_include);
		capital_structure = (LinearLayout) findViewById(R.id.capital_structure);
		invest_holding = (RelativeLayout) findViewById(R.id.invest_holding);
		invest_holding_group = (RelativeLayout) findViewById(R.id.invest_holding_group);
		child_capital_structure = (RelativeLayout) findViewById(R.id.child_capital_structure);
		company_name_txt = (TextView) findViewById(R.id.company_name_txt);
		company_code_txt = (TextView) findViewById(R.id.company_code_txt);
		follow_layout = (LinearLayout) findViewById(R.id.follow_layout);
		notfollow_layout = (LinearLayout) findViewById(R.id.notfollow_layout);
		name_txt = (TextView) findViewById(R.id.name_txt);
		businessArea_txt = (TextView) findViewById(R.id.businessArea_txt);
		registerAddressDesc_txt = (TextView) findViewById(R.id.registerAddressDesc_txt);
		faren_daibiao_txt = (TextView) findViewById(R.id.faren_daibiao_txt);
		registeredCapital_txt = (TextView) findViewById(R.id.registeredCapital_txt);
		dateInvest_txt = (TextView) findViewById(R.id.dateInvest_txt);
		moneyInvest_txt = (TextView) findViewById(R.id.moneyInvest_txt);
		description_txt = (TextView) findViewById(R.id.description_txt);
		tr_money = (TableRow) findViewById(R.id.tr_money);
		zongbu = (TextView) findViewById(R.id.zongbu);
		llCompanyDetailBody = (LinearLayout) findViewById(R.id.llCompanyDetailBody);
		tvCompanyDetail = (TextView) findViewById(R.id.tvCompanyDetail);
		tvCapitalStructure = (TextView) findViewById(R.id.tvCapitalStructure);
		tvFinanceList = (TextView) findViewById(R.id.tvFinanceList);
		tvHold = (TextView) findViewById(R.id.tvHold);
		xinxi_dongtai_layout = (LinearLayout) findViewById(R.id.xinxi_dongtai_layout);
		allTv = (TextView) findViewById(R.id.all_tv);
		zigongsiTv = (TextView) findViewById(R.id.zigongsi_tv);
		lianyingTv = (TextView) findViewById(R.id.lianying_tv);
		canguTv = (TextView) findViewById(R.id.cangu_tv);
		companyListView = (ListView) findViewById(R.id.company_list);
		nodataRl = (RelativeLayout) findViewById(R.id.nodata);
		titleLl = (LinearLayout) findViewById(R.id.linearLayout1);
		gotojiagou = (Button) findViewById(R.id.gotojiagou);
		gotoliebiao = (Button) findViewById(R.id.gotoliebiao);
		invest_holding_jiagou = (RelativeLayout) findViewById(R.id.invest_holding_jiagou);
		invest_holding_liebiao = (RelativeLayout) findViewById(R.id.touzikonggu_liebiao);
		lineview = findViewById(R.id.view1);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		tvGroupGroupName = (TextView) findViewById(R.id.tvGroupGroupName);
		tvGroupNum = (TextView) findViewById(R.id.tvGroupNameNum);
		layoutViewGroup = (LinearLayout) findViewById(R.id.ViewGroup);
		tvCompanyName_jiagou = (TextView) findViewById(R.id.tvCompanyName_jiagou);
		firstViewGroup_jiagou = (LinearLayout) findViewById(R.id.firstViewGroup_jiagou);
		company_scr = (ScrollView) findViewById(R.id.company_scr);
		finance_line = (ImageView) findViewById(R.id.finance_line);
		nodata_finance = (RelativeLayout) findViewById(R.id.nodata_finance);
		unit_tv = (TextView) findViewById(R.id.unit_tv);
		finance_layout = (LinearLayout) findViewById(R.id.finance_layout);
		finance_info_scroll = (HorizontalScrollView) findViewById(R.id.finance_info_scroll);
		date_listview = (ListView) findViewById(R.id.date_listview);
		finance_info_listview = (ListView) findViewById(R.id.finance_info_listview);

		year_tv = (TextView) findViewById(R.id.zong_year_tv);
		finance_title_layout = (LinearLayout) findViewById(R.id.finance_title_layout);
		finance_list_right_img = (ImageView) findViewById(R.id.finance_list_right_img);
		lirun_info_scroll = (HorizontalScrollView) findViewById(R.id.lirun_info_scroll);
		lirun_right_img = (ImageView) findViewById(R.id.lirun_right_img);
		yewu_title = (TextView) findViewById(R.id.yewu_title);
		jituan_zongbu_include = findViewById(R.id.jituan_zongbu_include);
		finance_include = findViewById(R.id.finance_include);
		lirun_include = findViewById(R.id.lirun_include);
		fi_img = (ImageView) findViewById(R.id.fi_img);
		li_img = (ImageView) findViewById(R.id.li_img);
		zhi_biao_layout = (RelativeLayout) findViewById(R.id.zhi_biao_layout);
		yewu_layout = (RelativeLayout) findViewById(R.id.yewu_layout);
		yewu_listview = (ListView) findViewById(R.id.yewu_listview);
		lirun_fenbu_listview = (ListView) findViewById(R.id.lirun_fenbu_listview);
		year_select = (LinearLayout) findViewById(R.id.year_select);
		year_select_img = (ImageView) findViewById(R.id.year_select_img);
		finance_year_tv = (TextView) findViewById(R.id.finance_year_tv);
		lirun_title_layout = (LinearLayout) findViewById(R.id.lirun_title_layout);
		q1_title = (TextView) findViewById(R.id.q1_title);
		q2_title = (TextView) findViewById(R.id.q2_title);
		q3_title = (TextView) findViewById(R.id.q3_title);
		q4_title = (TextView) findViewById(R.id.q4_title);
		q5_title = (TextView) findViewById(R.id.q5_title);
		q6_title = (TextView) findViewById(R.id.q6_title);
		ivImage = (ImageView) findViewById(R.id.iv_image);
	}

	public void initListener() {
		super.initListener();
		button_right.setOnClickListener(this);
		button_left.setOnClickListener(this);
		company_name_txt.setOnClickListener(this);
		company_code_txt.setOnClickListener(this);
		zongbu.setOnClickListener(this);
		follow_layout.setOnClickListener(this);
		notfollow_layout.setOnClickListener(this);
		tvCompanyDetail.setOnClickListener(this);
		tvCapitalStructure.setOnClickListener(this);
		tvFinanceList.setOnClickListener(this);
		tvHold.setOnClickListener(this);
		allTv.setOnClickListener(this);
		zigongsiTv.setOnClickListener(this);
		lianyingTv.setOnClickListener(this);
		canguTv.setOnClickListener(this);
		gotojiagou.setOnClickListener(this);
		gotoliebiao.setOnClickListener(this);
		// Opens another detail screen for the tapped holding. The position indexes companyData,
		// the list the adapter shows now, so the tab filter chosen in changeDataAndBg applies.
		companyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(CompanyDetailsActivity.this,
						CompanyDetailsActivity.class);
				CompanyEntity ce = companyData.get(arg2);
				intent.putExtra("ce", ce);
				startActivity(intent);
			}
		});

		date_listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// ListView分两部，联立到一块儿了，所以监听滑动过程
				if (view != null) {
					View subView = view.getChildAt(0);
					if (subView != null) {
						int top = subView.getTop();
						// financeScrollTop is shared with the finance list's listener. A top that
						// either list has already recorded is skipped, so the two lists stop
						// instead of re-setting each other on every callback.
						if (financeScrollTop != top) {
							if (subView != null) {
								financeScrollTop = top;
								View v = finance_info_listview.getChildAt(0);
								if (v != null) {
									int top1 = finance_info_listview
											.getChildAt(0).getTop();
									// Re-syncs only when the two first rows are 7 px or more
									// apart. Tops of -30 and -25 are left alone, while -40 against
									// -25 moves both lists to firstVisibleItem at offset -40.
									if (top1 - 7 >= top || top >= top1 + 7) {
										finance_info_listview
												.setSelectionFromTop(
														firstVisibleItem, top);
										date_listview.setSelectionFromTop(
												firstVisibleItem, top);
									}
								}
							}

						}
					}
				}
			}
		});
		date_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		finance_info_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Unlike the date list's listener, this one has no 7 px tolerance: any change in the first
		// row's top moves both lists to the same position and offset.
		finance_info_listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view != null) {
					View subView = view.getChildAt(0);
					if (subView != null) {
						if (financeScrollTop != subView.getTop()) {
							financeScrollTop = subView.getTop();
							if (subView != null) {
								int top = subView.getTop();
								date_listview.setSelectionFromTop(
										firstVisibleItem, top);
								finance_info_listview.setSelectionFromTop(
										firstVisibleItem, top);
							}
						}
					}
				}
			}
		});
		// The activity itself keeps the yewu and lirun lists paired, in onScroll.
		yewu_listview.setOnScrollListener(this);
		yewu_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lirun_fenbu_listview.setOnScrollListener(this);
		lirun_fenbu_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		zhi_biao_layout.setOnClickListener(this);
		yewu_layout.setOnClickListener(this);

		year_select.setOnClickListener(this);

		lirun_info_scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lirun_info_scroll.setSmoothScrollingEnabled(true);
		// ACTION_DOWN is consumed here. On release or cancel, a snap message goes to lirunHandler
		// after 200 ms, and the case falls through to default, which returns false.
		lirun_info_scroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					result = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					lirunHandler.sendMessageDelayed(
							lirunHandler.obtainMessage(lirunEventId, v), 200);
				default:
					result = false;
					break;

				}
				return result;
			}
		});
		// Swaps the year icon while it is pressed. Returning false leaves the click to onClick,
		// which opens the year dialog.
		year_select.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					year_select_img
							.setImageResource(R.drawable.xiangqing_dnianfen);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					year_select_img
							.setImageResource(R.drawable.xiangqing_nianfen);
					break;
				default:
					break;

				}
				return false;
			}
		});
	}

	/**
	 * Sizes the finance columns from the screen width and fills the profile from the company
	 * entity. It then starts the news strip and builds the group panel. Last, it shows cached
	 * finance data and requests fresh data.
	 */
	public void initData() {
		super.initData();
		title_txt.setText(getString(R.string.company_details));
		button_right.setBackgroundResource(R.drawable.neiye_home_selector);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int toPx = Utils.dpToPx(getResources(), 10);
		// financeWidth is the screen width less 10dp. On a 1080 px screen where 10dp is 30 px it
		// is 1050, which gives qWidth (1050 - 350) / 2 = 350, a year column of 210 and a yewu
		// title of 350.
		financeWidth = dm.widthPixels - toPx;
		int qWidth = (financeWidth - financeWidth / 3) / 2;

		// The six quarter titles share the two thirds of financeWidth left beside the yewu title
		// column. LiRunAdapter gets the same width, so titles and cells line up.
		q1_title.setWidth(qWidth);
		q2_title.setWidth(qWidth);
		q3_title.setWidth(qWidth);
		q4_title.setWidth(qWidth);
		q5_title.setWidth(qWidth);
		q6_title.setWidth(qWidth);
		year_tv.setWidth(financeWidth / 5);
		yewu_title.setWidth(financeWidth / 3);
		if (ce != null) {
			// 集团总部不需要显示公司代码，不需要显示投入的金额和时间
			if (getString(R.string.jituan_zongbu).equals(
					ce.getCompanyShortDesc())) {
				// The match is against the jituan_zongbu string resource. On a match the zongbu
				// label replaces the name and code, and the money row is hidden.
				zongbu.setVisibility(View.VISIBLE);
				company_name_txt.setVisibility(View.GONE);
				company_code_txt.setVisibility(View.GONE);
				tr_money.setVisibility(View.GONE);
			} else {
				zongbu.setVisibility(View.GONE);
				company_name_txt.setVisibility(View.VISIBLE);
				company_code_txt.setVisibility(View.VISIBLE);
				tr_money.setVisibility(View.VISIBLE);
			}
			// Each field below is set only when its value is non-empty and not the literal "null";
			// otherwise the layout's own text stays.
			if (!TextUtils.isEmpty(ce.getCompanyShortDesc())
					&& !"null".equals(ce.getCompanyShortDesc())) {
				company_name_txt.setText(ce.getCompanyShortDesc());
			}
			if (!TextUtils.isEmpty(ce.getCompanyCode())
					&& !"null".equals(ce.getCompanyCode())) {
				company_code_txt.setText(getString(R.string.company_code)
						+ ce.getCompanyCode());
			}
			if (!TextUtils.isEmpty(ce.getCompanyDesc())
					&& !"null".equals(ce.getCompanyDesc())) {
				name_txt.setText(ce.getCompanyDesc());
			}
			if (!TextUtils.isEmpty(ce.getBusinessArea())
					&& !"null".equals(ce.getBusinessArea())) {
				businessArea_txt.setText(ce.getBusinessArea());
			}
			if (!TextUtils.isEmpty(ce.getRegisterAddressDesc())
					&& !"null".equals(ce.getRegisterAddressDesc())) {
				registerAddressDesc_txt.setText(ce.getRegisterAddressDesc());
			}
			if (!TextUtils.isEmpty(ce.getCorporateRepresentative())
					&& !"null".equals(ce.getCorporateRepresentative())) {
				faren_daibiao_txt.setText(ce.getCorporateRepresentative());
			}
			if (!TextUtils.isEmpty(ce.getRegisteredCapital())
					&& !"null".equals(ce.getRegisteredCapital())) {
				String str = ce.getRegisteredCapital();
				registeredCapital_txt.setText("" + str);
			}
			if (!TextUtils.isEmpty(ce.getDateInvest())
					&& !"null".equals(ce.getDateInvest())) {
				try {
					// The value is parsed as "yyyy-MM" and shown as "yyyy年MM月". parse(String)
					// ignores any text after the month, and a value that does not parse leaves the
					// field as it was.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					Date date = sdf.parse(ce.getDateInvest());
					SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月");
					dateInvest_txt.setText(sf.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(ce.getInvestLeaveAmount())
					&& !"null".equals(ce.getInvestLeaveAmount())) {
				moneyInvest_txt.setText(ce.getInvestLeaveAmount());
			}
			if (!TextUtils.isEmpty(ce.getDescription())
					&& !"null".equals(ce.getDescription())) {
				// A "|" in the description becomes a line break.
				String description = ce.getDescription().replace("|", "\n");
				description_txt.setText(description);
			}

			// The strip is built here, and again when the company tab is chosen, because
			// changeView stops the ticker and addNewsInfo starts it again.
			addNewsInfo();
			// FOLLOW shows notfollow_layout, the control that cancels, and NOTFOLLOW shows
			// follow_layout. Any other value leaves both as laid out.
			if (FOLLOW.equals(ce.getIsAttention())) {
				notfollow_layout.setVisibility(View.VISIBLE);
				follow_layout.setVisibility(View.GONE);
			}
			if (NOTFOLLOW.equals(ce.getIsAttention())) {
				notfollow_layout.setVisibility(View.GONE);
				follow_layout.setVisibility(View.VISIBLE);
			}
			// Fills the group panel's nine category rows with counts. It runs once per screen.
			companyDetailInvestGroup();
			finance_info_scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// On release or cancel, a snap message reaches financeHandler after 200 ms. The case
			// falls through to default, and returning false leaves the scrolling to the view.
			finance_info_scroll.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventAction = event.getAction();
					switch (eventAction) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						financeHandler.sendMessageDelayed(
								financeHandler.obtainMessage(financeEventId, v),
								200);

					default:
						break;
					}
					return false;
				}
			});
			// Empty before any data arrives, so an early dataExecute only hides the year label and
			// the arrow.
			financeList = new ArrayList<>();

			// Cached finance data is shown first. The request with action 600 then refreshes it
			// through refresh(). Each company has its own cache entry.
			JITUAN_DATA = "JITUAN_DATA" + ce.getIndexCompany();
			Object o = FileUtils.getDataFromCache(CApplication.getInstance(),
					JITUAN_DATA);
			// Cached text is parsed and shown at once. The reply to getFinance later goes through
			// the same two calls, in DownLoadFinanceTask.
			if (o != null && !TextUtils.isEmpty(o.toString())) {
				String data = o.toString();
				getFinanceData(data);
				System.gc();
				dataExecute();
			}
			CompanyApi.getInstance().getFinance(ce.getIndexCompany(), this, 600);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Keeps yewu_listview and lirun_fenbu_listview at the same first row and offset.
	 * lirunScrollTop is shared by both lists, so when the moved list reports back the same top, it
	 * stops there.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// ListView分两部，联立到一块儿了，所以监听滑动过程
		if (view != null) {
			View subView = view.getChildAt(0);
			if (subView != null) {
				int top = subView.getTop();
				if (lirunScrollTop != top) {
					lirunScrollTop = top;
					switch (view.getId()) {
					case R.id.yewu_listview:
						// The lirun list is moved only once it has a child row, that is, after its
						// adapter has laid out rows.
						View v = lirun_fenbu_listview.getChildAt(0);
						if (v != null) {
							lirun_fenbu_listview.setSelectionFromTop(
									firstVisibleItem, lirunScrollTop);
						}
						break;
					case R.id.lirun_fenbu_listview:
						yewu_listview.setSelectionFromTop(firstVisibleItem,
								lirunScrollTop);
						break;

					default:
						break;
					}

				}
			}
		}
	}

	/**
	 * tvs and lists are parallel arrays: index 0 is all, 1 sons, 2 alliances, 3 references.
	 * companyData is cleared and refilled rather than replaced, because the adapter holds that
	 * same list. Before initTouZiKongGuData runs, companyData is null and only the colours change.
	 */
	private void changeDataAndBg(TextView view) {
		TextView[] tvs = { allTv, zigongsiTv, lianyingTv, canguTv };
		List<?>[] lists = { allCompanys, sonCompanys, lianCompanys, canCompanys };
		for (int i = 0; i < tvs.length; i++) {
			if (view == tvs[i]) {
				tvs[i].setBackgroundColor(Color.parseColor("#ddf4fc"));
				tvs[i].setTextColor(Color.parseColor("#016d9e"));
				if (companyData != null) {
					@SuppressWarnings("unchecked")
					List<CompanyEntity> clist = (List<CompanyEntity>) lists[i];
					companyData.clear();
					companyData.addAll(clist);
					adapter.notifyDataSetChanged();
				}
				// gotojiagou shows only on the son tab, and only when sons exist. Every other tab
				// hides it, and the son tab with no sons leaves it as it was.
				if (tvs[i] == zigongsiTv) {
					if (sonCompanys != null && sonCompanys.size() > 0) {
						gotojiagou.setVisibility(View.VISIBLE);
					}
				} else {
					gotojiagou.setVisibility(View.GONE);
				}
			} else {
				tvs[i].setBackgroundColor(Color.parseColor("#f1fafd"));
				tvs[i].setTextColor(Color.parseColor("#5390b3"));
			}
		}
	}

	/**
	 * 滑动到当前年
	 */
	public void scrollYear() {
		// Moves the finance list to the date list's first visible row, so both columns start on
		// the same year.
		if (date_listview.getFirstVisiblePosition() < 0) {
			finance_info_listview.setSelection(0);
			date_listview.setSelection(0);
		} else {
			date_listview.setSelection(date_listview.getFirstVisiblePosition());
			finance_info_listview.setSelection(date_listview
					.getFirstVisiblePosition());
		}
	}

	public void scrollFinance() {
	}

	/**
	 * Rebuilds every holding list from scratch each time the holding tab opens. getSubCompany
	 * fills sons, alliances and references, and getSubCompanyJiaGou builds the tree view. Each
	 * list is ordered by DataUtil.orderList. allCompanys, still empty at that point, is then
	 * filled with sons, alliances and references in that order.
	 */
	private void initTouZiKongGuData() {
		allTv.setBackgroundColor(Color.parseColor("#ddf4fc"));
		allTv.setTextColor(Color.parseColor("#016d9e"));
		companyData = new ArrayList<CompanyEntity>();
		allCompanys = new ArrayList<CompanyEntity>();
		sonCompanys = new ArrayList<CompanyEntity>();
		lianCompanys = new ArrayList<CompanyEntity>();
		canCompanys = new ArrayList<CompanyEntity>();
		data = CompanyMountData.hmGroup;
		getSubCompany(ce);

		getSubCompanyJiaGou(ce);
		sonCompanys = DataUtil.orderList(sonCompanys);
		lianCompanys = DataUtil.orderList(lianCompanys);
		canCompanys = DataUtil.orderList(canCompanys);
		allCompanys = DataUtil.orderList(allCompanys);
		allCompanys.addAll(sonCompanys);
		allCompanys.addAll(lianCompanys);
		allCompanys.addAll(canCompanys);
		companyData.addAll(allCompanys);
		// Tab labels carry counts: with 3 sons, 1 alliance and 2 references, the all tab shows 6.
		// With no holdings at all, the list, its title row and its divider give way to the no-data
		// panel.
		if (companyData.size() > 0) {
			adapter = new CompanyListBaoXianAdapter(this, companyData);
			companyListView.setAdapter(adapter);
			allTv.setText("全部" + allCompanys.size());
			zigongsiTv.setText("子公司" + sonCompanys.size());
			lianyingTv.setText("联营" + lianCompanys.size());
			canguTv.setText("参股" + canCompanys.size());
		} else {
			nodataRl.setVisibility(View.VISIBLE);
			titleLl.setVisibility(View.GONE);
			companyListView.setVisibility(View.GONE);
			lineview.setVisibility(View.GONE);
		}
	}

	/**
	 * Walks subsidiaries depth first. Only a son entry leads further down, so the alliances and
	 * references of every son reached, at any depth, also land in the lists. An index missing from
	 * data adds null to its list, and for a son the recursive call returns at once on that null.
	 */
	private void getSubCompany(CompanyEntity entity) {
		if (entity == null)
			return;
		List<Subsidiary> sondata = entity.getSubsidiaryList();
		if (sondata != null && sondata.size() > 0) {
			for (Subsidiary sonEntity : sondata) {
				if (sonEntity != null) {
					String character = sonEntity.getCharacter();
					String sonid = sonEntity.getIndexCompany();
					if (character.equals(SUB)) {
						sonCompanys.add(data.get(sonid));
						getSubCompany(data.get(sonid));
					} else if (character.equals(ALLIANCE)) {
						lianCompanys.add(data.get(sonid));
					} else if (character.equals(REFERENCE)) {
						canCompanys.add(data.get(sonid));
					}
				}

			}
		}
	}

	// 服务器返回的关系类型
	private final static String SUB = "子";
	/**
	 * The relation values are matched with equals in getSubCompany and the tree builders. In
	 * createRelativeLayout and getCompanyChartData they are matched with indexOf, so a longer
	 * value that contains one also counts.
	 */
	private final static String ALLIANCE = "联";
	private final static String REFERENCE = "参";

	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	// view模式和列表模式的转换
	private void changeViewMode(boolean isLiebiao) {
		// true shows invest_holding_jiagou, the tree, and hides the list. gotojiagou passes true
		// and gotoliebiao passes false.
		if (isLiebiao) {
			invest_holding_jiagou.setVisibility(View.VISIBLE);
			invest_holding_liebiao.setVisibility(View.GONE);
		} else {
			invest_holding_jiagou.setVisibility(View.GONE);
			invest_holding_liebiao.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inserts thousands separators into a number held as text. With a point, commas go in every
	 * three digits left of it, working right to left so earlier positions stay valid: "1234567.89"
	 * gets one at 4, then one at 1, giving "1,234,567.89". A leading minus raises the stop index
	 * to 1, so "-1234.5" becomes "-1,234.5" and "-123.4" stays unchanged.
	 */
	public static String intFormat(final String money) {
		String newMoney = "";
		if (money != null) {
			int pointIndex = 0;
			if (money.contains("-")) {
				pointIndex = 1;
			}
			// Text with "%" comes back unchanged, and null becomes the empty string.
			if (!money.contains("%")) {
				int point = money.indexOf(".");
				if (point != -1) {
					StringBuilder sb = new StringBuilder(money);
					for (int ins = point - 3; ins > pointIndex; ins -= 3) {
						sb.insert(ins, ",");
					}
					newMoney = sb.toString();
				} else {
					// Without a point, the value goes through BigDecimal and the ",###,##0"
					// pattern, so "1234567" becomes "1,234,567". Text that is not a number comes
					// back as it was.
					try {
						BigDecimal bd = new BigDecimal(money);
						DecimalFormat df = new DecimalFormat(",###,##0");
						newMoney = df.format(bd);
					} catch (Exception e) {
						newMoney = money;
					}
				}
			} else {
				newMoney = money;
			}
		} else {
			newMoney = "";
		}

		return newMoney;
	}

	/**
	 * Matches digits only: a sign or a point fails, as in "-1" or "1.5", and the star lets an
	 * empty string pass.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Rounds half up: 14sp at a scaled density of 3.0 gives 14 * 3 + 0.5 = 42.5, cut to 42 px.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Inverse of sp2px: 42 px at a scaled density of 3.0 gives 14 + 0.5 = 14.5, cut to 14.
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * Parses "yyyy-MM-dd". addNewsInfo catches the ParseException and still shows the item.
	 */
	private Date getDate(String strDate) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.parse(strDate);
	}

	/**
	 * Rebuilds the scrolling news strip for the current company. Only items whose indexCompany
	 * matches and whose yyyy-MM-dd date lies within the last 30 days are shown. Items with no date
	 * are skipped, but a date that fails to parse is kept. A null or empty shared list is replaced
	 * by an empty one, and no ticker starts.
	 */
	private void addNewsInfo() {
		// Cleared first, so repeated calls from initData and the company tab do not stack titles.
		xinxi_dongtai_layout.removeAllViews();
		if (ce != null) {
			maxWidth = 0;

			if (ZiXunFragment.newsList == null
					|| ZiXunFragment.newsList.size() == 0) {
				ZiXunFragment.newsList = new ArrayList<>();
				return;
			}
			for (int i = 0; i < ZiXunFragment.newsList.size(); i++) {
				NewsEntity ne2 = ZiXunFragment.newsList.get(i);
				// Only news whose indexCompany equals this company's index is shown.
				if (ne2 != null
						&& ne2.getIndexCompany()
								.equals(ce.getIndexCompany())) {
					if (ne2.getDateVindicate() == null
							|| TextUtils.isEmpty(ne2.getDateVindicate())
							|| "null".equals(ne2.getDateVindicate())) {
						continue;
					}

					// 获取当前日期
					Calendar calendar = Calendar.getInstance();
					Date dateNow = calendar.getTime();
					// 将日历中的时间减去30天
					calendar.add(Calendar.DATE, -30);
					Date dateBefore = calendar.getTime();
					// dateBefore keeps the time of day. With now at 10:00, an item dated 30 days
					// back parses to midnight, falls before that bound and is skipped, while one
					// dated 29 days back is kept. Any date from tomorrow on is after now and is
					// skipped too.
					try {
						Date dateInvest = getDate(ne2.getDateVindicate());
						if (dateInvest.after(dateNow)
								|| dateInvest.before(dateBefore)) {
							continue;
						}
					} catch (Exception e) {

					}

					TextView tv = new TextView(this);
					tv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					tv.setSingleLine();
					tv.setText(ne2.getSubject());
					tv.setPadding(0, 0, 40, 0);
					tv.setTag(ne2);
					// Width is estimated as one 14sp glyph per character: at 42 px per glyph, a
					// 10-character subject adds 420 px to maxWidth.
					int wid = sp2px(getApplicationContext(), 14f);
					int len = ne2.getSubject().length();
					int totalWidth = wid * len;
					maxWidth += totalWidth;
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									CompanyDetailsActivity.this,
									ZiXunDetailsActivity.class);
							intent.putExtra("ne", (NewsEntity) v.getTag());
							startActivity(intent);
						}
					});
					xinxi_dongtai_layout.addView(tv);
				}
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			// The strip is made maxWidth plus one screen width wide, so the titles have room to
			// scroll fully across.
			xinxi_dongtai_layout.setLayoutParams(new LinearLayout.LayoutParams(
					maxWidth + width, -1));

			// One ticker at a time: a ticker started before is dropped.
			xinxi_dongtai_layout.removeCallbacks(ticker);
			xinxi_dongtai_layout.postDelayed(ticker, 20);
		}
	}

	/**
	 * Receives request replies: param[0] is the action and param[1] the reply text. Action 500
	 * carries news and 600 carries finance; any other action, or a reply that is not a String, is
	 * ignored. Both tasks only hand the text through doInBackground, so parsing happens in
	 * onPostExecute on the UI thread.
	 */
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int action = (Integer) param[0];
		String data = "";
		switch (action) {
		case 500:
			if (param.length > 1 && (param[1] instanceof String)
					&& param[1] != null) {
				data = (String) param[1];
				DownLoadTask task = new DownLoadTask();
				task.execute(data);
			}
			break;
		// 金融集团
		case 600:// 财务数据
			if (param.length > 1 && (param[1] instanceof String)
					&& param[1] != null) {
				data = (String) param[1];
				DownLoadFinanceTask financetask = new DownLoadFinanceTask();
				financetask.execute(data);
			}
			break;

		}
	}

	/**
	 * Fills the finance, year and lirun tables from the lists that getFinanceData left. It sorts
	 * financeList newest YEAR first and rebuilds dateList from it, so row i of both tables is one
	 * record. It then marks empty segments, sets the adapters and rebuilds the title row.
	 */
	private void dataExecute() {

		if (financeList == null || financeList.size() == 0) {
			year_tv.setVisibility(View.INVISIBLE);
			finance_list_right_img.setVisibility(View.INVISIBLE);
			return;
		}
		// YEAR strings compare in reverse, so a larger year text sorts first. For years of equal
		// length this matches numeric order.
		Collections.sort(financeList, SORT_BY_DATE);
		if (dateList == null) {
			dateList = new ArrayList<String>();
		} else {
			dateList.clear();
		}

		for (HashMap<String, String> fi : financeList) {
			dateList.add(fi.get("YEAR"));
		}

		// A segment is marked "continue" when no row has a value other than empty, "0" or "null".
		// The first three segments, i from 0 to 2, are never marked. The mark stays in the segment
		// map, and the title loop below skips marked segments.
		for (int i = 0; i < segmentList.size(); i++) {
			String key = segmentList.get(i).get("KEY");
			boolean isRemove = true;
			for (int j = 0; j < dateList.size(); j++) {// 看前N年是否有数据
				if (j < financeList.size()) {
					HashMap<String, String> hm = financeList.get(j);
					String tempValue = hm.get(key);
					if (!TextUtils.isEmpty(tempValue)
							&& !"0".equals(tempValue)
							&& !"null".equalsIgnoreCase(tempValue)) {
						isRemove = false;
					}
				}
			}
			if (isRemove && i > 2) {
				segmentList.get(i).put("continue", "continue");
			}
		}
		// Each finance column is (financeWidth - financeWidth / 5) / 2 wide, the same width the
		// titles below get, so headers and cells line up. With financeWidth 1050 that is 420 px,
		// beside a 210 px year column.
		fiAdapter = new FinanceInfoAdapter(this,
				(financeWidth - financeWidth / 5) / 2, financeList,
				segmentList);
		yearAdapter = new YearAdapter(this, financeWidth / 5, dateList);
		finance_info_listview.setAdapter(fiAdapter);
		date_listview.setAdapter(yearAdapter);
		finance_title_layout.removeAllViews();
		// getFinanceData puts every segment KEY into every row. So whenever financeList is
		// non-empty, titleList has one title per segment in segmentList order, and tIndex indexes
		// both lists alike.
		for (int tIndex = 0; tIndex < titleList.size(); tIndex++) {
			String con = segmentList.get(tIndex).get("continue");
			// 避免出现大量连续为“--”的标题
			if (TextUtils.isEmpty(con) || !"continue".equals(con)) {
				TextView tv = new TextView(this);
				tv.setText(titleList.get(tIndex));
				tv.setTextColor(getResources().getColor(R.color.font_blue));
				tv.setWidth((financeWidth - financeWidth / 5) / 2);
				tv.setHeight(Utils.dpToPx(getResources(), 35));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;

				tv.setLayoutParams(lp);
				tv.setGravity(Gravity.CENTER);
				int px = Utils.dpToPx(getResources(), 5);
				tv.setPadding(px, px, px, px);
				// Long titles shrink one point per extra character: a 6-character title is set at
				// 16, and one of 4 or fewer characters at 18.
				if (titleList.get(tIndex).length() > 4) {
					tv.setTextSize(18 - (titleList.get(tIndex).length() - 4));
				} else {
					tv.setTextSize(18);
				}
				tv.setBackground(getResources().getDrawable(
						R.drawable.zheng_jiao_shen_blue));
				finance_title_layout.addView(tv);
			}
		}
		// The yewu and lirun tables are filled only for company index "0000". The eleven yewuList
		// labels follow gainNames in order, so label i names column i + 2 of each gainList row,
		// after YEAR and QUARTER.
		if ("0000".equals(ce.getIndexCompany())) {
			if (yewuList == null || yewuList.size() == 0) {
				yewuList = new ArrayList<>();
				yewuList.add(R.string.insuranceAll);
				yewuList.add(R.string.ciOperation);
				yewuList.add(R.string.lifeOperation);
				yewuList.add(R.string.bankOperationAll);
				yewuList.add(R.string.bankOperation);
				yewuList.add(R.string.investOperation);
				yewuList.add(R.string.paperOperation);
				yewuList.add(R.string.affianceOperation);
				yewuList.add(R.string.otherOperation);
				yewuList.add(R.string.gainAll);
				yewuList.add(R.string.gainDormantpartner);
			}
			// Both adapters are made once. A later reload keeps yewuAdapter, and only points
			// lrAdapter at the newest year and reloads it.
			if (yewuAdapter == null) {
				yewuAdapter = new YeWuZhiAdapter(this, financeWidth / 3,
						yewuList);
				yewu_listview.setAdapter(yewuAdapter);
			}
			if (lrAdapter == null) {
				lrAdapter = new LiRunAdapter(this, gainList,
						(financeWidth - financeWidth / 3) / 2, maxYear + "",
						yewuList);
				lirun_fenbu_listview.setAdapter(lrAdapter);
			} else {
				lrAdapter.setYear(maxYear + "");
				lrAdapter.initData();
				lrAdapter.notifyDataSetChanged();
			}
			finance_year_tv.setText(maxYear + "");
		}
		year_tv.setVisibility(View.VISIBLE);
		finance_list_right_img.setVisibility(View.VISIBLE);
	}

	/**
	 * Parses a finance response. It runs on the UI thread, for cached data and from
	 * DownLoadFinanceTask's onPostExecute, because the shown adapters and the snap handler hold
	 * the lists it clears and refills. Only code "1" is handled, and only then is the raw text
	 * cached under JITUAN_DATA. A JSONException stops parsing wherever it happens, leaving the
	 * lists partly filled.
	 */
	private void getFinanceData(String data) {
		try {
			dataObject = new JSONObject(data);
			String strCode = dataObject.optString("code");
			if ("1".equalsIgnoreCase(strCode)) {
				FileUtils.saveDataToCache1(CApplication.getInstance(),
						JITUAN_DATA, data);
				JSONObject obj = dataObject.optJSONObject("data");
				JSONArray fiJsonArray = obj.optJSONArray("financeList");
				JSONArray seJsonArray = obj.optJSONArray("segmentList");
				if (segmentList == null) {
					segmentList = new ArrayList<>();
				} else {
					segmentList.clear();
				}
				if (financeList == null) {
					financeList = new ArrayList<>();
				} else {
					financeList.clear();
				}

				if (dateList == null) {
					dateList = new ArrayList<String>();
				} else {
					dateList.clear();
				}
				if (titleList == null) {
					titleList = new ArrayList<String>();
				} else {
					titleList.clear();
				}
				String index = "";
				if (seJsonArray.length() > 0) {

					// Each segment keeps KEY, SEQ and VALUE as text, and optString gives "" for a
					// missing field. Segments are sorted by numeric SEQ before any row is read.
					for (int i = 0; i < seJsonArray.length(); i++) {
						JSONObject item = seJsonArray.getJSONObject(i);
						HashMap<String, String> m = new HashMap<String, String>();
						m.put("KEY", item.optString("KEY"));
						m.put("SEQ", item.optString("SEQ"));
						m.put("VALUE", item.optString("VALUE"));
						segmentList.add(m);
					}
				}
				Collections.sort(segmentList, SORT_BY_SEQ);
				if (fiJsonArray.length() > 0) {
					for (int i = 0; i < fiJsonArray.length(); i++) {
						JSONObject item = fiJsonArray.getJSONObject(i);
						// index ends as the INDEXCOMPANY of the last row, and that value decides
						// below whether gainList is read.
						index = item.optString("INDEXCOMPANY");
						HashMap<String, String> h = new HashMap<String, String>();
						// Every segment KEY goes into every row: empty when missing or "null", and
						// passed through intFormat otherwise. YEAR is written inside this loop, so
						// a row gets YEAR only when there is at least one segment.
						for (int j = 0; j < segmentList.size(); j++) {
							String key = segmentList.get(j).get("KEY");
							String fi = item.optString("" + key);
							if (!TextUtils.isEmpty(fi) && !"null".equals(fi)) {
								h.put(key, intFormat(fi));
							} else {
								h.put(key, "");
							}
							String year = item.optString("YEAR");
							h.put("YEAR", year);
						}
						financeList.add(h);
					}
					// This already runs on the UI thread, so runOnUiThread applies these
					// visibility changes at once.
					runOnUiThread(new Runnable() {
						public void run() {
							nodata_finance.setVisibility(View.GONE);
							finance_include.setVisibility(View.VISIBLE);
							zhi_biao_layout.setVisibility(View.VISIBLE);
							finance_line.setVisibility(View.VISIBLE);
							// The yewu header and the lirun table are revealed only for company
							// index "0000".
							if ("0000".equals(ce.getIndexCompany())) {
								yewu_layout.setVisibility(View.VISIBLE);
								lirun_include.setVisibility(View.VISIBLE);
							}
						}
					});
				}

				else if (fiJsonArray.length() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							nodata_finance.setVisibility(View.VISIBLE);
							finance_include.setVisibility(View.GONE);
							zhi_biao_layout.setVisibility(View.GONE);
							yewu_layout.setVisibility(View.GONE);
							lirun_include.setVisibility(View.GONE);
							finance_line.setVisibility(View.GONE);
						}
					});
				}

				// A title is kept when any row has its KEY. After the loop above, that holds for
				// every segment once at least one row exists; with no rows, titleList stays empty.
				for (HashMap<String, String> seh : segmentList) {
					String k = seh.get("KEY");
					String v = seh.get("VALUE");
					boolean isNull = true;
					for (HashMap<String, String> fih : financeList) {
						if (fih.containsKey(k)) {
							isNull = false;
						}
					}
					if (!isNull) {
						titleList.add(v);
					}

				}

				if ("0000".equals(index)) {
					if (gainList == null) {
						gainList = new ArrayList<List<String>>();
					} else {
						gainList.clear();
					}
					// maxYear and minYear are not reset between parses, so they hold the widest
					// YEAR range seen so far, and maxYear 0 means none has been read. They seed
					// the year dialog's limits and the lirun year.
					JSONArray gaJsonArray = obj.optJSONArray("gainList");
					for (int k = 0; k < gaJsonArray.length(); k++) {
						JSONObject gaObj = gaJsonArray.getJSONObject(k);
						List<String> gaList = new ArrayList<String>();
						String year = gaObj.optString("YEAR");
						if (maxYear == 0) {
							maxYear = Integer.parseInt(year);
							minYear = Integer.parseInt(year);
						} else {
							int temp = Integer.parseInt(year);
							if (temp > maxYear) {
								maxYear = temp;
							}
							if (temp < minYear) {
								minYear = temp;
							}
						}
						gaList.add(year);
						gaList.add(gaObj.optString("QUARTER"));
						// Each gainNames entry is read from its uppercased key, so "insuranceAll"
						// comes from "INSURANCEALL". Values are added in gainNames order, after
						// YEAR and QUARTER.
						for (int l = 0; l < gainNames.length; l++) {
							// The value keeps a decimal point in plain notation, so intFormat takes
							// its comma branch: "12345.6" becomes "12,345.6" and 12345678 becomes
							// "12,345,678.0". A null or missing value is "".
							String ga = gaObj.optString(gainNames[l].toUpperCase());
							if (!TextUtils.isEmpty(ga) && !"null".equals(ga)) {
								BigDecimal bd = BigDecimal.valueOf(
										Double.parseDouble(ga)).stripTrailingZeros();
								ga = intFormat(bd.setScale(Math.max(1, bd.scale()))
										.toPlainString());
							} else {
								ga = "";
							}
							gaList.add(ga);
						}
						gainList.add(gaList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getNewsData(String data) {
		// Replaces the contents of the shared ZiXunFragment.newsList in place, only for code "1".
		// Runs on the UI thread, in DownLoadTask's onPostExecute, as the news list's adapter reads it.
		try {
			dataObject = new JSONObject(data);
			String strCode = dataObject.optString("code");
			if ("1".equalsIgnoreCase(strCode)) {
				JSONArray jsonArray = dataObject.optJSONArray("data");
				if (ZiXunFragment.newsList == null) {
					ZiXunFragment.newsList = new ArrayList<>();
				} else {
					// Cleared only on code "1", so a failed reply leaves the previous news in
					// place.
					ZiXunFragment.newsList.clear();
				}
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						// Each item maps five text fields onto a NewsEntity. optString gives ""
						// for a missing field, and addNewsInfo skips an item whose date is empty.
						NewsEntity ne = new NewsEntity();
						String content = item.optString("content");
						String dateVindicate = item.optString("dateVindicate");
						String isRead = item.optString("isRead");
						String subject = item.optString("subject");
						String indexCompany = item.optString("indexCompany");
						ne.setIndexCompany(indexCompany);
						ne.setContent(content);
						ne.setDateVindicate(dateVindicate);
						ne.setIsRead(isRead);
						ne.setSubject(subject);
						ZiXunFragment.newsList.add(ne);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click this activity registered; the view id picks the action.
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		case R.id.company_name_txt:
		case R.id.company_code_txt:
		case R.id.zongbu:
			Intent codeIntent = new Intent(this, CodeIntroductionActivity.class);
			startActivity(codeIntent);
			break;
		case R.id.follow_layout:
			// The entity, GuanZhuFragment and hmGroup are all updated along with the request, so
			// other screens that read the shared map see the new flag. The two follow controls
			// then swap.
			ce.setIsAttention(FOLLOW);
			CompanyApi.getInstance().addFollow(ce.getIndexCompany(),
					GuanZhuFragment.getGuanZhuFragment(), GuanZhuFragment.ADD_FOLLOW);
			GuanZhuFragment.addFollow(ce);
			CompanyMountData.hmGroup.put(ce.getIndexCompany(), ce);
			follow_layout.setVisibility(View.GONE);
			notfollow_layout.setVisibility(View.VISIBLE);
			Toast.makeText(this, "关注成功", 2000).show();
			break;
		case R.id.notfollow_layout:
			CompanyApi.getInstance().cancelFollow(ce.getIndexCompany(),
					new BaseFragment(), GuanZhuFragment.CANCEL_FOLLOW);
			GuanZhuFragment.removeFollow(ce);
			// hmGroup gets the same object back, so setting NOTFOLLOW after the put still shows in
			// the map.
			CompanyMountData.hmGroup.put(ce.getIndexCompany(), ce);
			notfollow_layout.setVisibility(View.GONE);
			follow_layout.setVisibility(View.VISIBLE);
			ce.setIsAttention(NOTFOLLOW);
			Toast.makeText(this, "已取消关注", 2000).show();
			break;
		case R.id.tvCompanyDetail:
			changeItem((TextView) v);
			changeView(company_include.getId());
			addNewsInfo();
			break;
		// Finishes every registered detail screen, this one included, after setting RESULT_OK.
		case R.id.title_right:
			setResult(RESULT_OK);
			for (Activity activity : CApplication.listDetailActivity) {
				activity.finish();
			}
			break;
		case R.id.tvCapitalStructure:
			changeItem((TextView) v);
			if (ce != null) {
				if (ce.getIndexCompany().equals("0000")) {
					changeView(capital_structure.getId());
					// For company index "0000", the equity image is fetched once. Once bitmap is
					// set, later taps reuse it, and onDestroy recycles it. Other companies get the
					// chart that showCompanyChart draws through changeView.
					if (bitmap == null) {
						anseylodar = app.getAnseylodar();
						anseylodar.setContext(this);
						String url = "http://"
								+ app.getWANLITONG()
								+ "do/common/json/ImageDownload/download/stock/image?type=STOCK_ANDROID/";
						bitmap = anseylodar.showimgAnsy1(ivImage, url, 2, this);
					}
				} else {
					changeView(child_capital_structure.getId());
				}
			}

			break;
		case R.id.tvFinanceList:
			changeItem((TextView) v);
			changeView(jituan_zongbu_include.getId());
			// The finance guide overlay shows only while the caiwu flag is null;
			// getFirstBianMaCaiWu sets it.
			if (config.getFirst_caiwu() == null) {
				getFirstBianMaCaiWu("caiwu");
			}
			break;
		case R.id.tvHold:
			changeItem((TextView) v);
			changeView(invest_holding.getId());
			break;
		case R.id.gotoliebiao:
			changeViewMode(false);
			break;
		case R.id.finance_info_scroll:
			// fimoveX is how far the table can scroll, set in onWindowFocusChanged. The arrow
			// shows whenever the scroll X differs from it.
			if (fimoveX != finance_info_scroll.getScrollX()) {
				finance_list_right_img.setVisibility(View.VISIBLE);
			}
			break;
		// 指标
		case R.id.zhi_biao_layout:
			// The zhi_biao and yewu panels work as an accordion: toggling one always closes the
			// other and resets its arrow.
			if (zhi_biao_open) {
				finance_include.setVisibility(View.GONE);
				zhi_biao_open = false;
				fi_img.setImageResource(R.drawable.neiye_arrow2);
			} else {
				finance_include.setVisibility(View.VISIBLE);
				zhi_biao_open = true;
				fi_img.setImageResource(R.drawable.neiye_arrow1);

			}
			lirun_include.setVisibility(View.GONE);
			yewu_open = false;
			li_img.setImageResource(R.drawable.neiye_arrow2);
			break;
		// 业务
		case R.id.yewu_layout:
			if (yewu_open) {
				lirun_include.setVisibility(View.GONE);
				yewu_open = false;
				li_img.setImageResource(R.drawable.neiye_arrow2);
			} else {
				lirun_include.setVisibility(View.VISIBLE);
				yewu_open = true;
				li_img.setImageResource(R.drawable.neiye_arrow1);
			}
			finance_include.setVisibility(View.GONE);
			zhi_biao_open = false;
			fi_img.setImageResource(R.drawable.neiye_arrow2);
			break;

		case R.id.year_select:
			// The dialog is built once and reused, so its year limits come from maxYear and
			// minYear as they were at the first tap.
			if (dpd == null) {
				dpd = new DatePickerDialog(CompanyDetailsActivity.this,
						dateSetListener, maxYear, dateAndTime.get(Calendar.MONTH),
						dateAndTime.get(Calendar.DAY_OF_MONTH));

				// 获取 DatePicker
				DatePicker dp = dpd.getDatePicker();
				dp.init(maxYear, dateAndTime.get(Calendar.MONTH),
						dateAndTime.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

							}
						});
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
				try {
					// With no years read yet, both limits fall back to one fixed year.
					if (maxYear == 0 && minYear == 0) {
						maxYear = 2013;
						minYear = 2013;
					}
					// Parsing a bare year gives the first of January of that year. Both limits sit
					// on that day, so the picker's year range runs from minYear to maxYear.
					Date da = formatter.parse(maxYear + "");
					Date da2 = formatter.parse(minYear + "");
					dp.setMaxDate(da.getTime());
					dp.setMinDate(da2.getTime());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// 通过反射隐藏日、月选择控件，只保留年份
				try {
					// Fields are found by name, so where the names do not match, nothing is
					// hidden. Any reflection error is swallowed, which leaves the full picker.
					Field[] datePickerDialogFields = dpd.getClass()
							.getDeclaredFields();
					for (Field datePickerDialogField : datePickerDialogFields) {
						if (datePickerDialogField.getName().equals(
								"mDatePicker")) {
							datePickerDialogField.setAccessible(true);
							DatePicker datePicker = (DatePicker) datePickerDialogField
									.get(dpd);
							Field[] datePickerFields = datePickerDialogField
									.getType().getDeclaredFields();
							for (Field datePickerField : datePickerFields) {
								if ("mDayPicker".equals(datePickerField
										.getName())
										|| "mDaySpinner".equals(datePickerField
												.getName())) {
									datePickerField.setAccessible(true);
									Object dayPicker = new Object();
									dayPicker = datePickerField.get(datePicker);
									((View) dayPicker).setVisibility(View.GONE);
								}
								if ("mMonthPicker".equals(datePickerField
										.getName())
										|| "mMonthSpinner".equals(datePickerField
												.getName())) {
									datePickerField.setAccessible(true);
									Object dayPicker = new Object();
									dayPicker = datePickerField.get(datePicker);
									((View) dayPicker).setVisibility(View.GONE);
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}
			dpd.setTitle("请选择年份");
			dpd.show();
			break;
		case R.id.lirun_info_scroll:
			if (limoveX != lirun_info_scroll.getScrollX()) {
				lirun_right_img.setVisibility(View.VISIBLE);
			}
			break;
		// The four holding tabs each filter the list; see changeDataAndBg.
		case R.id.all_tv:
			changeDataAndBg(allTv);
			break;
		case R.id.zigongsi_tv:
			changeDataAndBg(zigongsiTv);
			break;
		case R.id.lianying_tv:
			changeDataAndBg(lianyingTv);
			break;
		case R.id.cangu_tv:
			changeDataAndBg(canguTv);
			break;

		case R.id.gotojiagou:
			changeViewMode(true);
			break;
		}

	}

	/**
	 * Overflow widths of the finance and lirun scrollers: child width minus viewport width. A 1260
	 * px child in a 1050 px scroller gives fimoveX 210.
	 */
	int fimoveX;
	int limoveX;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Measured here because widths are known only after layout. This runs on every focus
		// change, gained or lost.
		View childView = finance_info_scroll.getChildAt(0);
		fimoveX = childView.getWidth() - finance_info_scroll.getWidth();
		limoveX = lirun_info_scroll.getChildAt(0).getWidth()
				- lirun_info_scroll.getWidth();
		finance_info_scroll.callOnClick();
		lirun_info_scroll.callOnClick();

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 根据id切换页面
	 * 
	 * @param id
	 */
	private void changeView(int id) {
		// Hides all six sections and stops the ticker, then shows the section asked for. Only the
		// company page turns isRun back on, and the ticker itself starts again only through
		// addNewsInfo or onResume.
		isRun = false;
		company_scr.setVisibility(View.GONE);
		capital_structure.setVisibility(View.GONE);
		jituan_zongbu_include.setVisibility(View.GONE);
		invest_holding.setVisibility(View.GONE);
		invest_holding_group.setVisibility(View.GONE);
		child_capital_structure.setVisibility(View.GONE);
		switch (id) {
		case R.id.company_include:
			company_scr.setVisibility(View.VISIBLE);
			isRun = true;
			break;
		case R.id.capital_structure:
			capital_structure.setVisibility(View.VISIBLE);
			break;
		case R.id.child_capital_structure:
			child_capital_structure.setVisibility(View.VISIBLE);
			// The child chart is rebuilt each time this section opens.
			showCompanyChart();
			break;
		case R.id.jituan_zongbu_include:
			jituan_zongbu_include.setVisibility(View.VISIBLE);
			break;
		case R.id.invest_holding:
			if (ce != null) {
				// For "0000" the group panel from companyDetailInvestGroup shows. Any other
				// company rebuilds its holding list on each visit.
				if ("0000".equals(ce.getIndexCompany())) {
					invest_holding_group.setVisibility(View.VISIBLE);
				} else {
					invest_holding.setVisibility(View.VISIBLE);
					initTouZiKongGuData();
				}

			}
			break;

		}

	}

	/**
	 * 改变头item颜色
	 * 
	 * @param tv
	 */
	private void changeItem(TextView tv) {
		// Resets all four tabs to their plain look, then gives the chosen tab white text and its
		// selected background. tvCapitalStructure and tvFinanceList share one selected background.
		tvCompanyDetail.setBackground(getResources().getDrawable(
				R.drawable.xiangqing_ziliao));
		tvCompanyDetail.setTextColor(getResources().getColorStateList(
				android.R.color.holo_blue_dark));

		tvCapitalStructure.setBackground(getResources().getDrawable(
				R.drawable.xiangqing_xinxi));
		tvCapitalStructure.setTextColor(getResources().getColorStateList(
				android.R.color.holo_blue_dark));

		tvFinanceList.setBackground(getResources().getDrawable(
				R.drawable.xiangqing_xinxi));
		tvFinanceList.setTextColor(getResources().getColorStateList(
				android.R.color.holo_blue_dark));

		tvHold.setBackground(getResources().getDrawable(
				R.drawable.xiangqing_konggu));
		tvHold.setTextColor(getResources().getColorStateList(
				android.R.color.holo_blue_dark));

		tv.setTextColor(Color.WHITE);
		switch (tv.getId()) {
		case R.id.tvCompanyDetail:
			tv.setBackground(getResources().getDrawable(
					R.drawable.xiangqing_dziliao));
			break;
		case R.id.tvCapitalStructure:
		case R.id.tvFinanceList:
			tv.setBackground(getResources().getDrawable(
					R.drawable.xiangqing_djiegou));
			break;
		case R.id.tvHold:
			tv.setBackground(getResources().getDrawable(
					R.drawable.xiangqing_dkonggu));
			break;
		}
	}

	@Override
	protected void onPause() {
		// Stops the ticker at its next run. onResume restarts it only when the company page is
		// visible.
		isRun = false;
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPause = false;
		if (company_scr.getVisibility() == View.VISIBLE) {
			isRun = true;
			// isRun comes back on only when the company page is the visible section, and a strip
			// with news scrolls again. The offset moves on by 12dp, which is 24dp of scroll.
			step += Utils.dpToPx(getResources(), 12);
			if (xinxi_dongtai_layout.getChildCount() > 0) {
				xinxi_dongtai_layout.removeCallbacks(ticker);
				xinxi_dongtai_layout.postDelayed(ticker, 20);
			}
		}
		super.onResume();
	}

	/**
	 * Nine labels for the group panel rows. Index i matches arrCount[i] and the view id i that
	 * onIntentClick switches on.
	 */
	private String[] arrName = { "保险类公司", "银行类公司", "创新类公司", "平台类公司",
			"投资类公司-核心管理", "投资类公司-项目投资-物业", "投资类公司-项目投资-基建", "投资类公司-项目投资-创新基金",
			"投资类公司-项目投资-其他" };

	/**
	 * Inflates one row per category with its count, and gives each row its index as id so
	 * onIntentClick can tell them apart. The header shows the total from arrCount[9].
	 */
	private void companyDetailInvestGroup() {
		inflater = LayoutInflater.from(this);
		String[] arrCount = calculateCount();
		tvGroupGroupName.setText(ce.getCompanyShortDesc());
		tvGroupNum.setText(arrCount[9] + "家");
		for (int i = 0; i < 9; i++) {
			View view = inflater.inflate(R.layout.companydetail_invest_item,
					null);
			view.setOnClickListener(onIntentClick);
			view.setId(i);
			TextView tvName = (TextView) view.findViewById(R.id.tvCompanyType);
			TextView tvCount = (TextView) view.findViewById(R.id.tvCompanyNum);
			tvName.setText(arrName[i]);
			tvCount.setText(arrCount[i] + "家");
			layoutViewGroup.addView(view);
		}
	}

	/**
	 * Counts companies per category through DataUtil.searchCompanyByType, reusing one
	 * CompanyEntity as the filter. Slots 0 to 3 filter by the first four arrType values. Slots 4
	 * to 8 all use the fifth value and add resource[i - 4], so slot 6 uses xiangmutouzi. Slot 9 is
	 * the unfiltered search's size, taken before any sort is set, minus one. A null result counts
	 * as 0.
	 */
	private String[] calculateCount() {
		String[] arrCount = new String[10];
		String[] arrType = { "保险类", "银行类", "创新类", "平台类", "投资类" };
		int[] resource = { R.string.hexinguanli, R.string.wuyetouzi,
				R.string.xiangmutouzi, R.string.chuangxinjijin,
				R.string.lianyingheying };
		CompanyEntity cetype = new CompanyEntity();
		List<CompanyEntity> temp = DataUtil.searchCompanyByType(this, cetype,
				null, null, null);
		if (temp != null) {
			arrCount[9] = String.valueOf(temp.size() - 1);
		} else {
			arrCount[9] = "0";
		}
		for (int i = 0; i < 9; i++) {
			if (i < 4) {
				cetype.setSortDesc(arrType[i]);
				temp = DataUtil.searchCompanyByType(this, cetype, null, null,
						null);
			} else {
				cetype.setSortDesc(arrType[4]);
				temp = DataUtil.searchCompanyByType(this, cetype,
						getString(resource[i - 4]), null, null);
			}
			if (temp == null) {
				arrCount[i] = "0";
			} else {
				arrCount[i] = String.valueOf(temp.size());
			}
		}
		return arrCount;
	}

	/**
	 * Turns a category row into list filters. Ids 0 to 3 give a subtype. Ids 4 to 8 give the fifth
	 * subtype plus which = id - 4, the same index calculateCount uses into resource. When the
	 * screen was opened from the company list, it returns the filters with result code 100 and
	 * closes; otherwise it starts CompanyListActivity.
	 */
	private View.OnClickListener onIntentClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case 0:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "保险类");
				break;
			case 1:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "银行类");
				break;
			case 2:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "创新类");
				break;
			case 3:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "平台类");
				break;
			case 4:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "投资类");
				intent.putExtra("which", 0);
				break;
			case 5:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "投资类");
				intent.putExtra("which", 1);
				break;
			case 6:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "投资类");
				intent.putExtra("which", 2);
				break;
			case 7:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "投资类");
				intent.putExtra("which", 3);
				break;
			case 8:
				intent.putExtra("type", "category");
				intent.putExtra("subtype", "投资类");
				intent.putExtra("which", 4);
				break;
			}
			if (isFromCompanyList) {
				setResult(100, intent);
				finish();
			} else {
				intent.setClass(context, CompanyListActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Chart node for the current company, which getCompanyChartData hangs its parents on.
	 */
	private StructEntity struct_object;
	/**
	 * Second-level boxes of the first-level row being built. The list is cleared per row and laid
	 * out by positonFloor.
	 */
	List<RelativeLayout> RememberSecond = new ArrayList<RelativeLayout>();

	/**
	 * Root of the drawn chart. findStockStructSubView searches it so that a box already drawn is
	 * reused.
	 */
	private StockStructSubView rootSubView;

	/**
	 * Builds the ownership chart for the current company. getCompanyChartData walks up through the
	 * parents and may replace parent_struct with a higher root; constructSubView then draws from
	 * that root down. parent_struct starts as a copy of the current company, so a company with no
	 * qualifying parent is drawn alone.
	 */
	private void showCompanyChart() {
		child_capital_structure.removeAllViews();
		tempSubStructCount = 0;
		struct_object = new StructEntity();
		struct_object.setCid(ce.getIndexCompany());
		struct_object.setName(ce.getCompanyShortDesc());
		parent_struct = new StructEntity();
		parent_struct.setCid(struct_object.getCid());
		parent_struct.setName(struct_object.getName());
		getCompanyChartData(struct_object, ce, 0);
		constructSubView(null, parent_struct, null, child_capital_structure,
				null);
	}

	/**
	 * Inflates one chart box for se; type 0 gets the large frame and type 1 the small one. When
	 * any parent relation of se holds none of the three relation characters, the box gets an
	 * arrow. A tap then opens a dialog listing each parent as its name and percent, e.g. "12.50%".
	 */
	private RelativeLayout createRelativeLayout(int type, StructEntity se) {

		RelativeLayout root_rl = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.child_cell_layout, null);
		TextView content_tv = (TextView) root_rl.findViewById(R.id.content_tv);
		if (content_tv != null) {
			content_tv.setText(se.getName());
		}
		ImageView arrow_iv = (ImageView) root_rl.findViewById(R.id.arrow_iv);
		if (se.getParentStruct() != null && se.getParentStruct().size() > 0) {
			for (StructEntity tempSe : se.getParentStruct()) {
				// A parent with no relation character holds none of the three.
				String character = tempSe.getCharacter() == null ? "" : tempSe.getCharacter();
				int rangeSub = character.indexOf(SUB);
				int lianRangeSub = character.indexOf(ALLIANCE);
				int canRangeSub = character.indexOf(REFERENCE);
				if (rangeSub < 0 && lianRangeSub < 0 && canRangeSub < 0) {
					arrow_iv.setVisibility(View.VISIBLE);
					root_rl.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String title = se.getName() + "股东构成";
							String message = "";
							for (StructEntity sub : se.getParentStruct()) {

								if (message.length() > 0) {
									message += "\n";
								}
								message += String.format("%s %.2f%%",
										sub.getName(), sub.getPercent());
							}

							final CustomDialog dialog = new CustomDialog(
									CompanyDetailsActivity.this, title,
									message, getResources().getString(
											R.string.ok_str), null, null);
							View.OnClickListener clickListener = new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.button_one:
										if (dialog != null) {
											dialog.dismiss();
										}
										break;
									default:
										break;
									}
								}
							};

							// The dialog's only button, button_one, dismisses it.
							dialog.setOnClickListener(clickListener);
							dialog.show();
						}
					});
					break;
				}
			}
		}
		switch (type) {
		case 0:
			root_rl.setBackgroundResource(R.drawable.xiangqing_dakuang);
			break;
		case 1:
			root_rl.setBackgroundResource(R.drawable.xiangqing_xiaokuang);
			break;
		default:
			break;
		}
		return root_rl;
	}

	/**
	 * Hands the reply text through unchanged, so getNewsData runs on the UI thread in
	 * onPostExecute. dataObject is dropped afterwards.
	 */
	class DownLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			if (arg0 != null && arg0.length > 0 && arg0[0] instanceof String) {
				return arg0[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				getNewsData(result);
			}
			dataObject = null;
			System.gc();
		}
	}

	/**
	 * Same hand-through for finance replies. dataExecute runs even when the text is null, and then
	 * shows whatever the lists already hold.
	 */
	class DownLoadFinanceTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			if (arg0 != null && arg0.length > 0 && arg0[0] instanceof String) {
				return arg0[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the lists the shown tables hold are refilled and the
			// tables rebuilt here.
			if (result != null) {
				getFinanceData(result);
			}
			System.gc();
			dataObject = null;
			if (CompanyDetailsActivity.this != null) {
				dataExecute();
			}
		}
	}

	/**
	 * Opens a detail screen that is passed only the company index, as "id". Nothing happens when
	 * the tapped row has no index.
	 */
	class ListItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			CompanyEntity entity = companyData.get(arg2);
			String id = "";
			if (entity != null) {
				id = entity.getIndexCompany();
			}
			if (!TextUtils.isEmpty(id)) {
				Intent intent = new Intent();
				intent.setClass(CompanyDetailsActivity.this,
						CompanyDetailsActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}

		}

	}

	/**
	 * Depth of the deepest path that has reached "0000" so far in getCompanyChartData.
	 */
	private int tempSubStructCount;
	/**
	 * Current root of the chart: a copy of the company at first, replaced by a "0000" node once a
	 * path reaches it.
	 */
	private StructEntity parent_struct;
	/**
	 * Scrolls the news strip on the UI thread, 2 px every 20 ms, about 100 px per second, until
	 * changeView or onPause clears isRun. Once scroll X passes maxWidth plus 6/14 of the screen,
	 * step jumps to minus 4/14 of the screen so the text comes back in from the right. On a
	 * 1080 px screen that means past maxWidth + 462, back to scroll X -616.
	 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (isRun) {
				xinxi_dongtai_layout.setScrollX(step * 2);
				step += 1;
				int x = maxWidth + width * 6 / 14;
				if (xinxi_dongtai_layout.getScrollX() > x) {
					step = -(width * 4 / 14);
				}
				xinxi_dongtai_layout.postDelayed(this, 20);
			}
		}
	};
	/**
	 * zhi_biao starts open and yewu closed; the toggles in onClick flip them.
	 */
	private boolean zhi_biao_open = true;
	private boolean yewu_open = false;
	/**
	 * Last first-row top seen by the finance list pair, shared by both listeners.
	 */
	private int financeScrollTop = 0;
	DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
	/**
	 * Supplies month and day to the year dialog. The picked year and month are written back here.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	private int financeWidth = 0;
	/**
	 * Year range taken from gainList; 0 means no year has been read.
	 */
	private int maxYear = 0;
	private int minYear = 0;
	DatePickerDialog dpd;

	/**
	 * Walks up from childCe through its parent list, building StructEntity links. curClassCount
	 * counts levels above the starting company, 1 for a direct parent. A parent index holding a
	 * "w" in either case is looked up in hmGroup_W, any other in hmGroup. Each parent found is
	 * recorded with the percent and relation of the first subsidiary entry that names the child.
	 */
	private void getCompanyChartData(StructEntity childStruct,
			CompanyEntity childCe, int curClassCount) {
		List<String> parentList = childCe.getParentList();
		if (parentList != null && parentList.size() > 0) {
			curClassCount++;
			CompanyEntity parentCe = null;
			for (int i = 0; i < parentList.size(); i++) {
				String parent = parentList.get(i);
				if (parent.toLowerCase().indexOf("w") != -1) {
					parentCe = CompanyMountData.hmGroup_W.get(parent);
				} else {
					parentCe = CompanyMountData.hmGroup.get(parent);
				}
				if (parentCe == null) {
					continue;
				}
				// 只取父公司中第一条对应当前公司的记录
				Subsidiary sub = null;
				for (Subsidiary tempSub : parentCe.getSubsidiaryList()) {
					if (tempSub.getIndexCompany().equals(childCe.getIndexCompany())) {
						sub = tempSub;
						break;
					}
				}
				if (sub == null) {
					continue;
				}
				StructEntity tempPar = new StructEntity();
				tempPar.setCid(parentCe.getIndexCompany());
				tempPar.setName(parentCe.getCompanyShortDesc());
				tempPar.setPercent(Float.parseFloat(sub
						.getOwnstckproportion()));
				tempPar.setCharacter(sub.getCharacter());
				// The parent goes into the list before the relation check, so a null relation
				// still counts in the dialog and in the percent sums.
				childStruct.getParentStruct().add(tempPar);
				if (sub.getCharacter() == null)
					continue;
				int rangeSub = sub.getCharacter().indexOf(SUB);
				int lianRangeSub = sub.getCharacter().indexOf(ALLIANCE);
				int canRangeSub = sub.getCharacter().indexOf(REFERENCE);
				boolean result = false;
				if (rangeSub > -1 || lianRangeSub > -1 || canRangeSub > -1) {
					result = true;
				}
				if (result) {
					// Below "0000", the walk continues upward, with the parent holding the child.
					// From the second parent on, a fresh copy of the child is used, sharing its
					// parent list, so one node never hangs under two parents.
					if (!parentCe.getIndexCompany().equals("0000")) {
						StructEntity se = new StructEntity();
						se.setName(parentCe.getCompanyShortDesc());
						se.setCid(parentCe.getIndexCompany());
						if (i > 0) {
							StructEntity tempEntity = new StructEntity();
							tempEntity.setCid(childStruct.getCid());
							tempEntity.setName(childStruct.getName());
							tempEntity.setParentStruct(childStruct
									.getParentStruct());
							childStruct = tempEntity;
						}
						childStruct.setPercent(Float.parseFloat(sub
								.getOwnstckproportion()));

						se.getSubStruct().add(childStruct);
						getCompanyChartData(se, parentCe, curClassCount);
						continue;
					} else {
						// Once parent_struct is "0000", a deeper path goes in front and raises
						// tempSubStructCount. A path that is no deeper goes at the end. Before
						// that, its lowest node, found by findRepeatStructEntity, takes over the
						// children of the node with the same index in the first chain, which
						// findChildArray detaches.
						if (parent_struct.getCid().equals("0000")) {
							childStruct.setPercent(Float.parseFloat(sub
									.getOwnstckproportion()));
							if (curClassCount > tempSubStructCount) {
								parent_struct.getSubStruct().add(0,
										childStruct);
								tempSubStructCount = curClassCount;
							} else {
								StructEntity tso = findRepeatStructEntity(childStruct);
								ArrayList<StructEntity> tempArray = findChildArray(
										tso, parent_struct);
								tso.setSubStruct(tempArray);
								parent_struct.getSubStruct().add(
										childStruct);
							}
						} else {
							// The first path to reach "0000" makes a new "0000" root holding this
							// chain and records its depth.
							tempSubStructCount = curClassCount;
							StructEntity se = new StructEntity();
							se.setName(parentCe.getCompanyShortDesc());
							se.setCid(parentCe.getIndexCompany());
							childStruct.setPercent(Float.parseFloat(sub
									.getOwnstckproportion()));
							se.getSubStruct().add(childStruct);
							parent_struct = se;
						}
					}
				}

			}
		}
	}

	/**
	 * Follows the first child at each level to the bottom: for A over B over C it returns C.
	 */
	private StructEntity findRepeatStructEntity(StructEntity se) {
		if (se.getSubStruct() != null && se.getSubStruct().size() > 0) {
			return findRepeatStructEntity(se.getSubStruct().get(0));
		} else {
			return se;
		}
	}

	/**
	 * Walks the first-child chain of oriso until an index matches so. That node's children are
	 * returned and replaced with an empty list. It returns null when the chain ends with no match.
	 */
	private ArrayList<StructEntity> findChildArray(StructEntity so,
			StructEntity oriso) {
		if (oriso != null && oriso.getCid().equals(so.getCid())) {
			ArrayList<StructEntity> tempArray = oriso.getSubStruct();
			oriso.setSubStruct(new ArrayList<StructEntity>());
			return tempArray;
		} else {
			if (oriso.getSubStruct() != null
					&& oriso.getSubStruct().size() != 0) {
				return findChildArray(so, oriso.getSubStruct().get(0));
			}
		}
		return null;
	}

	/**
	 * Sums the stake that each parent in hmGroup holds in the company, skipping parents whose
	 * index has a "W" or "w" and adding every matching subsidiary entry. Parents at 30 and 21.5
	 * give "51.50"; a company not in hmGroup gives "".
	 */
	private String getCapital(String strIndexCompany) {
		CompanyEntity ce = CompanyMountData.hmGroup.get(strIndexCompany);
		double doubleCapital = 0;
		if (ce == null) {
			return "";
		}
		List<String> listParents = ce.getParentList();
		if (listParents == null) {
			listParents = new ArrayList<String>();
		}
		for (String str : listParents) {
			CompanyEntity ce1 = CompanyMountData.hmGroup.get(str);
			if (ce1 == null) {
				continue;
			}
			if (ce1.getIndexCompany().contains("W")
					|| ce1.getIndexCompany().contains("w")) {
				continue;
			}

			List<Subsidiary> listSub = ce1.getSubsidiaryList();
			if (listSub == null) {
				continue;
			}

			for (Subsidiary sub : listSub) {
				if (strIndexCompany.equals(sub.getIndexCompany())) {
					String strStck = sub.getOwnstckproportion();
					if (strStck != null) {
						doubleCapital += Double.parseDouble(strStck);
					}
				}
			}

		}

		return String.format("%.2f", doubleCapital);
	}

	/**
	 * Node of the holding tree. viewGroup is the hidden row holding this node's children, appended
	 * to superFather, the first-level container, so rows stack under that container instead of
	 * nesting. rlexp and rlLine are set only on first-level nodes; tvLine and content only on
	 * nodes below them.
	 */
	private class ObjectBeforeToNext {
		ObjectBeforeToNext parent_obt;
		RelativeLayout viewGroup;
		RelativeLayout rlexp;// 展开收起点击框
		RelativeLayout rlLine;// 展开收起点击时，下面的线消失点击框
		TextView tvLine;
		/**
		 * Children that resolved to a company; goneViewGroup walks them.
		 */
		ArrayList<ObjectBeforeToNext> childs_obt;
		LinearLayout superFather;
		CompanyEntity cur_ce;
		RelativeLayout content;

		public ObjectBeforeToNext() {
			childs_obt = new ArrayList<ObjectBeforeToNext>();
		}
	}

	/**
	 * Rebuilds the tree view: the header takes the company name, and each subsidiary goes to
	 * getSubCompanyJiaGouFirst, which skips non-son entries.
	 */
	private void getSubCompanyJiaGou(CompanyEntity ce) {
		if (ce == null) {
			return;
		}
		tvCompanyName_jiagou.setText(ce.getCompanyShortDesc());
		firstViewGroup_jiagou.removeAllViews();
		for (Subsidiary subFirst : ce.getSubsidiaryList()) {
			getSubCompanyJiaGouFirst(subFirst, 1);
		}
	}

	/**
	 * Builds one first-level row for a son entry, showing its stake to two decimals, so "25.5"
	 * shows as "25.50%". Its children go in a hidden second-level row appended to the row's
	 * llFirst container, and rlexp toggles that row.
	 */
	private void getSubCompanyJiaGouFirst(Subsidiary subFirst, int floor) {
		if (subFirst.getCharacter().equals(SUB)) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.companydetail_invest_jiagou_item_clone, null);
			// 初始化各个元素
			firstViewGroup_jiagou.addView(view);
			TextView tv = (TextView) view.findViewById(R.id.tvCompanySortName);
			TextView tvCapital = (TextView) view.findViewById(R.id.tvCapital);
			CompanyEntity ceFirst = CompanyMountData.hmGroup
					.get(subFirst.getIndexCompany());
			if (ceFirst == null) {
				return;
			}
			tv.setText(ceFirst.getCompanyShortDesc());
			tvCapital.setText(""
					+ String.format("%.2f",
							Double.parseDouble(subFirst.getOwnstckproportion()))
					+ "%");
			RelativeLayout rlexp = (RelativeLayout) view.findViewById(R.id.rlexp);
			RelativeLayout rlLine = (RelativeLayout) view
					.findViewById(R.id.rlLine);
			LinearLayout superFather = (LinearLayout) view
					.findViewById(R.id.llFirst);
			ObjectBeforeToNext objectBeforeToNext = new ObjectBeforeToNext();

			objectBeforeToNext.rlexp = rlexp;
			objectBeforeToNext.rlLine = rlLine;
			objectBeforeToNext.superFather = superFather;
			objectBeforeToNext.cur_ce = ceFirst;
			objectBeforeToNext.parent_obt = null;
			rlexp.setTag(objectBeforeToNext);
			rlexp.setOnClickListener(onVisiableClick);
			// 二级
			RememberSecond.clear();
			View viewSeoncd = LayoutInflater.from(this).inflate(
					R.layout.companydetail_invest_jiagou_item_clone_second,
					null);// 第二层父布局
			objectBeforeToNext.viewGroup = (RelativeLayout) viewSeoncd;
			ControlHorizontalScrollView ch = (ControlHorizontalScrollView) viewSeoncd
					.findViewById(R.id.hs);
			ch.setOnTouchListener(onHsTouch);
			ch.setTag(objectBeforeToNext);
			viewSeoncd.setVisibility(View.GONE);
			superFather.addView(viewSeoncd);
			for (Subsidiary subSecond : ceFirst.getSubsidiaryList()) {
				ObjectBeforeToNext child_obt = getSubCompanyJiaGouSecond(
						subSecond, objectBeforeToNext);
				if (child_obt != null) {
					objectBeforeToNext.childs_obt.add(child_obt);
				}
			}

			// Below five boxes the arrows hide. This matches positonFloor, which centres up to
			// four boxes and leaves five or more to scroll.
			if (RememberSecond.size() < 5) {
				viewSeoncd.findViewById(R.id.ivLeft).setVisibility(View.INVISIBLE);
				viewSeoncd.findViewById(R.id.ivRight).setVisibility(
						View.INVISIBLE);
			}
			positonFloor(RememberSecond);
		}
	}

	/**
	 * Adds a second-level box, with the name over the raw stake plus "%", to its parent's row, and
	 * reveals the parent's expand control. The node gets its own hidden row for third-level boxes,
	 * also appended to superFather, and getSubCompanyJiaGouThird fills it. Non-son entries return
	 * null and are left out of childs_obt.
	 */
	private ObjectBeforeToNext getSubCompanyJiaGouSecond(Subsidiary subSecond,
			ObjectBeforeToNext pObject) {
		if (subSecond.getCharacter().equals(SUB)) {
			// 初始化各个元素
			RelativeLayout ontherViewGroup = (RelativeLayout) pObject.viewGroup
					.findViewById(R.id.ontherViewGroup);
			View view = LayoutInflater.from(this).inflate(
					R.layout.companydetail_invest_jiagou_item_second, null);
			ontherViewGroup.addView(view);
			pObject.rlexp.setVisibility(View.VISIBLE);
			CompanyEntity ceSecond = CompanyMountData.hmGroup.get(subSecond
					.getIndexCompany());
			if (ceSecond == null) {

				return null;
			}
			TextView tvCompanySortName = (TextView) view
					.findViewById(R.id.tvCompanySortName);
			tvCompanySortName.setText(ceSecond.getCompanyShortDesc() + "\n"
					+ subSecond.getOwnstckproportion() + "%");
			RelativeLayout rlOtherContent = (RelativeLayout) view
					.findViewById(R.id.rlOtherContent);
			RememberSecond.add(rlOtherContent);
			ObjectBeforeToNext next = new ObjectBeforeToNext();
			next.superFather = pObject.superFather;
			next.content = rlOtherContent;
			next.parent_obt = pObject;
			next.cur_ce = ceSecond;
			next.tvLine = (TextView) view.findViewById(R.id.tvDownVertical);
			tvCompanySortName.setTag(next);
			View viewSeoncd = LayoutInflater.from(this).inflate(
					R.layout.companydetail_invest_jiagou_item_clone_second,
					null);// 第二层父布局
			viewSeoncd.setVisibility(View.GONE);

			next.viewGroup = (RelativeLayout) viewSeoncd;
			next.superFather.addView(viewSeoncd);
			ControlHorizontalScrollView ch = (ControlHorizontalScrollView) viewSeoncd
					.findViewById(R.id.hs);
			ch.setOnTouchListener(onHsTouch);
			ch.setTag(next);
			for (Subsidiary subThird : ceSecond.getSubsidiaryList()) {
				ObjectBeforeToNext child_obt = getSubCompanyJiaGouThird(
						subThird, next);
				if (child_obt != null) {
					next.childs_obt.add(child_obt);
				}
			}
			return next;
		}
		return null;
	}

	/**
	 * Adds a box for a son entry below pObject and recurses for every deeper level. Adding a child
	 * also gives the parent's box the jiagou_kuang3 frame and the onHasMoreFloorClick tap, so only
	 * boxes with a son below them expand.
	 */
	private ObjectBeforeToNext getSubCompanyJiaGouThird(Subsidiary sub,
			ObjectBeforeToNext pObject) {
		if (sub == null) {
			return null;
		}
		if (sub.getCharacter().equals(SUB)) {
			RelativeLayout ontherViewGroup = (RelativeLayout) pObject.viewGroup
					.findViewById(R.id.ontherViewGroup);
			View view = LayoutInflater.from(this).inflate(
					R.layout.companydetail_invest_jiagou_item_second, null);
			// 初始化各个元素
			ontherViewGroup.addView(view);
			CompanyEntity ceOther = CompanyMountData.hmGroup.get(sub
					.getIndexCompany());
			if (ceOther == null) {
				return null;
			}
			TextView tvCompanySortName = (TextView) view
					.findViewById(R.id.tvCompanySortName);
			tvCompanySortName.setText(ceOther.getCompanyShortDesc() + "\n"
					+ sub.getOwnstckproportion() + "%");
			RelativeLayout rlOtherContent = (RelativeLayout) view
					.findViewById(R.id.rlOtherContent);
			TextView ptvCompanySortName = (TextView) pObject.content
					.findViewById(R.id.tvCompanySortName);
			ptvCompanySortName.setBackgroundResource(R.drawable.jiagou_kuang3);
			ptvCompanySortName.setOnClickListener(onHasMoreFloorClick);
			ObjectBeforeToNext next = new ObjectBeforeToNext();
			next.tvLine = (TextView) view.findViewById(R.id.tvDownVertical);
			next.parent_obt = pObject;
			next.cur_ce = ceOther;
			next.content = rlOtherContent;
			next.superFather = pObject.superFather;// 第二层父布局

			View viewSeoncd = LayoutInflater.from(this).inflate(
					R.layout.companydetail_invest_jiagou_item_clone_second,
					null);
			viewSeoncd.setVisibility(View.GONE);
			next.viewGroup = (RelativeLayout) viewSeoncd;
			next.superFather.addView(viewSeoncd);

			tvCompanySortName.setTag(next);
			ControlHorizontalScrollView ch = (ControlHorizontalScrollView) viewSeoncd
					.findViewById(R.id.hs);
			ch.setOnTouchListener(onHsTouch);
			ch.setTag(next);
			for (Subsidiary subOther : ceOther.getSubsidiaryList()) {
				ObjectBeforeToNext child_obt = getSubCompanyJiaGouThird(
						subOther, next);
				if (child_obt != null) {
					next.childs_obt.add(child_obt);
				}
			}
			return next;
		}
		return null;
	}

	/**
	 * Snaps a tree row's scroller after a touch ends. A message acts only when scroll X equals
	 * lastX from the previous message; otherwise it stores X and checks again 200 ms later. When
	 * it acts, X snaps to a 64dp step, rounding up when the remainder passes 30dp. If 64dp is 192
	 * px and 30dp is 90 px, X 250 snaps to 192 and X 300 to 384.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ControlHorizontalScrollView scroller = (ControlHorizontalScrollView) msg.obj;

			if (lastX == scroller.getScrollX()) {
				int x = scroller.getScrollX();
				int perWidth = Utils.dpToPx(getResources(), 64);
				int halfPerWidth = Utils.dpToPx(getResources(), 30);
				ObjectBeforeToNext object = (ObjectBeforeToNext) scroller
						.getTag();

				ImageView ivLeft = (ImageView) object.viewGroup
						.findViewById(R.id.ivLeft);
				ImageView ivRight = (ImageView) object.viewGroup
						.findViewById(R.id.ivRight);
				int moreLenth = scroller.getChildAt(0).getWidth()
						- scroller.getMeasuredWidth();
				// With overflow, only the left arrow shows near the end, only the right arrow at
				// 0, and both in between. Without overflow the arrows are left as they are.
				if (moreLenth > 0 && lastX > (moreLenth - halfPerWidth)) {

					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.INVISIBLE);
				} else if (moreLenth > 0 && lastX == 0) {
					ivLeft.setVisibility(View.INVISIBLE);
					ivRight.setVisibility(View.VISIBLE);

				} else if (moreLenth > 0) {
					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.VISIBLE);
				}
				if ((x % perWidth) > halfPerWidth) {
					scroller.setScrollX((x / perWidth + 1) * perWidth);
				} else {
					scroller.setScrollX((x / perWidth) * perWidth);

				}
			} else {
				lastX = scroller.getScrollX();
				handler.sendMessageDelayed(
						handler.obtainMessage(100, scroller), 200);
			}
		}

	};

	/**
	 * Opens or closes a first-level row's child row. Closing also hides the line and runs
	 * goneViewGroup over every descendant; opening sets the arrows for the current scroll
	 * position.
	 */
	private OnClickListener onVisiableClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ObjectBeforeToNext objectBeforeToNext = (ObjectBeforeToNext) v
					.getTag();
			ImageView iv = (ImageView) objectBeforeToNext.rlexp
					.findViewById(R.id.ivExp);
			if (objectBeforeToNext.viewGroup.getVisibility() == View.VISIBLE) {
				objectBeforeToNext.viewGroup.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.jiagou_arrow3);
				objectBeforeToNext.rlLine.setVisibility(View.GONE);
				goneViewGroup(objectBeforeToNext, "");
			} else {
				objectBeforeToNext.viewGroup.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.jiagou_arrow);
				objectBeforeToNext.rlLine.setVisibility(View.VISIBLE);
				showLeftRight(objectBeforeToNext);
			}

		}
	};

	// 隐藏其余孩子的根节点
	private void goneViewGroup(ObjectBeforeToNext objectBeforeToNext,
			String indexCompany) {
		// Hides each child's row unless its index equals indexCompany, and hides every child's
		// line. It also sets this node's scroller run flag back to true, then repeats for each
		// child, passing the child's own index.
		if (objectBeforeToNext.childs_obt != null) {
			for (ObjectBeforeToNext temp_obt : objectBeforeToNext.childs_obt) {
				if (temp_obt == null) {
					continue;
				}
				if (!temp_obt.cur_ce.getIndexCompany().equals(indexCompany)) {
					if (temp_obt.viewGroup != null) {
						temp_obt.viewGroup.setVisibility(View.GONE);
						// 复位
						ControlHorizontalScrollView hs = (ControlHorizontalScrollView) objectBeforeToNext.viewGroup
								.findViewById(R.id.hs);
						if (!hs.run) {
							hs.run = true;
						}
					}
				}
				if (temp_obt.tvLine != null) {
					temp_obt.tvLine.setVisibility(View.GONE);
				}

				goneViewGroup(temp_obt, temp_obt.cur_ce.getIndexCompany());
			}
		}
	}

	/**
	 * Width of one tree row, 252dp, set in onCreate.
	 */
	private int widthSecond;

	/**
	 * Lays out one row of boxes 64dp apart. Up to four boxes are centred: the offset is half of
	 * widthSecond less n * 30 + (n - 1) * 2 dp, floored at 0. In dp, three boxes in a 252dp row
	 * start at 126 - 94 = 32, so they sit at 32, 96 and 160. Five or more start at 0 and scroll.
	 * The last box's horizontal connector is hidden.
	 */
	private void positonFloor(List<RelativeLayout> list) {
		int rememberSize = list.size();
		if (rememberSize > 0) {
			for (int i = 0; i < rememberSize; i++) {
				if (rememberSize <= 4) {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					int size = widthSecond
							/ 2
							- Utils.dpToPx(getResources(),
									(rememberSize * 30 + (rememberSize - 1) * 2));
					if (size < 0) {
						size = 0;
					}
					rl.leftMargin = Utils.dpToPx(getResources(), 64) * i + size;
					list.get(i).setLayoutParams(rl);
				} else {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					rl.leftMargin = Utils.dpToPx(getResources(), 64) * i;

					list.get(i).setLayoutParams(rl);
				}
			}

			list.get(rememberSize - 1).findViewById(R.id.tvHorizontal)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Lays out a child row under the tapped box at screen x coordinate. Up to four boxes start at
	 * coordinate less n * 30 + (n - 1) * 2 + 37 dp, floored at 0. They are pulled left when the
	 * group, n * 60 + (n - 1) * 4 dp wide, would pass widthSecond. In dp, two boxes tapped at 200
	 * start at 101; tapped at 240 they would end at 265, so they start at 252 - 124 = 128.
	 */
	private void positonFloor(RelativeLayout list, int coordinate) {
		RelativeLayout list_son = (RelativeLayout) list
				.findViewById(R.id.ontherViewGroup);

		int rememberSize = list_son.getChildCount();
		if (rememberSize > 0) {
			for (int i = 0; i < rememberSize; i++) {
				if (rememberSize <= 4) {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					int size = coordinate
							- Utils.dpToPx(getResources(),
									rememberSize * 30 + (rememberSize - 1) * 2
											+ 37);

					if (size < 0) {
						size = 0;
					}
					int AllSize = size
							+ Utils.dpToPx(getResources(),
									(rememberSize * 60 + (rememberSize - 1) * 4));
					if (AllSize > widthSecond) {
						size = widthSecond
								- Utils.dpToPx(getResources(),
										(rememberSize * 60 + (rememberSize - 1) * 4));
					}
					rl.leftMargin = Utils.dpToPx(getResources(), 64) * i + size;
					list_son.getChildAt(i).setLayoutParams(rl);

				} else {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rl.leftMargin = Utils.dpToPx(getResources(), 64) * i;
					list_son.getChildAt(i).setLayoutParams(rl);
				}
			}
			list_son.getChildAt(rememberSize - 1)
					.findViewById(R.id.tvHorizontal).setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles a deeper box's child row. Sibling rows are closed first, through goneViewGroup on
	 * the parent with this node's index. Opening freezes the parent row's scroller and lays the
	 * child row out under the tap. Closing lets the scroller run again and restores its arrows.
	 */
	private OnClickListener onHasMoreFloorClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ObjectBeforeToNext objectBeforeToNext = (ObjectBeforeToNext) v
					.getTag();
			goneViewGroup(objectBeforeToNext.parent_obt,
					objectBeforeToNext.cur_ce.getIndexCompany());
			// 控制当前节点
			if (objectBeforeToNext.viewGroup.getVisibility() == View.VISIBLE) {
				objectBeforeToNext.tvLine.setVisibility(View.GONE);
				objectBeforeToNext.viewGroup.setVisibility(View.GONE);
				stopHor(objectBeforeToNext.parent_obt, false);

			} else {
				stopHor(objectBeforeToNext.parent_obt, true);
				objectBeforeToNext.tvLine.setVisibility(View.VISIBLE);
				objectBeforeToNext.viewGroup.setVisibility(View.VISIBLE);
				showLeftRight(objectBeforeToNext);

				int[] location = new int[2];
				v.getLocationOnScreen(location);
				positonFloor(objectBeforeToNext.viewGroup, location[0]);
			}
		}
	};

	/**
	 * true hides both arrows and clears the scroller's run flag. false shows the arrows for the
	 * current position and sets the flag again.
	 */
	private void stopHor(ObjectBeforeToNext objectBeforeToNext, boolean stopRun) {
		if (objectBeforeToNext != null && objectBeforeToNext.viewGroup != null) {
			ControlHorizontalScrollView hor = (ControlHorizontalScrollView) objectBeforeToNext.viewGroup
					.findViewById(R.id.hs);
			ImageView ivLeft = (ImageView) objectBeforeToNext.viewGroup
					.findViewById(R.id.ivLeft);
			ImageView ivRigth = (ImageView) objectBeforeToNext.viewGroup
					.findViewById(R.id.ivRight);
			if (stopRun != false) {
				ivLeft.setVisibility(View.INVISIBLE);
				ivRigth.setVisibility(View.INVISIBLE);
				hor.run = false;
			} else {
				showLeftRight(objectBeforeToNext);
				hor.run = true;
			}
		}
	}

	/**
	 * Arrows show only with more than four boxes: only the right one at scroll 0, only the left
	 * one within 30dp of the end, and both in between.
	 */
	private void showLeftRight(ObjectBeforeToNext objectBeforeToNext) {
		RelativeLayout ontherViewGroup = (RelativeLayout) objectBeforeToNext.viewGroup
				.findViewById(R.id.ontherViewGroup);
		ImageView ivLeft = (ImageView) objectBeforeToNext.viewGroup
				.findViewById(R.id.ivLeft);
		ImageView ivRigth = (ImageView) objectBeforeToNext.viewGroup
				.findViewById(R.id.ivRight);
		ControlHorizontalScrollView hs = (ControlHorizontalScrollView) objectBeforeToNext.viewGroup
				.findViewById(R.id.hs);
		if (ontherViewGroup.getChildCount() > 4) {
			if (hs.getScrollX() == 0) {
				ivLeft.setVisibility(View.INVISIBLE);
				ivRigth.setVisibility(View.VISIBLE);
			} else if (hs.getScrollX() > ontherViewGroup.getWidth()
					- hs.getMeasuredWidth()
					- Utils.dpToPx(getResources(), 30)) {
				ivLeft.setVisibility(View.VISIBLE);
				ivRigth.setVisibility(View.INVISIBLE);
			} else {
				ivLeft.setVisibility(View.VISIBLE);
				ivRigth.setVisibility(View.VISIBLE);
			}
		} else {
			ivLeft.setVisibility(View.INVISIBLE);
			ivRigth.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Last scroll X seen by handler, shared by every tree scroller.
	 */
	private int lastX = 0;

	/**
	 * find the StockStructSubView
	 * 
	 * @param ssubView
	 * @param se
	 */
	private StockStructSubView findStockStructSubView(
			StockStructSubView ssubView, StructEntity se) {

		// Depth first: each child is checked, then its subtree, and the first node with the same
		// cid wins. It returns null when none matches.
		StockStructSubView findSubView = null;
		for (StockStructSubView tempSubView : ssubView.getSubViewArray()) {
			if (tempSubView.getCurStructEntity() != null
					&& tempSubView.getCurStructEntity().getCid()
							.equals(se.getCid())) {
				findSubView = tempSubView;
				break;
			}
			findSubView = findStockStructSubView(tempSubView, se);
			if (findSubView != null) {
				break;
			}
		}

		return findSubView;

	}

	/**
	 * Draws the chart recursively into rootView. With no parentView, it draws the root box, 900 by
	 * 90 px, centred with 40 px above, and records it in the rootSubView field. It then recurses
	 * with that box as the rootSubView parameter, which shadows the field. Otherwise it draws the
	 * links and boxes for parentEntity's sub entries below parentView's box.
	 */
	private void constructSubView(StockStructSubView parentView,
			StructEntity parentEntity,
			ArrayList<StockStructSubView> viewArray,
			RelativeLayout rootView,
			RelativeLayout rootSubView) {
		StructEntity se = null;
		if (parentView == null) {
			RelativeLayout root_rl = createRelativeLayout(
					0,
					parentEntity);
			RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
					BT_DEFAULT_WIDTH, BT_DEFAULT_HEIGHT);
			relLayoutParams.setMargins(0, 40, 0, 0);
			relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			rootView.addView(root_rl, relLayoutParams);
			StockStructSubView childView = new StockStructSubView(root_rl);
			this.rootSubView = childView;
			childView.setCurStructEntity(parentEntity);
			childView.setSubViewArray(new ArrayList<StockStructSubView>());
			if (viewArray != null) {
				childView.getSubViewArray().addAll(viewArray);
			}

			constructSubView(childView, parentEntity, childView.getSubViewArray(), rootView, root_rl);
		} else {
			StockStructSubView childView = new StockStructSubView();
			View verLineOne;
			View verLineTwo;
			View verLineThr;
			View horLineOne;
			TextView per_tv;
			if (parentEntity != null) {
				if (parentEntity.getSubStruct() != null
						&& parentEntity.getSubStruct().size() > 0) {
					// Two or more sub entries: a line down from the parent, then a 520 px bar and
					// a line down from each end of it. A percent sits above each end, and boxes
					// 380 px wide are aligned with the root box's left and right edges, for get(0)
					// and get(1).
					if (parentEntity.getSubStruct().size() > 1) {// 不止一个
						verLineOne = new View(context);
						verLineOne.setId(ViewIdGenerator
								.generateViewId());
						verLineOne.setBackgroundResource(R.color.lineblue);

						RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(
								2, VER_LINE_HEIGHT);
						lineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						lineLayoutParams.addRule(RelativeLayout.BELOW,
								parentView.getCurLayout().getId());
						rootView.addView(verLineOne, lineLayoutParams);

						horLineOne = new View(context);
						horLineOne.setId(ViewIdGenerator
								.generateViewId());
						horLineOne.setBackgroundResource(R.color.lineblue);

						RelativeLayout.LayoutParams horLayoutParams = new RelativeLayout.LayoutParams(
								HOR_LINE_WIDTH, 2);
						horLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						horLayoutParams.addRule(RelativeLayout.BELOW,
								verLineOne.getId());
						rootView.addView(horLineOne, horLayoutParams);

						verLineTwo = new View(context);
						verLineTwo.setId(ViewIdGenerator
								.generateViewId());
						verLineTwo.setBackgroundResource(R.color.lineblue);

						RelativeLayout.LayoutParams line2LayoutParams = new RelativeLayout.LayoutParams(
								2, VER_LINE_HEIGHT);
						line2LayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
								horLineOne.getId());
						line2LayoutParams.addRule(RelativeLayout.BELOW,
								horLineOne.getId());
						rootView.addView(verLineTwo, line2LayoutParams);

						verLineThr = new View(context);
						verLineThr.setId(ViewIdGenerator
								.generateViewId());
						verLineThr.setBackgroundResource(R.color.lineblue);

						RelativeLayout.LayoutParams line3LayoutParams = new RelativeLayout.LayoutParams(
								2, VER_LINE_HEIGHT);
						line3LayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
								horLineOne.getId());
						line3LayoutParams.addRule(RelativeLayout.BELOW,
								horLineOne.getId());
						rootView.addView(verLineThr, line3LayoutParams);

						StructEntity leftse = parentEntity.getSubStruct().get(0);
						TextView leftText = new TextView(context);

						leftText.setId(ViewIdGenerator
								.generateViewId());

						String strCapital;
						// Under "0000", the label sums the percents of the child's parents whose
						// cid has no "w": parents at 30 and 20.5, plus one "W" parent at 10, show
						// "50.50%". Elsewhere the child's own percent shows.
						if (parentEntity.getCid().equals("0000")) {
							float val = 0;
							for (int i = 0; i < leftse.getParentStruct()
									.size(); i++) {
								StructEntity tempse = leftse.getParentStruct()
										.get(i);
								if (tempse.getCid().toLowerCase().indexOf("w") == -1) {
									val += tempse.getPercent();
								}
							}

							strCapital = String.format("%.2f%%", val);

						} else {
							strCapital = String.format("%.2f%%", leftse.getPercent());
						}

						leftText.setText(strCapital);
						leftText.setTextColor(getResources().getColor(R.color.secondblue));
						leftText.setTextSize(12);

						RelativeLayout.LayoutParams leftTextLayoutParams = new RelativeLayout.LayoutParams(
								TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT);
						leftTextLayoutParams.addRule(RelativeLayout.ABOVE,
								horLineOne.getId());

						leftTextLayoutParams.addRule(
								RelativeLayout.ALIGN_LEFT,
								horLineOne.getId());
						leftTextLayoutParams.leftMargin = 55;

						leftTextLayoutParams.bottomMargin = 3;

						rootView.addView(leftText, leftTextLayoutParams);
						StructEntity rightse = parentEntity.getSubStruct().get(1);
						TextView leftText1 = new TextView(context);

						leftText1.setId(ViewIdGenerator
								.generateViewId());
						String str1Capital;
						if (parentEntity.getCid().equals("0000")) {
							float val = 0;
							for (int i = 0; i < rightse
									.getParentStruct().size(); i++) {
								StructEntity tempse = rightse
										.getParentStruct().get(i);
								if (tempse.getCid().toLowerCase().indexOf("w") == -1) {
									val += tempse.getPercent();
								}
							}

							str1Capital = String.format("%.2f%%", val);

						} else {
							str1Capital = String
									.format("%.2f%%", rightse.getPercent());
						}
						leftText1.setText(str1Capital);
						leftText1.setTextColor(getResources().getColor(R.color.secondblue));
						leftText1.setTextSize(12);

						RelativeLayout.LayoutParams rightTextLayoutParams = new RelativeLayout.LayoutParams(
								TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT);
						rightTextLayoutParams.addRule(
								RelativeLayout.ABOVE,
								horLineOne.getId());
						rightTextLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
								horLineOne.getId());
						rightTextLayoutParams.rightMargin = 55;

						rightTextLayoutParams.bottomMargin = 3;

						rootView.addView(leftText1, rightTextLayoutParams);

						RelativeLayout leftChild_rl = createRelativeLayout(
								1, leftse);
						leftChild_rl.setId(ViewIdGenerator
								.generateViewId());
						RelativeLayout.LayoutParams leftRLParams = new RelativeLayout.LayoutParams(
								SUB_BT_WIDTH, BT_DEFAULT_HEIGHT);
						leftRLParams.addRule(RelativeLayout.BELOW,
								verLineTwo.getId());
						leftRLParams.addRule(RelativeLayout.ALIGN_LEFT,
								rootSubView.getId());
						rootView.addView(leftChild_rl, leftRLParams);

						childView.setCurLayout(leftChild_rl);

						viewArray.add(childView);
						constructSubView(childView, leftse,
								childView.getSubViewArray(), rootView, rootSubView);

						RelativeLayout rightChild_rl = createRelativeLayout(
								1, rightse);
						rightChild_rl.setId(ViewIdGenerator
								.generateViewId());
						RelativeLayout.LayoutParams rightRLParams = new RelativeLayout.LayoutParams(
								SUB_BT_WIDTH, BT_DEFAULT_HEIGHT);
						rightRLParams.addRule(RelativeLayout.BELOW,
								verLineTwo.getId());
						rightRLParams.addRule(RelativeLayout.ALIGN_RIGHT,
								rootSubView.getId());
						rootView.addView(rightChild_rl, rightRLParams);

						childView = new StockStructSubView(rightChild_rl);
						viewArray.add(childView);
						constructSubView(childView, rightse,
								childView.getSubViewArray(), rootView, rootSubView);

					} else {
						se = parentEntity.getSubStruct()
								.get(0);
						childView.setCurStructEntity(se);
						// A company already drawn, found by cid from the root, is linked to
						// instead of being drawn twice.
						StockStructSubView tempChildStockView = findStockStructSubView(
								this.rootSubView, se);
						if (tempChildStockView == null) {

							verLineOne = new View(context);
							ViewIdGenerator.generateViewId();
							verLineOne.setId(ViewIdGenerator
									.generateViewId());
							verLineOne.setBackgroundResource(R.color.lineblue);

							RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(
									2, VER_LINE_HEIGHT);
							String strCapital;
							// Under "0000" the line is centred; elsewhere it starts 190 px in from
							// the parent box's left edge.
							if (parentEntity.getCid().equals("0000")) {
								lineLayoutParams
										.addRule(RelativeLayout.CENTER_HORIZONTAL,
												-1);

								float val = 0;
								for (int i = 0; i < se.getParentStruct().size(); i++) {
									StructEntity tempse = se
											.getParentStruct().get(i);
									if (tempse.getCid().toLowerCase()
											.indexOf("w") == -1) {
										val += tempse.getPercent();
									}
								}

								strCapital = String.format("%.2f%%", val);

							} else {
								lineLayoutParams
										.addRule(RelativeLayout.ALIGN_LEFT, parentView.getCurLayout().getId());
								lineLayoutParams.leftMargin = 190;
								strCapital = String
										.format("%.2f%%", se.getPercent());
							}

							lineLayoutParams.addRule(RelativeLayout.BELOW,
									parentView.getCurLayout().getId());
							rootView.addView(verLineOne,
									lineLayoutParams);
							per_tv = new TextView(context);
							per_tv.setText(strCapital);
							per_tv.setTextColor(getResources().getColor(R.color.secondblue));
							per_tv.setTextSize(12);
							per_tv.setId(ViewIdGenerator
									.generateViewId());
							RelativeLayout.LayoutParams perLayoutParams = new RelativeLayout.LayoutParams(
									TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT);
							perLayoutParams
									.addRule(
											RelativeLayout.RIGHT_OF,
											verLineOne.getId());
							perLayoutParams
									.addRule(
											RelativeLayout.ALIGN_TOP,
											verLineOne.getId());

							perLayoutParams.leftMargin = 3;
							perLayoutParams.topMargin = 12;

							rootView.addView(per_tv, perLayoutParams);

							RelativeLayout child_rl;
							RelativeLayout.LayoutParams relLayoutParams;
							// A company with its own sub entries gets a small box, centred under
							// "0000" or otherwise aligned left with its parent. A leaf gets a
							// large centred box.
							if (se.getSubStruct() != null
									&& se.getSubStruct().size() > 0) {
								child_rl = createRelativeLayout(1,
										se);
								relLayoutParams = new RelativeLayout.LayoutParams(
										SUB_BT_WIDTH, BT_DEFAULT_HEIGHT);
								if (parentEntity.getCid().equals("0000")) {
									relLayoutParams
											.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
								} else {
									relLayoutParams
											.addRule(
													RelativeLayout.ALIGN_LEFT,
													parentView
															.getCurLayout()
															.getId());
								}

							} else {
								relLayoutParams = new RelativeLayout.LayoutParams(
										BT_DEFAULT_WIDTH, BT_DEFAULT_HEIGHT);
								child_rl = createRelativeLayout(
										0, se);
								relLayoutParams
										.addRule(RelativeLayout.CENTER_HORIZONTAL,
												-1);
							}
							relLayoutParams.addRule(RelativeLayout.BELOW,
									verLineOne.getId());
							int vid2 = ViewIdGenerator
									.generateViewId();
							child_rl.setId(vid2);
							rootView.addView(child_rl, relLayoutParams);
							childView.setCurLayout(child_rl);
							viewArray.add(childView);
							constructSubView(
									childView,
									se,
									childView.getSubViewArray(), rootView, rootSubView);

						} else {
							// Reuses the box already drawn. Its existing layout params object is
							// retargeted to the 520 px bar, and a line runs from the parent's box
							// down to that bar. The box then gets new params, centred below a
							// second line, with its frame chosen by whether it has sub entries.
							childView = tempChildStockView;
							RelativeLayout curLayout = childView.getCurLayout();

							horLineOne = new View(context);
							horLineOne.setId(ViewIdGenerator
									.generateViewId());
							horLineOne.setBackgroundResource(R.color.lineblue);

							RelativeLayout.LayoutParams horLayoutParams = (RelativeLayout.LayoutParams) curLayout
									.getLayoutParams();
							horLayoutParams.width = HOR_LINE_WIDTH;
							horLayoutParams.height = 2;
							horLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
							rootView.addView(horLineOne,
									horLayoutParams);

							verLineOne = new View(context);
							verLineOne.setId(ViewIdGenerator
									.generateViewId());
							verLineOne.setBackgroundResource(R.color.lineblue);

							RelativeLayout.LayoutParams verOneParams = new RelativeLayout.LayoutParams(
									2, -2);
							verOneParams.addRule(RelativeLayout.ALIGN_RIGHT,
									horLineOne.getId());
							verOneParams.addRule(RelativeLayout.ABOVE,
									horLineOne.getId());
							verOneParams.addRule(RelativeLayout.BELOW,
									parentView.getCurLayout().getId());

							rootView.addView(verLineOne, verOneParams);

							per_tv = new TextView(context);

							String strCapital;
							if (parentEntity.getCid().equals("0000")) {
								float val = 0;
								for (int i = 0; i < se.getParentStruct().size(); i++) {
									StructEntity tempse = se
											.getParentStruct().get(i);
									if (tempse.getCid().toLowerCase()
											.indexOf("w") == -1) {
										val += tempse.getPercent();
									}
								}

								strCapital = String.format("%.2f%%", val);

							} else {
								strCapital = String
										.format("%.2f%%", se.getPercent());
							}

							per_tv.setText(strCapital);
							per_tv.setTextColor(getResources().getColor(R.color.secondblue));
							per_tv.setTextSize(12);
							per_tv.setId(ViewIdGenerator
									.generateViewId());

							RelativeLayout.LayoutParams perLayoutParams = new RelativeLayout.LayoutParams(
									TEXTVIEW_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
							perLayoutParams
									.addRule(
											RelativeLayout.RIGHT_OF,
											verLineOne.getId());
							perLayoutParams
									.addRule(
											RelativeLayout.ALIGN_TOP,
											verLineOne.getId());
							perLayoutParams
									.addRule(
											RelativeLayout.ALIGN_BOTTOM,
											verLineOne.getId());
							per_tv.setGravity(Gravity.CENTER_VERTICAL);
							perLayoutParams.leftMargin = 3;
							// verLineOne is not laid out yet, so getHeight() is 0 and the top
							// margin is (0 - 40) / 2 = -20 px. ALIGN_TOP, ALIGN_BOTTOM and
							// vertical centring place the text.
							perLayoutParams.topMargin = (verLineOne
									.getHeight() - TEXTVIEW_HEIGHT) / 2;
							rootView.addView(per_tv, perLayoutParams);

							verLineTwo = new View(context);
							verLineTwo.setId(ViewIdGenerator
									.generateViewId());
							verLineTwo.setBackgroundResource(R.color.lineblue);

							RelativeLayout.LayoutParams verTwoParams = new RelativeLayout.LayoutParams(
									2, VER_LINE_HEIGHT);
							verTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
							verTwoParams.addRule(RelativeLayout.BELOW,
									horLineOne.getId());
							rootView.addView(verLineTwo, verTwoParams);

							RelativeLayout.LayoutParams curLayoutParams;
							if (se.getSubStruct() != null
									&& se.getSubStruct().size() > 0) {
								curLayoutParams = new RelativeLayout.LayoutParams(SUB_BT_WIDTH, BT_DEFAULT_HEIGHT);

								childView.getCurLayout().setBackgroundResource(
										R.drawable.xiangqing_xiaokuang);

							} else {
								childView.getCurLayout().setBackgroundResource(
										R.drawable.xiangqing_dakuang);
								curLayoutParams = new RelativeLayout.LayoutParams(BT_DEFAULT_WIDTH, BT_DEFAULT_HEIGHT);
							}
							curLayoutParams.addRule(RelativeLayout.BELOW,
									verLineTwo.getId());
							curLayoutParams
									.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
							curLayout.setLayoutParams(curLayoutParams);

							// The reused node is also added under this parent and drawn onward
							// from here.
							viewArray.add(childView);
							constructSubView(
									childView,
									se,
									childView.getSubViewArray(), rootView, rootSubView);

						}
					}

				}
			}
		}
	}

	/**
	 * On release or cancel, a snap message with what 100 reaches handler after 200 ms. Returning
	 * false leaves the scrolling to the view.
	 */
	private OnTouchListener onHsTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				handler.sendMessageDelayed(
						handler.obtainMessage(100, v), 200);
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Recycles the equity image if it was loaded, then unregisters the screen; a failing removal
	 * is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		try {
			CApplication.listDetailActivity.remove(this);
		} catch (Exception e1) {

		}
	}

	/**
	 * Writes the picked year and month into dateAndTime; updateLabel then shows the year and
	 * reloads the lirun table.
	 */
	private OnDateSetListener dateSetListener = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			dateAndTime.set(Calendar.YEAR, year);

			dateAndTime.set(Calendar.MONTH, monthOfYear);
			updateLabel();
		}
	};

	/**
	 * Parses a year with sdf. If parsing fails, the calendar holds the current time.
	 */
	private Calendar strToCal(String str) {
		Date date = new Date();
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(date);
		return c;
	}

	/**
	 * The year shown is passed to lrAdapter, which reloads, and both lists go back to their top
	 * row.
	 */
	private void updateLabel() {
		Date d = dateAndTime.getTime();
		finance_year_tv.setText(sdf.format(d));// 更新当前时间
		if (lrAdapter != null) {
			lrAdapter.setYear(finance_year_tv.getText().toString());
			lrAdapter.initData();
			lrAdapter.notifyDataSetChanged();
		}
		yewu_listview.setSelection(0);
		lirun_fenbu_listview.setSelection(0);
	}

	private Bitmap bitmap;// 股权图
	private Anseylodar anseylodar;

	// 金融集团数据
	private int financeEventId = -9983762;
	private int financeLastX = 0;
	/**
	 * Snaps the finance scroller to a column once it stops. A message acts only when scroll X
	 * equals financeLastX from the previous one. Columns are (financeWidth - financeWidth / 5) / 2
	 * wide, with cut points starting at half a column. With 420 px columns the cuts are 210, 630
	 * and 1050, so X 500 snaps to 420. Reaching index childCount - 2 of the title row snaps to the
	 * end instead, and an X past every cut does not move.
	 */
	private Handler financeHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			View scroller = (View) msg.obj;
			int eventid = msg.what;
			if (eventid == financeEventId) {
				if (financeLastX == scroller.getScrollX()) {
					View childView = finance_info_scroll.getChildAt(0);
					int moveX = childView.getWidth() - finance_info_scroll.getWidth();

					int x = scroller.getScrollX();
					int scrollWidth = (financeWidth - financeWidth / 5) / 2;
					int jiedian = (financeWidth - financeWidth / 5) / 2 / 2;
					for (int i = 0; i < titleList.size(); i++) {
						if (x < jiedian) {
							if (i == finance_title_layout.getChildCount() - 2) {
								scroller.setScrollX(moveX);
							} else {
								scroller.setScrollX(scrollWidth * i);

							}
							// The right arrow hides within 15dp of the end.
							if ((moveX - Utils.dpToPx(getResources(), 15)) <= finance_info_scroll
									.getScrollX()) {
								finance_list_right_img.setVisibility(View.GONE);
							} else {
								finance_list_right_img.setVisibility(View.VISIBLE);
							}
							break;
						} else {
							jiedian += scrollWidth;
						}
					}
				} else {
					financeLastX = scroller.getScrollX();
					financeHandler.sendMessageDelayed(financeHandler.obtainMessage(financeEventId, scroller),
							200);
				}
			}
		}

	};

	private int lirunEventId = -9983762;
	private int lirunLastX = 0;
	/**
	 * Same snap for the lirun scroller, with columns financeWidth / 3 wide: 350 px when
	 * financeWidth is 1050, so the cuts are at 175, 525 and onward, over at most seven columns.
	 */
	private Handler lirunHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			View scroller = (View) msg.obj;
			int eventid = msg.what;
			if (eventid == lirunEventId) {
				if (lirunLastX == scroller.getScrollX()) {
					View childView = lirun_info_scroll.getChildAt(0);
					int moveX = childView.getWidth() - lirun_info_scroll.getWidth();

					int x = scroller.getScrollX();
					int scrollWidth = financeWidth / 3;
					int jiedian = financeWidth / 3 / 2;
					for (int i = 0; i < 7; i++) {
						if (x < jiedian) {
							if (i == lirun_title_layout.getChildCount() - 2) {
								scroller.setScrollX(moveX);
							} else {
								scroller.setScrollX(scrollWidth * i);

							}
							if ((moveX - Utils.dpToPx(getResources(), 15)) <= lirun_info_scroll
									.getScrollX()) {
								lirun_right_img.setVisibility(View.GONE);
							} else {
								lirun_right_img.setVisibility(View.VISIBLE);
							}
							break;
						} else {
							jiedian += scrollWidth;
						}
					}
				} else {
					lirunLastX = scroller.getScrollX();
					lirunHandler.sendMessageDelayed(lirunHandler.obtainMessage(lirunEventId, scroller),
							200);
				}
			}
		}

	};
	/**
	 * Attention flag values, compared with the entity's getIsAttention.
	 */
	public final String NOTFOLLOW = "0";// 未关注
	public final String FOLLOW = "1";// 关注
	private int lirunScrollTop = 0;
	/**
	 * Cache key; initData adds the company index to it, so each company keeps its own entry.
	 */
	private String JITUAN_DATA = "JITUAN_DATA";

	/**
	 * Pixel sizes of the ownership chart that constructSubView draws.
	 */
	private final int BT_DEFAULT_HEIGHT = 90;
	private final int BT_DEFAULT_WIDTH = 900;
	private final int VER_LINE_HEIGHT = 65;
	private final int SUB_BT_WIDTH = 380;
	private final int HOR_LINE_WIDTH = 520;
	private final int TEXTVIEW_WIDTH = 150;
	private final int TEXTVIEW_HEIGHT = 40;

	/**
	 * 获取第一次编码、财务
	 */
	private void getFirstBianMaCaiWu(String flag) {
		// Any flag other than "caiwu" shows the bianma guide. Each branch sets its flag to "1",
		// and a tap on the overlay hides it and drops its background.
		final TextView tv_bianma_caiwu = (TextView) findViewById(R.id.tv_bianma_caiwu);
		if ("caiwu".equals(flag)) {
			tv_bianma_caiwu.setVisibility(View.VISIBLE);
			tv_bianma_caiwu.setBackgroundResource(R.drawable.guide_caiwu);
			config.setFirst_caiwu("1");
			tv_bianma_caiwu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_bianma_caiwu.setVisibility(View.GONE);
					tv_bianma_caiwu.setBackground(null);
				}
			});
		} else {
			tv_bianma_caiwu.setVisibility(View.VISIBLE);
			tv_bianma_caiwu.setBackgroundResource(R.drawable.guide_bianma);
			config.setFirst_bianma("1");
			tv_bianma_caiwu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_bianma_caiwu.setVisibility(View.GONE);
					tv_bianma_caiwu.setBackground(null);
				}
			});
		}

	}

	// 第一个主界面
	private LinearLayout company_include;
	// 股权结构
	private LinearLayout capital_structure;
	// 子企业股权结构
	private RelativeLayout child_capital_structure;
	// 现金金融集团
	private View jituan_zongbu_include, finance_include, lirun_include;
	// 股权投资
	private RelativeLayout invest_holding, invest_holding_group;
	private ScrollView company_scr;

	private SysConfig config;

	/**
	 * Segment maps holding KEY, SEQ and VALUE, sorted by SEQ. dataExecute may add a "continue"
	 * mark that hides a column title.
	 */
	public List<HashMap<String, String>> segmentList;

	// 金融集团数据
	private String[] gainNames = { "insuranceAll", "ciOperation",
			"lifeOperation", "bankOperationAll", "bankOperation",
			"investOperation", "paperOperation", "affianceOperation",
			"otherOperation", "gainAll", "gainDormantpartner", };

	/**
	 * Ascending numeric SEQ; a missing or non-numeric SEQ makes the comparison return -1.
	 */
	private final Comparator<HashMap<String, String>> SORT_BY_SEQ = new Comparator<HashMap<String, String>>() {
		@Override
		public int compare(HashMap<String, String> fi1, HashMap<String, String> fi2) {
			int compareTo = -1;
			try {
				Integer f1, f2;
				f1 = Integer.parseInt(fi1.get("SEQ"));
				f2 = Integer.parseInt(fi2.get("SEQ"));
				compareTo = f1.compareTo(f2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return compareTo;
		}
	};
	/**
	 * Descending by YEAR text, comparing fi2 against fi1.
	 */
	private final Comparator<HashMap<String, String>> SORT_BY_DATE = new Comparator<HashMap<String, String>>() {
		@Override
		public int compare(HashMap<String, String> fi1,
				HashMap<String, String> fi2) {
			int compareTo = -1;
			try {
				compareTo = fi2.get("YEAR").compareTo(fi1.get("YEAR"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return compareTo;
		}
	};

}
