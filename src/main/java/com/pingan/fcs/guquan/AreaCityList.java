/*
 * Lets the user pick a city from a grouped, scrollable list or by typing a search, then either
 * returns the choice to the caller or opens CompanyListActivity with it. onCreate runs initView,
 * initListener and initData in that order: views and the overlay window come first, then
 * listeners, then data from the SQLite city table, the SharedPreferences history and DataUtil's
 * hot cities. fillInArray builds mCityModels and the row lists letterCharList and
 * letterPositionList, which the adapter, the scroll listener and the letter bar all read. Typing
 * swaps the grouped list for a result list backed by the shared resultData list. Choosing a city
 * updates the comma-terminated history stored under "historycities" in the "config" preferences.
 */
package com.pingan.fcs.guquan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.DBManager;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.common.MyAreaLetterList;
import com.pingan.fcs.common.MyAreaLetterList.OnTouchingAreaLetterChangedListener;
import com.pingan.fcs.entity.CityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 股权城市列表
 */
public class AreaCityList extends BaseActivity implements
		OnTouchingAreaLetterChangedListener {

	private ListView mainList;
	private MyAreaLetterList letterListView;
	private TextView groupTitleTv;
	private TextView overlay; // 对话框首字母textview
	private MyAreaAdapter adapter;// 自定义的适配器
	private EditText searchEt;
	private CityResultAdapter resultAdapter;
	private ListView cityResultList;
	/**
	 * Row index of the last header row seen at the top of mainList; onScroll uses it to find the
	 * group above when scrolling upward.
	 */
	private int lastFirstVisibleItem;
	/**
	 * Group titles in display order. Values in letterCharList are indexes into this array, and a
	 * model joins group i when title[i] contains its nameSort, e.g. "热门城市" contains "热门" and "B"
	 * contains "B".
	 */
	private String[] title = { "全国", "历史城市", "热门城市", "A", "B", "C", "D", "E",
			"F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T",
			"W", "X", "Y", "Z" };
	private String[] hotcities;
	/**
	 * One entry per row of mainList: the title index on a group's first row, -1 on every other
	 * row.
	 */
	private List<Integer> letterCharList; // 存放索引
	/**
	 * Row where each non-empty group starts, in group order; entry k is the k-th group that has
	 * cities, not title[k].
	 */
	private List<Integer> letterPositionList; // 存放索引索引的起始位置
	private List<CityModel> mCityModels;
	private WindowManager mWindowManager;
	private Handler handler = new Handler();
	private OverlayThread overlayThread = new OverlayThread();
	/**
	 * Filled by the MyAreaAdapter constructor. Keys are nameSort values such as "热门" or "A", and a
	 * later run of the same nameSort replaces the earlier row.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Same length as mCityModels; only the first row of each nameSort run is set, the rest stay
	 * null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private SQLiteDatabase database;
	private List<CityModel> resultData;
	/**
	 * Written by onTextChanged and read by afterTextChanged; null until the first edit.
	 */
	private CharSequence temp = null;
	private String type = "";
	private String subType = "";
	/**
	 * Chosen cities, each followed by a comma, oldest first, e.g. "北京,上海,".
	 */
	private String historyCities = "";
	/**
	 * Split of historyCities taken once at load; its length decides trimming and reordering on
	 * click and is not refreshed afterward.
	 */
	private String[] historyCityArr;
	/**
	 * Per-title lists of city names built by fillInArray, index-aligned with title; titles without
	 * cities still get an empty list.
	 */
	private List<List<String>> ary = new ArrayList<List<String>>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_city_list);
		initView();
		initListener();
		initData();
	}

	@Override
	public String getLocalClassName() {
		return "股权城市列表";
	}

	/**
	 * Jumps to the start of the position-th non-empty group, so position counts only groups that
	 * have rows.
	 */
	public void onTouchingLetterChanged(int position) {
		mainList.setSelection(letterPositionList.get(position));
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Strings with no rows are ignored, so the list and overlay stay as they are.
		if (alphaIndexer.get(s) != null) {
			int position = alphaIndexer.get(s);
			mainList.setSelection(position);
			// sections is indexed by row and position is a run's first row, so this shows that
			// run's nameSort.
			overlay.setText(sections[position]);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide before reposting restarts the 1.5-second timer on each
			// touch, so the overlay stays up while the finger moves.
			handler.removeCallbacks(overlayThread);
			// 延迟隐藏首字母提示框
			handler.postDelayed(overlayThread, 1500);
		}
	}

	@Override
	public void initView() {
		// Views are looked up here so initListener and initData, which run afterward, can use
		// them; initOverlay adds the floating letter window that onDestroy removes.
		super.initView();
		mainList = (ListView) findViewById(R.id.city_list);
		letterListView = (MyAreaLetterList) findViewById(R.id.cityLetterListView);
		groupTitleTv = (TextView) findViewById(R.id.main_tv01);
		searchEt = (EditText) findViewById(R.id.city_name_et);
		cityResultList = (ListView) findViewById(R.id.result_list);
		initOverlay();
	}

	@Override
	public void initListener() {
		super.initListener();
		letterListView.setOnTouchingAreaLetterChangedListener(this);
		// Closes the screen without setting a result.
		button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AreaCityList.this.finish();
			}
		});
		/** EditText焦点改变监听事件 **/
		searchEt.clearFocus();
		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText edittext = (EditText) v;
				if (hasFocus == false) {
					edittext.setHint(edittext.getTag().toString());
				} else {
					String str = edittext.getHint().toString();
					edittext.setTag(str);
					edittext.setHint("");
				}

			}
		});

		// onTextChanged keeps the text in temp and afterTextChanged acts on it, swapping between
		// the result list and the grouped list.
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp != null) {
					String s_result = temp.toString();
					// Text that is only whitespace counts as empty and brings back the grouped
					// list.
					if (s_result.trim().length() > 0) {
						cityResultList.setVisibility(View.VISIBLE);
						mainList.setVisibility(View.GONE);
						letterListView.setVisibility(View.GONE);
						groupTitleTv.setVisibility(View.GONE);
						// resultData is the very list CityResultAdapter holds, so it is cleared
						// and refilled in place rather than replaced.
						if (resultData.size() > 0) {
							resultData.clear();
						}
						// result turns true if any character is not an ASCII letter. E.g. "bj"
						// runs the spelling/short-name prefix query, while " bj" or "bei jing"
						// fails here and also fails the Chinese check, leaving no results.
						boolean result = false;
						for (int i = 0; i < s_result.length(); i++) {
							String str = s_result.substring(i, i + 1);
							Pattern p = Pattern.compile("[a-zA-Z]");
							Matcher m = p.matcher(str);
							if (!m.matches()) {
								result = true;
							}
						}
						/** 如果输入的关键字全是字母则按照拼音或简称查询城市 **/
						if (!result) {
							resultData.addAll(getCityNamesByKeyWordAlpha(s_result));
						}

						// Same test for the CJK ideograph range. A non-empty string can't pass
						// both tests, so at most one query runs, and mixed input such as "北j"
						// matches neither.
						result = false;
						for (int i = 0; i < s_result.length(); i++) {
							String str = s_result.substring(i, i + 1);
							Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
							Matcher m = p.matcher(str);
							if (!m.matches()) {
								result = true;
							}
						}
						/** 如果输入的关键字是全是汉字则按照关键字查询城市 **/
						if (!result) {
							resultData.addAll(getCityNamesByKeyWord(s_result));
						}
						resultAdapter.notifyDataSetChanged();
					} else {
						mainList.setVisibility(View.VISIBLE);
						cityResultList.setVisibility(View.GONE);
						letterListView.setVisibility(View.VISIBLE);
						groupTitleTv.setVisibility(View.VISIBLE);
						if (resultData.size() > 0) {
							resultData.clear();
						}
					}
				}
			}
		});

		cityResultList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a click arriving while no results are held.
				if(resultData == null || resultData.size() < 1){
					return ;
				}
				CityModel model = resultData.get(position);
				String cityName = model.getCityName();
				if(!TextUtils.isEmpty(cityName)){
					// Wrapping both sides in commas makes this an exact-name test: ",上海," is found
					// in ",北京,上海," but not in ",上海市,".
					if (!("," + historyCities).contains("," + cityName + ",")){
						// With three or more names at load the oldest is dropped first, capping
						// history at three: "A,B,C," split with limit 2 gives "A" and "B,C,", and
						// adding D yields "B,C,D,".
						if(historyCityArr != null && historyCityArr.length > 2){
							String[] temp = historyCities.split(",", 2);
							if(temp != null && temp.length > 1){
		    					historyCities = temp[1];
		    				}
						}
						historyCities += cityName + ",";
						getSharedPreferences("config", MODE_PRIVATE).edit().putString("historycities", historyCities).commit();
					} else {
						// A name already present moves to the end, the newest spot: ",A,B,C," with
						// ",A," replaced by "," and the leading comma cut gives "B,C,", then
						// "B,C,A,". With a single stored name there is nothing to move.
						if(historyCityArr != null && historyCityArr.length > 1){
							historyCities = ("," + historyCities).replace("," + cityName + ",", ",").substring(1);
							historyCities += cityName + ",";
							getSharedPreferences("config", MODE_PRIVATE).edit().putString("historycities", historyCities).commit();
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("subtype", cityName);
				// When both incoming extras are non-empty the choice is forwarded to
				// CompanyListActivity; otherwise it goes back to the caller as RESULT_OK with the
				// city under "subtype".
				if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)){
					intent.setClass(AreaCityList.this, CompanyListActivity.class);
					startActivity(intent);
					finish();
				} else {
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mainList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mCityModels == null || mCityModels.size() < 1){
				return ;
				}
				// position indexes mCityModels directly, which holds one model per row, header
				// rows included.
				CityModel model = mCityModels.get(position);
				String cityName = model.getCityName();
				if(!TextUtils.isEmpty(cityName)){
					// "暂无" is the placeholder row for empty history or a missing hot city, so
					// clicking it does nothing.
					if(cityName.equals("暂无")){
						return;
					}
					if (!("," + historyCities).contains("," + cityName + ",")){
						// "全国" is never stored in history and is passed on as "全部".
						if(!cityName.equals("全国") && !cityName.equals("暂无")){
							if(historyCityArr != null && historyCityArr.length > 2){
								String[] temp = historyCities.split(",", 2);
								if(temp != null && temp.length > 1){
			    					historyCities = temp[1];
			    				}
							}
							historyCities += cityName + ",";
							getSharedPreferences("config", MODE_PRIVATE).edit().putString("historycities", historyCities).commit();
						}else{
							if(cityName.equals("全国")){
								cityName = "全部";
							}
						}
					} else {
						if(historyCityArr != null && historyCityArr.length > 1){
							historyCities = ("," + historyCities).replace("," + cityName + ",", ",").substring(1);
							historyCities += cityName + ",";
							getSharedPreferences("config", MODE_PRIVATE).edit().putString("historycities", historyCities).commit();
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("subtype", cityName);
				if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)){
					intent.setClass(AreaCityList.this, CompanyListActivity.class);
					startActivity(intent);
					finish();
				} else {
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

	}

	@Override
	public void initData() {
		super.initData();
		// These title-bar views come from BaseActivity and are null-checked before hiding.
		if (button_middle != null) {
			button_middle.setVisibility(View.GONE);
		}
		if (button_right != null) {
			button_right.setVisibility(View.GONE);
		}
		if (newMsgIv != null) {
			newMsgIv.setVisibility(View.GONE);
		}
		// Either extra may be absent, leaving type or subType null; later code tests them with
		// TextUtils.isEmpty, which treats null as empty.
		if(getIntent() != null){
			type = getIntent().getStringExtra("type");
			subType = getIntent().getStringExtra("subtype");
		}
		/** 初始化数据/加载数据 **/
		letterCharList = new ArrayList<Integer>();
		letterPositionList = new ArrayList<Integer>();
		mCityModels = new ArrayList<CityModel>();
		// Opens the city database; getCityNames and both search queries read the guquan_city table
		// through this handle, and onDestroy closes it.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "china_city_name.db", null);
		// Must run before the adapter is built, since MyAreaAdapter's constructor indexes
		// mCityModels into alphaIndexer and sections.
		fillInArray();
		adapter = new MyAreaAdapter(this, letterCharList, title, mCityModels);
		mainList.setAdapter(adapter);
		// Created once and handed to CityResultAdapter; afterwards only its contents change.
		if (resultData == null) {
			resultData = new ArrayList<CityModel>();
		} else {
			resultData.clear();
		}
		if (resultAdapter == null) {
			resultAdapter = new CityResultAdapter(this, resultData);
		}
		cityResultList.setAdapter(resultAdapter);
		mainList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// On a header row, the bar shows that row's title. When scrolling upward onto a
				// non-header row, it shows the title of the group before the last header seen,
				// because that header has moved below the top; groups without cities are skipped.
				if (letterCharList.get(firstVisibleItem) >= 0) {
					groupTitleTv.setText(title[letterCharList.get(firstVisibleItem)]);
					lastFirstVisibleItem = firstVisibleItem;
				} else {
					// Example: groups start at rows 0, 1 and 4; scrolling up from header row 4
					// onto row 3, indexOf(4) is 2, entry 1 is row 1, and that row's title is
					// shown.
					if (lastFirstVisibleItem > firstVisibleItem) {
						groupTitleTv.setText(title[letterCharList.get(letterPositionList.get(
								letterPositionList.indexOf(lastFirstVisibleItem) - 1))]);
					}
				}
			}
		});
	}

	private void getHotCities() {
		// A null first entry is later shown as the "暂无" placeholder.
		hotcities = DataUtil.searchHotCities(this);
	}

	/** 从sqlite数据库中获取城市列表(关键字查询适应) **/
	private ArrayList<CityModel> getCityNamesByKeyWord(String keyWord) {
		ArrayList<CityModel> temp_cityNames = new ArrayList<CityModel>();
		Cursor cursor = null;
		if (database != null && database.isOpen()) {
			String sql = "SELECT * FROM guquan_city WHERE CITYNAME like ? ORDER BY SPELLING";
			cursor = database.rawQuery(sql, new String[] { "%" + keyWord + "%" });
		}
		// Each row is copied into a CityModel; nameSort keeps only NAMESORT's first character,
		// which is what places the city under a letter title.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i); // 注意：此处更新cursor对象
			CityModel tmpCity = new CityModel();
			tmpCity.setCityName(cursor.getString(cursor
					.getColumnIndex("CITYNAME")));
			tmpCity.setNameSort(cursor.getString(
					cursor.getColumnIndex("NAMESORT")).substring(0, 1));
			tmpCity.setCityShortName(cursor.getString(cursor
					.getColumnIndex("SHORTNAME")));
			tmpCity.setCitySpelling(cursor.getString(cursor
					.getColumnIndex("SPELLING")));
			temp_cityNames.add(tmpCity);
		}
		/** 记得关闭游标 **/
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return temp_cityNames;
	}

	/** 从sqlite数据库中获取城市列表(拼音简称关键字查询适应) **/
	private ArrayList<CityModel> getCityNamesByKeyWordAlpha(String keyWord) {
		ArrayList<CityModel> temp_cityNames = new ArrayList<CityModel>();
		Cursor cursor = null;
		if (database != null && database.isOpen()) {
			String sql = "SELECT * FROM guquan_city WHERE SPELLING like ? OR SHORTNAME like ? ORDER BY SPELLING";
			cursor = database.rawQuery(sql, new String[] { keyWord + "%",
					keyWord + "%" });
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i); // 注意：此处更新cursor对象
			CityModel tmpCity = new CityModel();
			tmpCity.setCityName(cursor.getString(cursor
					.getColumnIndex("CITYNAME")));
			tmpCity.setNameSort(cursor.getString(
					cursor.getColumnIndex("NAMESORT")).substring(
					0, 1));
			tmpCity.setCityShortName(cursor.getString(cursor
					.getColumnIndex("SHORTNAME")));
			tmpCity.setCitySpelling(cursor.getString(cursor
					.getColumnIndex("SPELLING")));
			temp_cityNames.add(tmpCity);
		}
		/** 记得关闭游标 **/
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return temp_cityNames;
	}

	/** 从sqlite数据库中获取城市列表 **/
	private List<CityModel> getCityNames() {
		// Reads every city sorted by SPELLING; fillInArray appends these after the fixed groups,
		// so the letter sections follow this order.
		ArrayList<CityModel> temp_cityNames = new ArrayList<CityModel>();
		Cursor cursor = null;
		if (database != null && database.isOpen()) {
			String sql = "SELECT * FROM guquan_city ORDER BY SPELLING";
			cursor = database.rawQuery(sql, null);
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i); // 注意：此处更新cursor对象
			CityModel tmpCity = new CityModel();
			tmpCity.setCityName(cursor.getString(cursor.getColumnIndex("CITYNAME")));
			tmpCity.setNameSort(cursor.getString(
					cursor.getColumnIndex("NAMESORT")).substring(0, 1));
			tmpCity.setCityShortName(cursor.getString(cursor.getColumnIndex("SHORTNAME")));
			tmpCity.setCitySpelling(cursor.getString(cursor.getColumnIndex("SPELLING")));
			temp_cityNames.add(tmpCity);
		}
		/** 记得关闭游标 **/
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return temp_cityNames;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in initData and detaches the overlay window added in
		// initOverlay, which stays attached to the window manager until removed.
		if (database != null && database.isOpen()) {
			database.close();
		}
		mWindowManager.removeView(overlay);
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		// The letter popup is its own application window, not focusable or touchable so touches
		// reach the list beneath; it starts invisible and onTouchingLetterChanged reveals it.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(overlay, lp);
	}

	// 填充索引数组,存放字母和数字
	private void fillInArray() {
		// Builds mCityModels in display order: "全国", history, hot cities, then database cities. It
		// then groups names by title into ary and converts group sizes into the row lists.
		CityModel allCity = new CityModel();
		allCity.setCityName("全国");
		allCity.setNameSort("全国");
		mCityModels.add(allCity);
		this.getHistoryCities();
		this.getHotCities();
		// A null first hot city becomes the "暂无" placeholder so the hot group still has a row.
		if(hotcities != null && hotcities.length > 0){
			for (int i = 0; i < hotcities.length; i++) {
				CityModel hotcity = new CityModel();
				if(i == 0 && hotcities[i]==null){
					hotcities[i] = "暂无";
				}
				hotcity.setCityName(hotcities[i]);
				hotcity.setNameSort("热门");
				mCityModels.add(hotcity);
			}
		}
		List<CityModel> cities = getCityNames();
		mCityModels.addAll(cities);
		// The adapter and scroll listener treat ary's rows as lined up with mCityModels, which
		// holds when models already appear in title order and each nameSort matches one title.
		for (int i = 0; i < title.length; i++) {
			List<String> a = new ArrayList<String>();
			for (int j = 0; j < mCityModels.size(); j++) {
				CityModel model = mCityModels.get(j);
				String nameSort = model.getNameSort();
				String cityName = model.getCityName();
				// Models lacking a name or nameSort join no group and so get no letterCharList
				// entry.
				if(!TextUtils.isEmpty(nameSort) && !TextUtils.isEmpty(cityName)){
					// contains rather than equals lets the short keys "历史" and "热门" match the
					// longer titles.
					if (title[i].contains(nameSort)) {
						a.add(cityName);
					}
				}
			}
			if (a != null) {
				ary.add(a);
			}
		}

		// Walks ary group by group, one letterCharList entry per name; the initial 0 stands for
		// the "全国" row, which the first branch skips. Example: group sizes 1, 2, 0, 3 give
		// letterCharList 0, 1, -1, 3, -1, -1 and letterPositionList 0, 1, 3.
		int m = 0;
		int n = 0;
		// 将首字母在letterCharList里面定位(分类)
		letterCharList.add(m);
		for (int i = 0; i < ary.size(); i++) {
			for (int j = 0; j < ary.get(i).size(); j++) {

				if (i == 0 && j == 0) {
					m++;
					letterPositionList.add(n);
				} else {

					if (j == 0) {
						letterCharList.add(i); // the title's index: groups without cities are skipped
						letterPositionList.add(n);
						m++;
					} else
						letterCharList.add(-1);
				}
				n++;
			}
		}
	}
	
	/**
	 * Adds stored history newest first under "历史"; String.split drops trailing empties, so "A,B,"
	 * gives A and B, shown as B then A. No stored value leaves historyCityArr null, and a value of
	 * only commas splits to an empty array; either way one "暂无" row is added.
	 */
	private void getHistoryCities(){
		historyCities = getSharedPreferences("config", MODE_PRIVATE).getString("historycities", "");
		if(historyCities != null && historyCities.trim().length() > 0){
			historyCityArr = historyCities.split(",");
		}
		if(historyCityArr != null){
			if(historyCityArr.length > 0){
				for (int i = historyCityArr.length; i >0; i--) {
					CityModel historyCity = new CityModel();
					historyCity.setCityName(historyCityArr[i-1]);
					historyCity.setNameSort("历史");
					mCityModels.add(historyCity);
				}
			} else {
				CityModel historyCity = new CityModel();
				historyCity.setCityName("暂无");
				historyCity.setNameSort("历史");
				mCityModels.add(historyCity);
			}
		} else {
			CityModel historyCity = new CityModel();
			historyCity.setCityName("暂无");
			historyCity.setNameSort("历史");
			mCityModels.add(historyCity);
		}
	}

	/**
	 * Posted on the main-thread handler to hide the letter overlay; it runs there rather than on a
	 * thread of its own.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	// 自己写的一个自定义适配器用来帮助显示
	class MyAreaAdapter extends BaseAdapter {

		private Context context;
		private List<Integer> letterCharList;
		private String[] title;
		private List<CityModel> mCityModels;
		private LayoutInflater mLayoutInflater;

		/**
		 * Besides keeping the shared lists, this fills the activity's alphaIndexer and sections by
		 * scanning for runs of equal nameSort: a row whose nameSort differs from the one before
		 * starts a run. Rows added later are not indexed.
		 */
		public MyAreaAdapter(Context context, List<Integer> letterCharList,
				String[] title, List<CityModel> cityModels) {
			this.context = context;
			this.letterCharList = letterCharList;
			this.title = title;
			mCityModels = cityModels;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[mCityModels.size()];

			for (int i = 0; i < mCityModels.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = mCityModels.get(i).getNameSort();
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? mCityModels.get(i - 1).getNameSort() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = mCityModels.get(i).getNameSort();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return mCityModels.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The inflater is fetched on first use and recycled row views are reused.
			if (mLayoutInflater == null) {
				mLayoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.area_list_item,
						null, false);
			}

			TextView headerTv = (TextView) convertView
					.findViewById(R.id.mainlist_item_tv01);
			// Visibility is set in both branches because convertView may be a recycled row that
			// had the other state.
			if (letterCharList.get(position) >= 0) {
				headerTv.setVisibility(View.VISIBLE);
				headerTv.setText(title[letterCharList.get(position)]);
			} else {
				headerTv.setVisibility(View.GONE);
			}
			TextView cityNameTv = (TextView) convertView
					.findViewById(R.id.mainlist_item_tv02);
			cityNameTv.setText(mCityModels.get(position).getCityName());
			cityNameTv.setTextColor(Color.BLACK);

			return convertView;
		}
	}

	/**
	 * Shows search matches; list is the same object as resultData, so in-place edits appear after
	 * notifyDataSetChanged.
	 */
	private class CityResultAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<CityModel> list;

		public CityResultAdapter(Context context, List<CityModel> models) {
			inflater = LayoutInflater.from(context);
			list = models;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityModel model = list.get(position);
			ViewHolder holder;
			// A ViewHolder kept in the view's tag saves the findViewById lookup when a row is
			// recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_result_item, null);
				holder = new ViewHolder();
				holder.cityNameTv = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!TextUtils.isEmpty(model.getCityName())) {
				holder.cityNameTv.setText(model.getCityName());
			}
			return convertView;
		}

		class ViewHolder {
			TextView cityNameTv;
		}
	}
	
	@Override
	protected void onResume() {
		// Each resume clears BaseActivity's run flag and hides the new-message icon, which keeps
		// its layout space because it is INVISIBLE rather than GONE.
		super.onResume();
		run = false;
		newMsgIv.setVisibility(View.INVISIBLE);
	}
	

}
