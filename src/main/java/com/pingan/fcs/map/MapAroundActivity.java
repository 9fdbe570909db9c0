/*
 * Lists places of three kinds near a position, each kind cached in its own list and filtered by
 * range, series and level into one shown list. A tab click either copies that kind's cache into
 * the shown list or, when the cache is empty, asks CommonApi for the city's data. The answer
 * reaches refresh and is parsed off the UI thread by DownLoadTask into the cache matching its
 * type, with each entry's distance from the current position computed by gps2m and each cache
 * sorted ascending. search rebuilds the shown list from the current tab's cache after each answer
 * and after each pick returned from MapSearchSelectionAct. The position comes from
 * MapViewActivity's static integer coordinates; onResume recomputes distances when they change and
 * returns to the first tab.
 */
package com.pingan.fcs.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.adapter.MapAroundAdapter;
import com.pingan.fcs.api.CommonApi;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.MapSearchEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapAroundActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to queryMapInfo; refresh starts parsing only for answers tagged with it.
	 */
	private static final int QUERY_MAP_INFO = 20001;
	private TextView jdTv;
	private ImageView xilieIv;
	private ImageView fanweiIv;
	private TextView ykhTv;
	private TextView zcTv;
	private TextView fanweiTv;
	private TextView jibieTv;
	private TextView xilieTv;
	private RelativeLayout fanweiRl;
	private RelativeLayout xilieRl;
	private RelativeLayout jibieRl;
	/**
	 * Shown list: the adapter is built on this object, so tab clicks and search clear and refill
	 * it in place rather than replacing it; the title-right button also hands it to
	 * MapViewActivity.
	 */
	public List<MapSearchEntity> mapAroundList;
	/**
	 * Per-type caches filled by getData and kept sorted by distance; each is null until an answer
	 * of its type arrives, and an empty cache makes a tab click query again.
	 */
	public List<MapSearchEntity> zhichangList;
	public List<MapSearchEntity> jiudianList;
	public List<MapSearchEntity> yikahuiList;
	private JSONObject dataObject;
	private ListView map_around_lv;
	private MapAroundAdapter mapAdapter;
	private ImageView jibieIv;
	private boolean mIsListMode = true;
	private View map_around_devider_view;
	/**
	 * Request codes for the three filter screens; onActivityResult matches on them to know which
	 * label and condition to update.
	 */
	private final int FANWEI = 100;
	private final int XILIE = 101;
	private final int JIBIE = 102;
	public double selfLatitude = 0;  //本地纬度
	public double selfLongitude = 0;  //本地经度

	/**
	 * Raw coordinates last copied from MapViewActivity, kept so onResume can tell when they
	 * changed.
	 */
	private int intentLatitude = 0, intentLongitude = 0;
	private String title = "";
	/**
	 * Also selects which cached list `search` reads, and so the list shown after an answer.
	 */
	private int titleIndex = 1; //1-平安职场;2-协议酒店;3-异卡汇
	public String xilieCondition = "";  //系列筛选条件
	public String jibieCondition = "";  //级别或类别或星级筛选条件
	/**
	 * 0 applies no distance limit; 1 to 5 pick the bands tested in search, from under 500 m up to
	 * 5000–10000 m.
	 */
	public int distanceIndex = 0; //距离筛选条件

	private SharedPreferences spf = null;
	private String currentCity = "";
	/**
	 * Set once the pre-draw listener has sized the divider; until then clickTv leaves the
	 * divider's visibility alone.
	 */
	private boolean hasMeasured = false;
	private final int MAP_SEARCH_SELECTIONACT = 20002;
	private final int MAP_VIEW_ACTIVITY = 20003;
	private final double EARTH_RADIUS = 6378137.0;// 单位M

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_around_layout);
		initView();
		initListener();
		initdata();
	}

	@Override
	public void initView() {
		super.initView();
		zcTv = (TextView) findViewById(R.id.textView1);
		jdTv = (TextView) findViewById(R.id.textView2);
		ykhTv = (TextView) findViewById(R.id.textView3);
		fanweiRl = (RelativeLayout) findViewById(R.id.fanwei_rl);
		xilieRl = (RelativeLayout) findViewById(R.id.xilie_rl);
		jibieRl = (RelativeLayout) findViewById(R.id.jibie_rl);
		fanweiIv = (ImageView) findViewById(R.id.baoxian_bt);
		xilieIv = (ImageView) findViewById(R.id.imageView2);
		jibieIv = (ImageView) findViewById(R.id.imageView3);
		fanweiTv = (TextView) findViewById(R.id.fanwei_tv);
		xilieTv = (TextView) findViewById(R.id.xilie_tv);
		jibieTv = (TextView) findViewById(R.id.jibie_tv);
		map_around_lv = (ListView) findViewById(R.id.map_around_lv);
		map_around_devider_view = findViewById(R.id.map_around_devider_view);
		// The filter bar's height is only known after layout, so it is read on the first pre-draw
		// and copied to the divider view once; returning true lets each frame draw.
		ViewTreeObserver vto = fanweiRl.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int height = fanweiRl.getMeasuredHeight();
					ViewGroup.LayoutParams lp = map_around_devider_view.getLayoutParams();
					lp.height = height;
					map_around_devider_view.setLayoutParams(lp);
					hasMeasured = true;
				}
				return true;
			}
		});
	}

	@Override
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		fanweiRl.setOnClickListener(this);
		xilieRl.setOnClickListener(this);
		jibieRl.setOnClickListener(this);
		zcTv.setOnClickListener(this);
		jdTv.setOnClickListener(this);
		ykhTv.setOnClickListener(this);
	}

	private void initdata() {
		title = getString(R.string.pinganzhichang);
		fanweiTv.setText("范围");
		xilieTv.setText("系列");
		jibieTv.setText("级别");
		spf = getSharedPreferences("config", MODE_PRIVATE);
		currentCity = spf.getString("currentcity", "");
		// Drops a trailing 市 from the stored city so the query gets the bare name; a one-character
		// value is kept as it is.
		if (currentCity.length() > 1 && currentCity.substring(currentCity.length() - 1).equals("市")) {
			currentCity = currentCity.substring(0, currentCity.length() - 1);
		}
		// The static coordinates are integers divided by one million before use as degrees in
		// gps2m, e.g. 31230416 becomes 31.230416.
		intentLatitude = MapViewActivity.sendLatitude;
		intentLongitude = MapViewActivity.sendLongitude;
		selfLatitude = (double) intentLatitude / 1000000;
		selfLongitude = (double) intentLongitude / 1000000;
		clearCondition();
		// Starts on the first tab: clickTv sets its look and labels, and the click runs the
		// cache-or-query path in onClick.
		clickTv(zcTv);
		zcTv.callOnClick();
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int action = (Integer) param[0];
		switch (action) {
		case QUERY_MAP_INFO:
			// Only a String payload is parsed; it goes to a background task because getData does
			// JSON parsing and distance math for every item.
			if (param.length > 1 && (param[1] instanceof String) && param[1] != null) {
				String data = (String) param[1];
				new DownLoadTask().execute(data);
			}
			break;
		default:
			break;
		}
	}

	class DownLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			// getData fills the cached lists from this worker thread; the shown list is left for
			// onPostExecute.
			if (arg0 != null && arg0.length > 0 && arg0[0] instanceof String)
				getData(arg0[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Drops the parsed JSON once its items are copied into entities, then asks the VM for
			// a collection.
			dataObject = null;
			System.gc();
			if (mapAroundList != null && MapAroundActivity.this != null) {
				// Runs on the UI thread after `getData` has filled the cached lists in the
				// background. The shown list is refilled here from the current tab's cached list,
				// so the adapter's list changes on the UI thread only. The adapter is built once
				// and later only notified of changes to the same list.
				search();
				Collections.sort(mapAroundList, SORT_BY_DISTANCE);
				if (mapAdapter == null) {
					mapAdapter = new MapAroundAdapter(MapAroundActivity.this, mapAroundList, selfLatitude, selfLongitude);
					mapAdapter.setOnItemClickListener(listener);
					map_around_lv.setAdapter(mapAdapter);
				} else {
					mapAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	private void getData(String data) {
		try {
			// Any exception, from bad JSON to an unparsable coordinate, lands in the catch below
			// and stops the remaining items, so a cache can be left partly filled.
			dataObject = new JSONObject(data);
			String code = dataObject.optString("code");
			// Answers whose code is not "1" leave every cache unchanged.
			if (!code.equals("1")) {
				return;
			}
			JSONArray jsonArray = dataObject.optJSONArray("data");
            String type = "";
			if (jsonArray != null && jsonArray.length() > 0) {
				// The answer's own type, not the tab shown now, picks the cached list it refills:
				// the user may have switched tabs while the answer was on its way.
				String answer = jsonArray.getJSONObject(0).optString("type");
				if ("1".equals(answer)) {
					if (zhichangList == null) {
						zhichangList = new ArrayList<MapSearchEntity>();
					} else {
						zhichangList.clear();
					}
				}
				if ("2".equals(answer)) {
					if (jiudianList == null) {
						jiudianList = new ArrayList<MapSearchEntity>();
					} else {
						jiudianList.clear();
					}
				}
				if ("3".equals(answer)) {
					if (yikahuiList == null) {
						yikahuiList = new ArrayList<MapSearchEntity>();
					} else {
						yikahuiList.clear();
					}
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					// The local title shadows the field, so parsing never changes the title sent
					// to the filter screens.
					String mapId, title, city, address, longitude, latitude, telephone, levelType, series;
					JSONObject item = jsonArray.getJSONObject(i);
					mapId = item.optString("mapId");
					title = item.optString("title");
					city = item.optString("city");
					address = item.optString("address");
					longitude = item.optString("longitude");
					latitude = item.optString("latitude");
					telephone = item.optString("telphone");
					type = item.optString("type");
					series = item.optString("series");
					levelType = item.optString("levelType");
					MapSearchEntity mapEntity = new MapSearchEntity();
					mapEntity.setMapId(mapId);
					mapEntity.setCompanyName(title);
					mapEntity.setCity(city);
					mapEntity.setAddress(address);
					mapEntity.setLongitude(longitude);
					mapEntity.setLatitude(latitude);
					mapEntity.setType(type);
					mapEntity.setLevelType(levelType);
					mapEntity.setSeries(series);
					mapEntity.setPhone(telephone);
					// Distance is stored as a string of metres from the current position;
					// calcDistance rewrites it when the position moves.
					double distance = gps2m(selfLatitude, selfLongitude, Double.parseDouble(latitude), Double.parseDouble(longitude));
					mapEntity.setDistance("" + distance);
					// Each item goes to the cache of its own type; an item of any other type is
					// dropped.
					if ("1".equals(type)) {
						zhichangList.add(mapEntity);
					} else if ("2".equals(type)) {
						jiudianList.add(mapEntity);
					} else if ("3".equals(type)) {
						yikahuiList.add(mapEntity);
					}
				}
			}
			// type holds the last item's type here, so one cache is sorted; it stays empty when
			// the array was missing or empty, and then nothing is sorted.
			if ("1".equals(type)) {
				Collections.sort(zhichangList, SORT_BY_DISTANCE);
			} else if ("2".equals(type)) {
				Collections.sort(jiudianList, SORT_BY_DISTANCE);
			} else if ("3".equals(type)) {
				Collections.sort(yikahuiList, SORT_BY_DISTANCE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The three tab cases share one pattern: empty the shown list, highlight the tab, set
		// title and titleIndex, reset conditions, then copy the cache or query when it is empty.
		// Tabs 2 and 3 query only once a nonzero position is known, and only tab 1 creates the
		// adapter when none exists yet.
		switch (arg0.getId()) {
		case R.id.textView3: //异卡汇
			if (mapAroundList != null) {
				mapAroundList.clear();
			} else {
				mapAroundList = new ArrayList<MapSearchEntity>();
			}
			clickTv(arg0);
			title = getString(R.string.yikahui);
			titleIndex = 3;
			clearCondition();
			if (yikahuiList == null || yikahuiList.size() == 0) {
				if (selfLatitude != 0 && selfLongitude != 0) {
					CommonApi.getInstance().queryMapInfo(currentCity, "", "3", "", "", true, this, QUERY_MAP_INFO);
				}
			} else {
				mapAroundList.addAll(yikahuiList);
				if (mapAdapter != null) {
					mapAdapter.notifyDataSetChanged();
					map_around_lv.setSelection(0);
				}
			}

			break;
		case R.id.title_Left:
			finish();
			break;
		case R.id.title_right:
			intent.setClass(this, MapViewActivity.class);
			// The whole filtered list goes to the map; its result is caught in onActivityResult,
			// which returns without a search.
			intent.putExtra("mseList", (Serializable) mapAroundList);
			startActivityForResult(intent, MAP_VIEW_ACTIVITY);
			break;
		case R.id.textView1: //平安职场
			if (mapAroundList != null) {
				mapAroundList.clear();
			} else {
				mapAroundList = new ArrayList<MapSearchEntity>();
			}
			clickTv(arg0);
			title = getString(R.string.pinganzhichang);
			titleIndex = 1;
			clearCondition();
			if (zhichangList == null || zhichangList.size() == 0) {
				CommonApi.getInstance().queryMapInfo(currentCity, "", "1", "", "", true, this, QUERY_MAP_INFO);
			} else {
				mapAroundList.addAll(zhichangList);
				if (mapAdapter != null) {
					mapAdapter.notifyDataSetChanged();
					map_around_lv.setSelection(0);
				} else {
					mapAdapter = new MapAroundAdapter(MapAroundActivity.this, mapAroundList, selfLatitude, selfLongitude);
					mapAdapter.setOnItemClickListener(listener);
					map_around_lv.setAdapter(mapAdapter);
				}
			}

			break;
		case R.id.textView2: //协议酒店
			if (mapAroundList != null) {
				mapAroundList.clear();
			} else {
				mapAroundList = new ArrayList<MapSearchEntity>();
			}
			clickTv(arg0);
			title = getString(R.string.xieyijiudian);
			titleIndex = 2;
			clearCondition();
			if (jiudianList == null || jiudianList.size() == 0) {
				if (selfLatitude != 0 && selfLongitude != 0) {
					CommonApi.getInstance().queryMapInfo(currentCity, "", "2", "", "", true, this, QUERY_MAP_INFO);
				}
			} else {
				mapAroundList.addAll(jiudianList);
				if (mapAdapter != null) {
					mapAdapter.notifyDataSetChanged();
					map_around_lv.setSelection(0);
				}
			}

			break;
		case R.id.fanwei_rl:  //范围
			// The selection screen gets the tab title, which filter it is and the label's current
			// text; its answer comes back to onActivityResult under FANWEI.
			intent.setClass(this, MapSearchSelectionAct.class);
			bundle.putString("title", title);
			bundle.putString("type", getString(R.string.fanwei_str));
			String fanwei = fanweiTv.getText().toString();
			bundle.putString("value", fanwei);
			intent.putExtras(bundle);
			startActivityForResult(intent, FANWEI);
			break;
		case R.id.xilie_rl:  //系列
			intent.setClass(this, MapSearchSelectionAct.class);
			bundle.putString("title", title);
			bundle.putString("type", getString(R.string.xilie_str));
			String xilie = xilieTv.getText().toString();
			bundle.putString("value", xilie);
			intent.putExtras(bundle);
			startActivityForResult(intent, XILIE);
			break;
		case R.id.jibie_rl:  //级别
			intent.setClass(this, MapSearchSelectionAct.class);
			bundle.putString("title", title);
			// The third filter's kind follows the tab title, each of the three titles mapping to
			// its own label string; a title matching none sends no type.
			if (getString(R.string.pinganzhichang).equals(title)) {
				bundle.putString("type", getString(R.string.jibie_str));
			} else if (getString(R.string.xieyijiudian).equals(title)) {
				bundle.putString("type", getString(R.string.xingji_str));
			} else if (getString(R.string.yikahui).equals(title)) {
				bundle.putString("type", getString(R.string.leibie_str));
			}
			String jibie = jibieTv.getText().toString();
			bundle.putString("value", jibie);
			intent.putExtras(bundle);
			startActivityForResult(intent, JIBIE);
			break;
		}
	}

	/**清空系列或类别或星级筛选条件，以及距离筛选条件*/
	private void clearCondition() {
		// Labels are not touched here; clickTv resets them, so the tab handlers call both.
		xilieCondition = "";
		jibieCondition = "";
		distanceIndex = 0;
	}

	private void clickTv(View view) {
		// Highlights the clicked tab in light grey and paints the other two white; a view that is
		// none of the three whitens all of them.
		View[] views = { zcTv, jdTv, ykhTv };
		for (int i = 0; i < views.length; i++) {
			if (views[i] == view)
				views[i].setBackgroundColor(Color.parseColor("#f2f2f2"));
			else {
				views[i].setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
		// Tabs 2 and 3 hide the series filter and show the divider in its place; tab 1 shows the
		// series filter and hides the divider.
		switch (view.getId()) {
		case R.id.textView3:
			xilieRl.setVisibility(View.GONE);
			if (hasMeasured)
				map_around_devider_view.setVisibility(View.VISIBLE);
			fanweiTv.setText(getString(R.string.fanwei_str));
			jibieTv.setText(getString(R.string.leibie_str));
			jibieIv.setBackground(getResources().getDrawable(R.drawable.zb_leibie));
			jibieRl.setBackground(getResources().getDrawable(R.drawable.zc1_jibie));
			break;
		case R.id.textView1:
			fanweiTv.setText(getString(R.string.fanwei_str));
			xilieTv.setText(getString(R.string.xilie_str));
			jibieTv.setText(getString(R.string.jibie_str));
			xilieRl.setVisibility(View.VISIBLE);
			map_around_devider_view.setVisibility(View.GONE);
			jibieIv.setBackground(getResources().getDrawable(R.drawable.zb_jibie));
			jibieRl.setBackground(getResources().getDrawable(R.drawable.zc1_jibie));
			break;
		case R.id.textView2:
			xilieRl.setVisibility(View.GONE);
			if (hasMeasured)
				map_around_devider_view.setVisibility(View.VISIBLE);
			fanweiTv.setText(getString(R.string.fanwei_str));
			jibieTv.setText(getString(R.string.xingji_str));
			jibieIv.setBackground(getResources().getDrawable(R.drawable.zb_jibie));
			jibieRl.setBackground(getResources().getDrawable(R.drawable.zc1_jibie));
			break;
		}
		// Runs after the background changes because setting a drawable background can replace the
		// view's padding with the drawable's own.
		jibieRl.setPadding(Utils.dip2px(this, 10), 0, 0, 0);
	}

	private void changeMode(boolean isListMode) {
		if (isListMode) {
			button_right.setText(getString(R.string.list_str));
		} else {
			button_right.setText(getString(R.string.map_str));
		}
		// mIsListMode ends up as the opposite of the argument, while the button text follows the
		// argument itself.
		mIsListMode = !isListMode;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
        String value = "";
        String key = "";
        int ind = 0;
		// Missing extras leave value and key empty and ind 0; a result without distanceIndex gives
		// -1, which keeps the current distance filter.
		if (arg2 != null && arg2.getExtras() != null) {
			value = arg2.getExtras().getString("value");
			arg2.getExtras().getString("type");
			key = arg2.getExtras().getString("key");
			ind = arg2.getExtras().getInt("distanceIndex", -1);
		}
		switch (arg0) {
		case FANWEI:
			if (arg1 == RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					fanweiTv.setText(value);
				} 
				if (ind != -1) {
					distanceIndex = ind;
				}
			}
			break;
		case XILIE:
			if (arg1 == RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					xilieTv.setText(value);
				} 
				// A null key keeps the old condition; an empty key clears it, since search treats
				// an empty condition as no filter.
				if (key != null) {
					xilieCondition = key;
				}
			}
			break;
		case JIBIE:
			if (arg1 == RESULT_OK) {
				if (!TextUtils.isEmpty(value)) {
					jibieTv.setText(value);
				} 
				if (key != null) {
					jibieCondition = key;
				}
			}
			break;
		// Coming back from the map view changes no filter, so it returns before search; every
		// other request code, cancelled picks included, re-filters with the current conditions.
		case MAP_VIEW_ACTIVITY:
			return;
		}
		search();
	}

	private void search() {
		List<MapSearchEntity> searchList = new ArrayList<MapSearchEntity>();
		// titleIndex picks the cache; a value outside 1 to 3 keeps the new empty list, so nothing
		// is shown.
		switch (titleIndex) {
		case 1:
			searchList = zhichangList;
			break;
		case 2:
			searchList = jiudianList;
			break;
		case 3:
			searchList = yikahuiList;
			break;
		}
		if (mapAroundList != null) {
			mapAroundList.clear();
		}
		String xilie = xilieTv.getText().toString();
		String jibie = jibieTv.getText().toString();
		String[] xilies = getResources().getStringArray(R.array.xilie_array);
		int i = 0;
		while(i < xilies.length)
			if (xilies[i++].equals(xilie)) {
				break;
			}
		String[] jibies = getResources().getStringArray(R.array.jibie_array);
		i = 0;
		while(i < jibies.length)
			if (jibies[i++].equals(jibie)) {
				break;
			}
		// Entities keep cache order, so the shown list stays sorted by distance. An entity passes
		// a condition when the condition is empty or its own field is empty or the text "null";
		// the series test runs only on tab 1.
		if (searchList != null && searchList.size() > 0) {
			for (int j = 0; j < searchList.size(); j++) {
				MapSearchEntity mse = searchList.get(j);
				if (mse == null) continue;
				if (titleIndex == 1) {
					String series = mse.getSeries();
					if (!TextUtils.isEmpty(series) && !"null".equals(series) && !TextUtils.isEmpty(xilieCondition) && !series.equals(xilieCondition)) {
						continue;
					}
				}
    			String level = mse.getLevelType();
				if (!TextUtils.isEmpty(level) && !"null".equals(level) && !TextUtils.isEmpty(jibieCondition) && !level.equals(jibieCondition)) {
					continue;
				}
				try {
					double distance = Double.parseDouble(mse.getDistance());
					// Bands are half-open: e.g. 750 m passes index 2 (500 to under 1000) but is
					// skipped under index 3; any other index, 0 included, keeps every distance. A
					// distance that fails to parse is logged and the entity is kept.
					switch (distanceIndex) {
					case 1:
						if (distance >= 500)
							continue;
						break;
					case 2:
						if (distance < 500 || distance >= 1000)
							continue;
						break;
					case 3:
						if (distance < 1000 || distance >= 2000)
							continue;
						break;
					case 4:
						if (distance < 2000 || distance >= 5000)
							continue;
						break;
					case 5:
						if (distance < 5000 || distance >= 10000)
							continue;
						break;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				mapAroundList.add(mse);
			}
		}
		if (mapAdapter != null) {
			mapAdapter.notifyDataSetChanged();
			map_around_lv.setSelection(0);
		}
	}

	/**
	 * A value of 不限 restores the default background, arrow and text colour for that filter; any
	 * other value switches to the alternate drawables with white text. A type matching none of the
	 * three labels changes nothing.
	 */
	private void changeBg(String type, String value) {
		if (type.equals(getString(R.string.fanwei_str))) {
			if (value.equals("不限")) {
				fanweiRl.setBackgroundResource(R.drawable.zc1_fanwei);
				fanweiIv.setBackgroundResource(R.drawable.zc1_choses);
				fanweiTv.setTextColor(getResources().getColor(R.color.top_bg));
			} else {
				fanweiRl.setBackgroundResource(R.drawable.zc1_nfanwei);
				fanweiIv.setBackgroundResource(R.drawable.zc1_nchoses);
				fanweiTv.setTextColor(getResources().getColor(R.color.white));
			}
		} else if (type.equals(getString(R.string.xilie_str))) {
			if (value.equals("不限")) {
				xilieRl.setBackgroundResource(R.drawable.zc1_xilie);
				xilieIv.setBackgroundResource(R.drawable.zc1_choses);
				xilieTv.setTextColor(getResources().getColor(R.color.top_bg));
			} else {
				xilieRl.setBackgroundResource(R.drawable.zc1_nxilie);
				xilieIv.setBackgroundResource(R.drawable.zc1_nchoses);
				xilieTv.setTextColor(getResources().getColor(R.color.white));
			}
		} else if (type.equals(getString(R.string.jibie_str))) {
			if (value.equals("不限")) {
				jibieRl.setBackgroundResource(R.drawable.zc1_jibie);
				jibieIv.setBackgroundResource(R.drawable.zc1_choses);
				jibieTv.setTextColor(getResources().getColor(R.color.top_bg));
			} else {
				jibieRl.setBackgroundResource(R.drawable.zc1_njibie);
				jibieIv.setBackgroundResource(R.drawable.zc1_nchoses);
				jibieTv.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	@Override
	protected void onResume() {
		// When the map screen has moved the position, every cache's distances are recomputed and
		// re-sorted, but only once an adapter exists; the first tab is then clicked to rebuild the
		// shown list.
		if (intentLatitude != MapViewActivity.sendLatitude || intentLongitude != MapViewActivity.sendLongitude) {
			intentLatitude = MapViewActivity.sendLatitude;
			intentLongitude = MapViewActivity.sendLongitude;
			selfLatitude = (double) intentLatitude / 1000000;
			selfLongitude = (double) intentLongitude / 1000000;
			if (mapAdapter != null) {
				mapAdapter.setSelfLatitude(selfLatitude);
				mapAdapter.setSelfLongitude(selfLongitude);
				calcDistance();
			}
			zcTv.callOnClick();
		}
		super.onResume();
	}

	/**
	 * Recomputes each cached entity's distance from the current position and sorts each cache
	 * ascending; an unparsable coordinate throws out of this method.
	 */
	private void calcDistance() {
		int i = 0;
		double distance;
		if (zhichangList != null) {
			for (i = 0; i < zhichangList.size(); i++) {
				MapSearchEntity mse = zhichangList.get(i);
				if (mse == null) continue;
				distance = gps2m(selfLatitude, selfLongitude, Double.parseDouble(mse.getLatitude()), Double.parseDouble(mse.getLongitude()));
				mse.setDistance("" + distance);
			}
			Collections.sort(zhichangList, SORT_BY_DISTANCE);
		}
		if (jiudianList != null) {
			for (i = 0; i < jiudianList.size(); i++) {
				MapSearchEntity mse = jiudianList.get(i);
				if (mse == null) continue;
				distance = gps2m(selfLatitude, selfLongitude, Double.parseDouble(mse.getLatitude()), Double.parseDouble(mse.getLongitude()));
				mse.setDistance("" + distance);
			}
			Collections.sort(jiudianList, SORT_BY_DISTANCE);
		}
		if (yikahuiList != null) {
			for (i = 0; i < yikahuiList.size(); i++) {
				MapSearchEntity mse = yikahuiList.get(i);
				if (mse == null) continue;
				distance = gps2m(selfLatitude, selfLongitude, Double.parseDouble(mse.getLatitude()), Double.parseDouble(mse.getLongitude()));
				mse.setDistance("" + distance);
			}
			Collections.sort(yikahuiList, SORT_BY_DISTANCE);
		}
	}

	public double gps2m(double lat_a, double long_a, double lat_b, double long_b) {
		// Haversine distance on a sphere of EARTH_RADIUS metres: points 0.01° of latitude apart
		// give 0.01×π/180 ≈ 0.0001745 rad, about 1113 m.
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (long_a - long_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long and 10000 is an int, so this divides as integers and keeps
		// whole metres; e.g. 1113.19 becomes 11131900 / 10000 = 1113.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	private MapAroundAdapter.ItemClick listener = new MapAroundAdapter.ItemClick() {

		@Override
		public void onClick(View view, int position) {
			// Opens the map on just the tapped entry; position indexes the shown list, which is
			// the list the adapter displays.
			Intent intent = new Intent(MapAroundActivity.this, MapViewActivity.class);
			List<MapSearchEntity> mseList = new ArrayList<MapSearchEntity>();
			mseList.add(mapAroundList.get(position));
			intent.putExtra("mseList", (Serializable) mseList);
			startActivity(intent);
		}
	};


	/**
	 * Orders by ascending parsed distance; if either distance fails to parse it returns -1,
	 * placing m1 first.
	 */
	private final Comparator<MapSearchEntity> SORT_BY_DISTANCE = new Comparator<MapSearchEntity>(){
		public int compare(MapSearchEntity m1, MapSearchEntity m2) {
			int ret = -1;
			try {
				Double di1 = Double.parseDouble(m1.getDistance());
				Double di2 = Double.parseDouble(m2.getDistance());
				ret = di1.compareTo(di2);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return ret;
		};
	};

}
