/*
 * Shows a city picker and returns the user's choice to the activity that launched it. getCityNames
 * builds the source list from four fixed entries, followed by rows from a SQLite city table or,
 * when the launching bundle has "fromWeatherDetail" set to "1", by the application's weather city
 * list. MyCityAdapter shows that list behind a leading current-city row, groups it by NameSort,
 * and fills alphaIndexer and sections so the letter strip can jump to a group. Text typed in the
 * search box hides the grouped list and fills resultData, which CityResultAdapter shows. Tapping a
 * row in either list puts cityName, and usually cityId, into the launching intent's extras, calls
 * setResult and finishes; onDestroy closes the database and removes the overlay window.
 */
package com.pingan.fcs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.DBManager;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.common.MyLetterListView;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.CityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 城市列表
 */
public class CityList extends BaseActivity {
	private ListView mCityLit;
	private MyLetterListView letterListView; // A-Z listview
	/**
	 * The map created in onCreate is replaced by the MyCityAdapter constructor, so it always
	 * matches the list the current adapter shows.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private Handler handler;
	private OverlayThread overlayThread; // 隐藏首字母对话框
	/**
	 * Sized to the list length and indexed by list position; only the first position of each
	 * NameSort group holds a value, and the other slots stay null.
	 */
	private String[] sections; // 存放存在的汉语拼音首字母
	private MyCityAdapter adapter;
	private TextView overlay; // 对话框首字母textview
	private WindowManager mWindowManager; // 对话框管理器
	private List<CityModel> mCityNames;

	private SharedPreferences configSpf;// SPF
	/**
	 * Read from the "currentcity" preference; when it is empty, row 0 of the grouped list is
	 * hidden.
	 */
	private String currentCity = "";
	private String currentCityId = "";

	/**
	 * The saved weather city; in weather mode it decides which row is highlighted.
	 */
	private String weatherCity = "";
	private EditText searchEt;
	private ListView cityResultList;
	private SQLiteDatabase database;
	/**
	 * Holds the latest text from onTextChanged so that afterTextChanged can run the search on it.
	 */
	private CharSequence temp = null;// 监听前的文本
	/**
	 * Set only in the weather branch of getCityNames; it picks the source for both searches and
	 * decides whether a result click looks up a cityId.
	 */
	private boolean fromWeather = false; // 是否来自天气
	/**
	 * The same list instance is handed to CityResultAdapter, so clear, addAll and
	 * notifyDataSetChanged are enough to update the results shown.
	 */
	private List<CityModel> resultData;
	private CityResultAdapter resultAdapter;
	private LinearLayout switchLL;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		mCityLit = (ListView) findViewById(R.id.city_list);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		searchEt = (EditText) findViewById(R.id.city_name_et);
		switchLL = (LinearLayout) findViewById(R.id.switch_ll);
		cityResultList = (ListView) findViewById(R.id.result_list);

		Button backBtn = (Button) findViewById(R.id.title_Left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These preference values feed MyCityAdapter's first row and highlight rules, and the
		// cityId returned when row 0 is tapped.
		configSpf = getSharedPreferences("config", Context.MODE_PRIVATE);
		currentCity = configSpf.getString("currentcity", "");
		weatherCity = configSpf.getString("weathercity", "");
		currentCityId = configSpf.getString("currentcityid", "");// 获取城市ID

		// The database has to be open before getCityNames runs, because that method and both
		// search methods query it directly.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "china_city_name.db", null);

		// 从数据库获取城市数据
		mCityNames = getCityNames();
		// 设定触摸按键监听
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// The adapter built by setAdapter replaces this map.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay must exist before any letter touch, because LetterListViewListener writes
		// its text and visibility.
		initOverlay(); // 初始化对话框
		setAdapter(mCityNames);// 设置adapter
		mCityLit.setOnItemClickListener(new CityListOnItemClick());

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
			public void afterTextChanged(Editable editable) {
				// 查询城市，将相关项设置给结果List并刷新结果列表
				if (temp != null) {
					// Non-blank text swaps the grouped list and letter strip for the results list,
					// then refills resultData from the query that matches the kind of text typed.
					String result = temp.toString();

					// 如果不为空
					if (result.trim().length() > 0) {
						cityResultList.setVisibility(View.VISIBLE);// 显示结果列表
						mCityLit.setVisibility(View.GONE);
						switchLL.setVisibility(View.GONE);
						letterListView.setVisibility(View.GONE);

						// Old results are cleared first so the list reflects only the current
						// text.
						if (resultData.size() > 0) {
							resultData.clear();
						}
						// 检查输入是否全为字母
						Pattern pattern = Pattern.compile("[a-zA-Z]");
						// flag turns true when any single character is not an ASCII letter, so
						// "bj" runs the spelling/short-name search while "b1" skips it.
						String a = "";
						boolean flag = false;
						for (int i = 0; i < result.length(); i++) {
							a = result.substring(i, i + 1);
							Matcher matcher = pattern.matcher(a);
							if (!matcher.matches()) {
								flag = true;
							}
						}
						if (!flag) {
							resultData.addAll(getCityNamesByKeyWordAlpha(result));
						}

						// 检查中文
						pattern = Pattern.compile("[\u4e00-\u9fa5]");
						// The same per-character check against the CJK range: an all-Chinese input
						// runs the name search. Text that is all letters cannot also be all CJK,
						// so at most one search adds results, and mixed text yields an empty list.
						a = "";
						flag = false;
						for (int i = 0; i < result.length(); i++) {
							a = result.substring(i, i + 1);
							Matcher matcher = pattern.matcher(a);
							if (!matcher.matches()) {
								flag = true;
							}
						}
						if (!flag) {
							resultData.addAll(getCityNamesByKeyWord(result));
						}

						// 更新列表，通知adapter刷新
						resultAdapter.notifyDataSetChanged();
					} else {
						// Blank or whitespace-only text restores the grouped list and letter strip
						// and empties the results.
						letterListView.setVisibility(View.VISIBLE);
						cityResultList.setVisibility(View.GONE);
						mCityLit.setVisibility(View.VISIBLE);
						switchLL.setVisibility(View.VISIBLE);

						if (resultData.size() > 0) {
							resultData.clear();
						}

					}
				}
			}
		});

		// resultData is created here, after the watcher is attached; the watcher reads it only
		// when the text changes later.
		if (resultData == null) {
			resultData = new ArrayList<CityModel>();
		} else {
			resultData.clear();
		}

		if (resultAdapter == null) {
			// The adapter keeps this same list reference, which the watcher then mutates in place.
			resultAdapter = new CityResultAdapter(this, resultData);
		}
		cityResultList.setAdapter(resultAdapter);

		cityResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击某项，返回所选城市，finish之
				Intent data = new Intent();
				// The launching intent's extras are sent back with the added keys.
				Bundle bundle = getIntent().getExtras();
				CityModel cityModel = resultData.get(position);
				String cityName = cityModel.getCityName();
				// In weather mode the id is looked up by name through DataUtil. Database search
				// rows carry no cityId, so in the other mode only cityName is added.
				if (fromWeather) {
					// 从城市DB中查询城市编号
					String cityId = DataUtil.getCityIdFromWeatherDatabase(
							CityList.this, cityName);
					bundle.putString("cityId", cityId);
				}
				bundle.putString("cityName", cityName);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);

				finish();
			}
		});
	}

	/**
	 * Returns a fixed Chinese label in place of the class name.
	 */
	@Override
	public String getLocalClassName() {
		return "城市列表";
	}

	/**
	 * 从城市DB中查询城市列表
	 * 
	 * @return
	 */
	private ArrayList<CityModel> getCityNames() {
		// The four fixed entries share NameSort ".", so they form the first group in the indexer
		// and sit at adapter positions 1–4, right after the current-city row.
		ArrayList<CityModel> names = new ArrayList<CityModel>();

		// 热门城市
		CityModel hotcity1 = new CityModel();
		hotcity1.setCityName("深圳");
		hotcity1.setCityId("101280601");
		hotcity1.setNameSort(".");
		CityModel hotcity2 = new CityModel();
		hotcity2.setCityName("北京");
		hotcity2.setCityId("101010100");
		hotcity2.setNameSort(".");
		CityModel hotcity3 = new CityModel();
		hotcity3.setCityName("上海");
		hotcity3.setCityId("101020100");
		hotcity3.setNameSort(".");
		CityModel hotcity4 = new CityModel();
		hotcity4.setCityName("广州");
		hotcity4.setCityId("101280101");
		hotcity4.setNameSort(".");
		// 将数据添加到内存
		names.add(hotcity1);
		names.add(hotcity2);
		names.add(hotcity3);
		names.add(hotcity4);

		// Anything other than "1", including a missing value, selects the database source; "1"
		// selects weather mode.
		String fromWhere = Utils.GetBundleValue(CityList.this,
				"fromWeatherDetail");
		if (TextUtils.isEmpty(fromWhere) || !fromWhere.equals("1")) {
			// 从数据库获取城市数据
			Cursor cursor = null;
			// Ordering by spelling keeps rows with the same NameSort next to each other, which the
			// adapter's grouping and header logic rely on.
			if (database != null && database.isOpen()) {
				// 按拼音排序
				cursor = database.rawQuery("select * from "
						+ "caiku_city" + "  order by "
						+ "spelling", null);
			}
			// 获取城市名称集合
			for (int i = 0; i < cursor.getCount(); i++) {
				// Each row is copied into a CityModel with its name, sort key, short name and
				// spelling; no cityId is set here.
				cursor.moveToPosition(i);
				CityModel cityModel = new CityModel();
				String cityName = cursor.getString(cursor
						.getColumnIndex("CITYNAME"));
				cityModel.setCityName(cityName);
				cityModel.setNameSort(cursor.getString(cursor
						.getColumnIndex("NAMESORT")));
				cityModel.setCityShortName(cursor.getString(cursor
						.getColumnIndex("SHORTNAME1")));
				cityModel.setCitySpelling(cursor.getString(cursor
						.getColumnIndex("SPELLING")));
				names.add(cityModel);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			// Weather mode: the app's weather city list is filled from Utils on first use and then
			// appended after the fixed entries.
			fromWeather = true;
			if (app.getWeatherCityList() == null) {
				if (Utils.getCityListInWeather(this) != null) {
					app.setWeatherCityList(Utils.getCityListInWeather(this));
				}
			}
			names.addAll(app.getWeatherCityList());
		}

		return names;
	}

	/**
	 * 按关键字搜索城市列表 支持汉字搜索 注意：此方法不支持首字母和拼音搜索
	 * 
	 * @param keyWord
	 * @return
	 */
	private ArrayList<CityModel> getCityNamesByKeyWord(String keyWord) {
		// Matches the keyword anywhere in CITYNAME; for example "州" matches any name containing
		// that character. Results are ordered by SPELLING.
		ArrayList<CityModel> names = new ArrayList<CityModel>();

		if (!fromWeather) {

			// 从城市数据DB中搜索相关城市
			Cursor cursor = null;
			if (database != null && database.isOpen()) {
				// The keyword goes in as a bound argument with "%" wildcards on both sides.
				cursor = database.rawQuery("SELECT * FROM "
						+ "caiku_city" + " WHERE CITYNAME like ?"
						+ " ORDER BY " + "SPELLING",
						new String[] { "%" + keyWord + "%" });
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CityModel cityModel = new CityModel();
				cityModel.setCityName(cursor.getString(cursor
						.getColumnIndex("CITYNAME")));
				cityModel.setNameSort(cursor.getString(cursor
						.getColumnIndex("NAMESORT")));
				cityModel.setCityShortName(cursor.getString(cursor
						.getColumnIndex("SHORTNAME1")));
				cityModel.setCitySpelling(cursor.getString(cursor
						.getColumnIndex("SPELLING")));
				names.add(cityModel);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			// 从天气城市搜索
			List<CityModel> data = app.getWeatherCityList();
			if (data != null) {
				for (CityModel cityModel : data) {
					if (cityModel.getCityName().contains(keyWord)) {
						names.add(cityModel);
					}
				}
			}
		}
		return names;
	}

	/**
	 * 按关键字搜索城市列表 支持拼音和首字母搜索
	 * 
	 * @param keyWord
	 * @return
	 */
	private ArrayList<CityModel> getCityNamesByKeyWordAlpha(String keyWord) {
		// Prefix match on SPELLING, SHORTNAME1 or SHORTNAME2: "bj" matches any row where one of
		// these starts with "bj". SQLite's LIKE ignores ASCII case by default.
		ArrayList<CityModel> names = new ArrayList<CityModel>();

		if (!fromWeather) {
			// 从城市数据DB中搜索相关城市
			Cursor cursor = null;
			if (database != null && database.isOpen()) {
				cursor = database.rawQuery("SELECT * FROM "
						+ "caiku_city" + " WHERE "
						+ "SPELLING" + " like ?" + " OR "
						+ "SHORTNAME1" + " like ?" + " OR "
						+ "SHORTNAME2" + " like ?"
						+ " ORDER BY " + "SPELLING",
						new String[] { keyWord + "%", keyWord + "%",
								keyWord + "%" });
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CityModel cityModel = new CityModel();
				cityModel.setCityName(cursor.getString(cursor
						.getColumnIndex("CITYNAME")));
				cityModel.setNameSort(cursor.getString(cursor
						.getColumnIndex("NAMESORT")));
				cityModel.setCityShortName(cursor.getString(cursor
						.getColumnIndex("SHORTNAME1")));
				cityModel.setCitySpelling(cursor.getString(cursor
						.getColumnIndex("SPELLING")));
				names.add(cityModel);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			// 从天气城市搜索
			List<CityModel> data = app.getWeatherCityList();
			if (data != null) {
				for (CityModel cityModel : data) {
					// Only the spelling is lowercased; the short name and the keyword are compared
					// as they are, so case matters for short names in weather mode.
					String alpha = cityModel.getCitySpelling().toLowerCase();
					if (cityModel.getCityShortName().startsWith(keyWord)
							|| alpha.startsWith(keyWord)) {
						names.add(cityModel);
					}
				}
			}
		}
		return names;
	}

	/**
	 * A null list leaves the grouped list with no adapter and the indexer as it was.
	 */
	private void setAdapter(List<CityModel> list) {
		if (list != null) {
			adapter = new MyCityAdapter(this, list);
			mCityLit.setAdapter(adapter);
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no group in alphaIndexer are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				// Adapter rows are shifted by one for the current-city row, so a group starting at
				// list index 6 is adapter row 7. The "." group is not shifted, so selecting it
				// also brings the current-city row into view.
				if (".".equals(s)) {
					mCityLit.setSelection(position);
				} else {
					mCityLit.setSelection(position + 1);
				}
				// sections at a group's start index holds that group's NameSort, which equals the
				// touched letter.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending callback before posting restarts the 1.5 s hide delay on
				// every touch.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		/**
		 * Runs on the main thread through handler.postDelayed; it is not a separate thread.
		 */
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter position 0 is the current-city row, and position p > 0 shows list.get(p - 1).
	 */
	private class MyCityAdapter extends BaseAdapter {
		private static final int HEADER = 1;
		private static final int CONTENT = 2;
		private String type = "";
		private List<CityModel> list;
		private LayoutInflater inflater;

		public MyCityAdapter(Context ctx, List<CityModel> list) {
			this.inflater = LayoutInflater.from(ctx);
			this.list = list;

			// Building an adapter resets the activity's alphaIndexer and sections. A group starts
			// where NameSort differs from the previous entry: sort keys ".", ".", ".", ".", "A",
			// "A", "B" give {".":0, "A":4, "B":6}.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			type = Utils.GetBundleValue(CityList.this, "fromWeatherDetail");
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).getNameSort();
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort()
						: " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getNameSort();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			// One extra row for the current city.
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// 前五项为头部类型，其余为内容类型
			return position < 5 ? HEADER : CONTENT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CityModel entity = null;
			// entity stays null for row 0, which shows currentCity instead of a list entry.
			if (position > 0) {
				entity = list.get(position - 1);
			}
			// A recycled convertView may come from any other row, so each branch below sets
			// visibility and text explicitly.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();

				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.selico = (ImageView) convertView
						.findViewById(R.id.selected_ico);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 第一项
			if (position == 0) {
				// In weather mode, row 0 is highlighted when no weather city is saved or when it
				// equals currentCity; its header label marks it as the current city.
				if (!TextUtils.isEmpty(currentCity)) {
					// 是天气界面过来，turn on selico and name's text color
					if (!TextUtils.isEmpty(type) && type.equals("1")) {
						// 判断是否显示
						if (!TextUtils.isEmpty(weatherCity)) {
							if (currentCity.equals(weatherCity)) {
								holder.selico.setVisibility(View.VISIBLE);
								holder.name.setTextColor(Color
										.parseColor("#f4694c"));
							}
						} else {
							holder.selico.setVisibility(View.VISIBLE);
							holder.name.setTextColor(Color
									.parseColor("#f4694c"));
						}
					}
					holder.name.setText(currentCity);
					// 设置头部为当前城市
					holder.alpha.setText("当前城市");
					holder.alpha.setVisibility(View.VISIBLE);
				} else {
					// 如果当前城市为空，将item隐藏
					holder.name.setVisibility(View.GONE);
					holder.alpha.setVisibility(View.GONE);
				}
			} else if (position == 1) {
				// 第二项 显示热门
				holder.name.setVisibility(View.VISIBLE);
				// Row 1 holds the first fixed entry and carries the header label for the fixed
				// group.
				if (entity != null)
					holder.name.setText(entity.getCityName());
				holder.alpha.setText("热门");
				holder.alpha.setVisibility(View.VISIBLE);
			} else if (position > 1 && position < 5) {
				// 第三至第五项，不显示头部
				holder.name.setVisibility(View.VISIBLE);
				holder.alpha.setVisibility(View.GONE);
				if (entity != null)
					holder.name.setText(entity.getCityName());
			} else if (position > 4) {
				// 从第六项开始执行
				holder.name.setVisibility(View.VISIBLE);
				// From row 5 on, rows show a group header only where the sort key changes.
				String previewStr = "";
				String currentStr = "";

				if (entity != null) {
					holder.name.setText(entity.getCityName());
					// 当前汉语拼音首字母
					currentStr = entity.getNameSort();
				}
				// 上一个汉语拼音首字母，如果不存在为"."
				if ((position - 2) >= 0) {
					// entity is list[position - 1], so list[position - 2] is the previous entry.
					// At position 5, entity is list[4] "A" and the previous entry is list[3] ".",
					// so header "A" shows.
					previewStr = list.get(position - 2).getNameSort();
				} else {
					previewStr = ".";
				}

				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
			}

			// In weather mode the selection flag is recomputed on each bind: a name containing
			// weatherCity, or currentCity when no weather city is saved. Outside weather mode it
			// keeps whatever isSelected already holds.
			if (position >= 1) {
				if (entity != null) {
					// 是天气界面过来
					if (!TextUtils.isEmpty(type) && type.equals("1")) {
						if (!TextUtils.isEmpty(entity.getCityName())) {
							// 判断是否显示
							if (!TextUtils.isEmpty(weatherCity)) {
								if (entity.getCityName().contains(weatherCity)) {
									entity.setSelected(true);
								} else {
									entity.setSelected(false);
								}
							} else {
								if (!TextUtils.isEmpty(currentCity)) {
									if (entity.getCityName().contains(
											currentCity)) {
										entity.setSelected(true);
									} else {
										entity.setSelected(false);
									}
								} else {
									entity.setSelected(false);
								}
							}
						}
					}
					// Selected rows get the highlight color and the check icon; all others get
					// grey text and no icon.
					boolean selected = entity.isSelected();
					if (selected) {
						holder.name.setTextColor(Color.parseColor("#f4694c"));
						holder.selico.setVisibility(View.VISIBLE);
					} else {
						holder.name.setTextColor(Color.parseColor("#7B7B7B"));
						holder.selico.setVisibility(View.GONE);
					}
				}
			}

			return convertView;
		}

		/**
		 * Caches a row's views, stored as the convertView tag.
		 */
		private class ViewHolder {
			TextView alpha; // 首字母标题
			TextView name; // 城市名字
			ImageView selico;
		}

	}

	/**
	 * The overlay is added as its own window that takes no touches or focus, so the list stays
	 * usable beneath it. It starts invisible and must be removed in onDestroy.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(overlay, lp);
	}

	/**
	 * listItem 点击
	 */
	class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Row 0 returns currentCity and currentCityId from preferences; row p > 0 returns
			// mCityNames[p - 1], whose cityId is set only for the fixed entries and weather-list
			// entries.
			if (position > 0) {
				CityModel cityModel = mCityNames.get(position - 1);
				String cityName = cityModel.getCityName();
				String cityId = cityModel.getCityId();
				Intent data = new Intent();
				Bundle bundle = getIntent().getExtras();
				bundle.putString("cityName", cityName);
				bundle.putString("cityId", cityId);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);

				finish();
				cityModel.setSelected(true);
				adapter.notifyDataSetChanged();
			} else if (position == 0) {
				// 当前城市
				Intent data = new Intent();
				Bundle bundle = getIntent().getExtras();
				bundle.putString("cityName", currentCity);
				bundle.putString("cityId", currentCityId);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);

				finish();
				TextView tv = (TextView) view.findViewById(R.id.name);
				View selico = view.findViewById(R.id.selected_ico);
				selico.setVisibility(View.VISIBLE);
				tv.setTextColor(Color.parseColor("#f4694c"));
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭数据库连接并移除首字母对话框
		if (database != null && database.isOpen()) {
			database.close();
		}
		// Removes the window that initOverlay added in onCreate.
		mWindowManager.removeView(overlay);
	}

	// 结果adapter
	private class CityResultAdapter extends BaseAdapter {
		private List<CityModel> list;
		private LayoutInflater inflater;

		public CityResultAdapter(Context ctx, List<CityModel> list) {
			this.inflater = LayoutInflater.from(ctx);
			this.list = list;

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
			ViewHolder holder;
			// Rows map one-to-one to list positions, so no offset is applied here.
			CityModel entity = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_result_item, null);
				holder = new ViewHolder();

				holder.cityNameTv = (TextView) convertView
						.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!TextUtils.isEmpty(entity.getCityName())) {
				holder.cityNameTv.setText(entity.getCityName());
			}

			return convertView;
		}

		class ViewHolder {
			TextView cityNameTv;
		}

	}
}
