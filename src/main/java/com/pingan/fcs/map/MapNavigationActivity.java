/*
 * Lets the user enter a start and an end place, choose bus, car or walking mode, and run a Baidu
 * MKSearch route query whose results come back through SearchListener. Transit results become rows
 * shown in place of the search history. Driving and walking results are stored with
 * app.setNavDetails and open a map screen for a result, whose reply is handled in
 * onActivityResult. Each search is also saved at the front of a history list cached through
 * FileUtils, and tapping a history row refills both fields and the stored coordinates, then
 * searches again. mSearch is created in initdata and bound in onStart before use, and startPoint
 * and endPoint are shared state that each search reads and then resets.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapNavigationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Cache key under which historyData is read in initdata and written back after every change to
	 * it.
	 */
	private static final String SEARCH_HISTORY = "searchHistory";
	private Button bus_btn, taxi_btn, feet_btn, change_btn;
	private AutoCompleteTextView start_et, end_et;
	private ListView result_listview, historyList;
	private BusNavigationAdapter adapter;
	private SearchListener listener;
	/**
	 * Rows for the result list; it backs adapter, is passed to app.setNavDetails, and each route
	 * callback clears and refills it.
	 */
	private List<Map<String, Object>> mdata;
	private MyTextWatcher textWatcher;
	private HistoryListAdapter historyAdapter;
	private LinearLayout footerView;
	/**
	 * Newest search first; each entry maps start and end to the typed text and, when known,
	 * startPoiLat, startPoiLon, endPoiLat and endPoiLon to E6 coordinates kept as decimal strings.
	 */
	private LinkedList<Map<String, String>> historyData;
	/**
	 * Request codes for the map screen opened from the driving and walking callbacks;
	 * onActivityResult also compares the result code against DRIVING.
	 */
	private static final int DRIVING = 100;
	private static final int WALKING = 101;

	private ArrayAdapter<String> sugAdapter = null;
	MKSearch mSearch = null;
	private int planType = 0; // 0 公交;1 自驾;2 步行
	private String currentCity = "";
	/**
	 * Coordinates set by the history list, the intent extras or a swap; searchTrafficLine prefers
	 * them over place names in some cases and resets both to null after each search.
	 */
	private GeoPoint startPoint = null, endPoint = null;
	/**
	 * Set in initdata when an intent is present; it makes searchTrafficLine use startPoint and
	 * endPoint whenever they are set, not only for searches started from history.
	 */
	private boolean isFromMapViewActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_navigation_layout);
		// initView must run first because initListener and initdata use the views it looks up.
		initView();
		initListener();
		initdata();
	}

	@Override
	public void initView() {
		super.initView();
		bus_btn = (Button) findViewById(R.id.bus);
		taxi_btn = (Button) findViewById(R.id.taxi);
		feet_btn = (Button) findViewById(R.id.feet);
		change_btn = (Button) findViewById(R.id.change);
		start_et = (AutoCompleteTextView) findViewById(R.id.start);
		end_et = (AutoCompleteTextView) findViewById(R.id.end);
		result_listview = (ListView) findViewById(R.id.listView1);
		historyList = (ListView) findViewById(R.id.history_list);
	}

	@Override
	public void initListener() {
		super.initListener();
		// button_left and button_right come from BaseActivity; onClick tells them apart by the ids
		// title_Left and title_right.
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		bus_btn.setOnClickListener(this);
		taxi_btn.setOnClickListener(this);
		feet_btn.setOnClickListener(this);
		change_btn.setOnClickListener(this);

		// Only end_et gets this listener. On focus the hint is parked in the view's tag and
		// cleared, and on losing focus it is read back from the tag, so focus must have been
		// gained once before it is lost.
		end_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// 获取焦点时将提示语暂时变成空，同时记住原始提示语；失去焦点时恢复
				if (!hasFocus) {
					et.setHint(et.getTag().toString());
				} else {
					String hint = et.getHint().toString();
					et.setTag(hint);
					et.setHint("");
				}
			}
		});
		result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the clicked row index and the current mode to the details screen.
				Intent intent = new Intent(MapNavigationActivity.this, MapNavigationDetailsActivity.class);
				intent.putExtra("index", position);
				intent.putExtra("planType", planType);
				startActivity(intent);
			}
		});
		
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 更新搜索条件；点击底部footer时清空历史记录
				if(historyData != null){
					// Rows 0 to size-1 are history entries and the footer added in initdata sits
					// at position size; with three entries, a tap at position 3 clears the history
					// and saves the empty list.
					if (historyData.size() > position) {
						Map<String, String> item = historyData.get(position);
						start_et.setText(item.get("start").toString());
						end_et.setText(item.get("end").toString());
						// A point is restored only when both of its halves were saved; otherwise
						// the previous startPoint or endPoint stays as it was.
						if(item.get("startPoiLat") != null && item.get("startPoiLon") != null){
							startPoint = new GeoPoint(Integer.parseInt(item.get("startPoiLat")), Integer.parseInt(item.get("startPoiLon")));
						}
						if(item.get("endPoiLat") != null && item.get("endPoiLon") != null){
							endPoint = new GeoPoint(Integer.parseInt(item.get("endPoiLat")), Integer.parseInt(item.get("endPoiLon")));
						}
						// Passing true lets searchTrafficLine use the restored points even when
						// the screen was not opened with an intent.
						searchTrafficLine(true);
					} else if(historyData.size() == position){
						historyData.clear();
						historyAdapter.notifyDataSetChanged();
						FileUtils.saveDataToCache1(app, SEARCH_HISTORY, historyData);
					}
				}
			}
		});
	}

	private void initdata() {
		// 默认是公交方式
		bus_btn.setBackgroundResource(R.drawable.dz_title_nbus);

		// City name used for every route and suggestion query; the default applies when the
		// preference is missing.
		currentCity = getSharedPreferences("config", MODE_PRIVATE).getString("currentcity", "深圳");

		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.history_footer, null);

		// The extras may carry a destination name and E6 coordinates; the end point is set only if
		// both latitude and longitude are non-zero.
		if (getIntent() != null) {
			isFromMapViewActivity = true;
			String endPlace = getIntent().getStringExtra("endPlace");
			if (!TextUtils.isEmpty(endPlace))
				end_et.setText(endPlace);

			int latitude = getIntent().getIntExtra("latitude", 0);
			int longitude = getIntent().getIntExtra("longitude", 0);
			if (latitude != 0 && longitude != 0) {
				endPoint = new GeoPoint(latitude, longitude);
			}
		}

		historyData = new LinkedList<Map<String, String>>();
		// The cached object is cast unchecked to a collection of string maps, so whatever
		// saveDataToCache1 stored under this key must have that shape.
		Object obj = FileUtils.getDataFromCache(app, SEARCH_HISTORY);
		if (!Utils.isEmpty(obj)) {
			historyData.addAll((Collection<? extends Map<String, String>>) obj);
		}

		historyAdapter = new HistoryListAdapter(this, historyData);
		// The footer is added before setAdapter, which older Android versions require; it has no
		// data object and is selectable, so the click handler receives its position.
		historyList.addFooterView(footerView, null, true);
		historyList.setAdapter(historyAdapter);

		mdata = new ArrayList<Map<String, Object>>();
		adapter = new BusNavigationAdapter(this, mdata);
		result_listview.setAdapter(adapter);

		// One suggestion adapter serves both fields, so suggestions fetched while typing in one
		// field also appear in the other's dropdown.
		sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		start_et.setAdapter(sugAdapter);
		end_et.setAdapter(sugAdapter);

		mSearch = new MKSearch();
		listener = new SearchListener();
		textWatcher = new MyTextWatcher();

		// The watchers are attached after the intent's setText above, so that initial text does
		// not start a suggestion search.
		start_et.addTextChangedListener(textWatcher);
		end_et.addTextChangedListener(textWatcher);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binds the search object to the map manager and this listener on every start, after
		// initdata has created mSearch in onCreate.
		mSearch.init(app.mBMapManager, listener);
	}

	/**
	 * Description：结果查询 <br>
	 */
	private void searchTrafficLine(boolean isSearchByHistory) {
		// Does nothing unless both fields are non-empty. Otherwise it records the pair in history,
		// builds the start and end nodes, and starts the query matching planType; results arrive
		// later in SearchListener, which hides the loading dialog shown here.
		String start, end;
		start = start_et.getText().toString();
		end = end_et.getText().toString();
		if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
			// 显示提示性对话框
			LoadingDialog.getInstance(MapNavigationActivity.this).showDialog();
			// An entry whose start and end text, joined, equal the new pair joined is removed, so
			// the pair moves to the front instead of being listed twice.
			for (int i = 0; i < historyData.size(); i++) {
				if ((historyData.get(i).get("start") + historyData.get(i).get("end").toString()).equals(start + end)) {
					historyData.remove(i);
					break;
				}
			}
			Map<String, String> newHistory = new HashMap<String, String>();
			newHistory.put("start", start);
			newHistory.put("end", end);
			// Coordinates are stored as E6 integers in text, for example a latitude of 22.5
			// degrees as 22500000, and parsed back with Integer.parseInt in the history click
			// handler.
			if(startPoint != null){
				newHistory.put("startPoiLat", startPoint.getLatitudeE6()+"");
				newHistory.put("startPoiLon", startPoint.getLongitudeE6()+"");
			}
			if(endPoint != null){
				newHistory.put("endPoiLat", endPoint.getLatitudeE6()+"");
				newHistory.put("endPoiLon", endPoint.getLongitudeE6()+"");
			}
			historyData.addFirst(newHistory);
			historyAdapter.notifyDataSetChanged();
			FileUtils.saveDataToCache1(app, SEARCH_HISTORY, historyData);

			// Each node gets either a coordinate in pt or a text name in name. The literal 我的位置
			// uses the app's current location, or shows a toast when there is none, and clears the
			// app start point. Otherwise startPoint is used when it is set and either the screen
			// came from an intent or the search came from history; all other cases use the typed
			// name, and app.setStartPoint mirrors the choice.
			MKPlanNode stNode = new MKPlanNode();
			if (start.equals("我的位置")) {
				if (app.getMyPlace() != null) {
					stNode.pt = app.getMyPlace();
				} else {
					// 无法定位当前位置
					Utils.toastInfo(MapNavigationActivity.this, "无法定位，请重新输入起点");
				}
				app.setStartPoint(null);
			} else {
				if (isFromMapViewActivity) {
					if (startPoint != null) {
						app.setStartPoint(startPoint);
						stNode.pt = startPoint;
					} else {
						stNode.name = start;
						app.setStartPoint(null);
					}
				} else {
					if (!isSearchByHistory) {
						stNode.name = start;
						app.setStartPoint(null);
					} else {
						if (startPoint != null) {
							app.setStartPoint(startPoint);
							stNode.pt = startPoint;
						} else {
							stNode.name = start;
							app.setStartPoint(null);
						}
					}
				}
			}

			// Same rules as for the start node, applied to the end field, endPoint and
			// app.setEndPoint.
			MKPlanNode enNode = new MKPlanNode();
			if (end.equals("我的位置")) {
				if (app.getMyPlace() != null) {
					enNode.pt = app.getMyPlace();
				} else {
					// 无法定位当前位置
					Utils.toastInfo(MapNavigationActivity.this, "无法定位，请重新输入终点");
				}
				app.setEndPoint(null);
			} else {
				if (isFromMapViewActivity) {
					if (endPoint != null) {
						app.setEndPoint(endPoint);
						enNode.pt = endPoint;
					} else {
						enNode.name = end;
						app.setEndPoint(null);
					}
				} else {
					if (!isSearchByHistory) {
						enNode.name = end;
						app.setEndPoint(null);
					} else {
						if (endPoint != null) {
							app.setEndPoint(endPoint);
							enNode.pt = endPoint;
						} else {
							enNode.name = end;
							app.setEndPoint(null);
						}
					}
				}
			}

			// 根据不同的交通工具类型，调用不同的接口
			switch (planType) {
			case 0:
				// 公交路线查询
				mSearch.transitSearch(currentCity, stNode, enNode);
				break;
			case 1:
				// 驾车路线查询
				mSearch.setDrivingPolicy(0);
				// The driving policy is set before each driving query; the transit and walking
				// queries take no policy here.
				mSearch.drivingSearch(currentCity, stNode, currentCity, enNode);
				break;
			case 2:
				// 步行路线查询
				mSearch.walkingSearch(currentCity, stNode, currentCity, enNode);
				break;

			default:
				break;
			}

			// 搜索后置空起点与终点
			startPoint = null;
			// Both points are used only once; a later search sees coordinates again only if the
			// history list or a swap sets them.
			endPoint = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search object created in initdata.
		mSearch.destory();
	}

	/**
	 * Handles the return from the map screen. A result code of DRIVING with a planType extra
	 * updates the mode buttons, and for mode 0 copies the stored navigation details into mdata and
	 * shows the result list instead of the history; any other result code shows the history list
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DRIVING:
			if (resultCode == DRIVING) {
				if (data != null) {
					// A missing extra yields -1, which leaves the button backgrounds unchanged.
					planType = data.getIntExtra("planType", -1);
					if (planType > -1)
						changeButtonBg(planType);

					if (planType == 0) {
						mdata.clear();
						mdata.addAll(app.getNavDetails());

						adapter.notifyDataSetChanged();

						historyList.setVisibility(View.GONE);
						result_listview.setVisibility(View.VISIBLE);
					}
				}
			} else {
				historyList.setVisibility(View.VISIBLE);
				result_listview.setVisibility(View.GONE);
			}
			break;
		case WALKING:
			if (resultCode == DRIVING) {
				if (data != null) {
					planType = data.getIntExtra("planType", -1);
					if (planType > -1)
						changeButtonBg(planType);

					if (planType == 0) {
						mdata.clear();
						mdata.addAll(app.getNavDetails());

						adapter.notifyDataSetChanged();

						historyList.setVisibility(View.GONE);
						result_listview.setVisibility(View.VISIBLE);
					}
				}
			} else {
				historyList.setVisibility(View.VISIBLE);
				result_listview.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		// Clears focus from both fields and hides the soft keyboard through start_et's window
		// token before searching with isSearchByHistory false.
		case R.id.title_right:
			start_et.clearFocus();
			end_et.clearFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			// 隐藏软键盘
			if (isOpen) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						start_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // no view may hold the focus now
			}
			searchTrafficLine(false);
			break;
		// Choosing a mode only updates planType and the buttons; no query runs until the search
		// button is pressed.
		case R.id.bus:
			planType = 0;
			changeButtonBg(v);
			break;
		case R.id.taxi:
			planType = 1;
			changeButtonBg(v);
			break;
		case R.id.feet:
			planType = 2;
			changeButtonBg(v);
			break;
		case R.id.change:
			changeStartAndEnd();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置按钮背景颜色
	 * 
	 * @param v
	 */
	private void changeButtonBg(View v) {
		// The button equal to v gets its n-prefixed drawable and the other two get the plain one,
		// so one button is highlighted when v is one of the three.
		View[] views = { bus_btn, taxi_btn, feet_btn };
		int[] nresources = { R.drawable.dz_title_nbus, R.drawable.dz_title_ncar, R.drawable.dz_title_nwalk };
		int[] resources = { R.drawable.dz_title_bus, R.drawable.dz_title_car, R.drawable.dz_title_walk };
		for (int i = 0; i < views.length; i++) {
			if (views[i] == v)
				views[i].setBackgroundResource(nresources[i]);
			else
				views[i].setBackgroundResource(resources[i]);
		}
	}

	/**
	 * Same as the View version but selects by index, which lines up with planType: 0 bus, 1 car, 2
	 * walk; any other value leaves all three plain.
	 */
	private void changeButtonBg(int planType) {
		View[] views = { bus_btn, taxi_btn, feet_btn };
		int[] nresources = { R.drawable.dz_title_nbus, R.drawable.dz_title_ncar, R.drawable.dz_title_nwalk };
		int[] resources = { R.drawable.dz_title_bus, R.drawable.dz_title_car, R.drawable.dz_title_walk };
		for (int i = 0; i < views.length; i++) {
			if (i == planType)
				views[i].setBackgroundResource(nresources[i]);
			else
				views[i].setBackgroundResource(resources[i]);
		}
	}

	/**
	 * Description：交换起点和终点的位置 <br>
	 */
	private void changeStartAndEnd() {
		// Swaps the texts and the stored points together so each coordinate stays paired with its
		// place name; each setText fires the text watcher and so a suggestion search.
		String start, end;
		start = start_et.getText().toString();
		end = end_et.getText().toString();
		start_et.setText(end);
		end_et.setText(start);
		
		GeoPoint point = startPoint;
		startPoint = endPoint;
		endPoint = point;
	}


	/**
	 * Receives MKSearch callbacks. The three route callbacks hide the loading dialog, ignore the
	 * call when error is 4 or res is null, and otherwise build one mdata row per plan holding
	 * display strings, a detail list, and the raw plan and result objects.
	 */
	class SearchListener implements MKSearchListener {

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			LoadingDialog.getInstance(MapNavigationActivity.this).hideDialog(); // also when nothing came back
			if (error != 4 && res != null) {
				mdata.clear();
				int num = res.getNumPlan();
				res.getTaxiPrice();
				for (int i = 0; i < num; i++) {

					Map<String, Object> item = new HashMap<String, Object>();
					// 获取该方案
					MKRoutePlan trp = res.getPlan(i);

					// 将坐标点详细数据转换保存到list里
					List<Map<String, String>> detailData = new ArrayList<Map<String, String>>();

					// Each detail list opens with a start entry and closes with an end entry built
					// from the current field texts, with the route steps between them.
					Map<String, String> startItem = new HashMap<String, String>();
					startItem.put("type", "start");
					startItem.put("content", "起点(" + start_et.getText().toString() + ")");
					detailData.add(startItem);

					MKRoute mkroute = null;
					for (int i1 = 0; i1 < trp.getNumRoutes(); i1++) {
						// 获取路线
						mkroute = trp.getRoute(0);
					}

					if (mkroute != null) {
						for (int j = 0; j < mkroute.getNumSteps(); j++) {
							Map<String, String> subItem = new HashMap<String, String>();

							MKStep step = mkroute.getStep(j);
							String content = step.getContent();
							// Steps with empty content are skipped. Content containing 左 or 西 is
							// marked left, 右 or 东 right, 直 or 向前 straight, checked in that order;
							// a step matching none is still added but has no type key.
							if (!TextUtils.isEmpty(content)) {
								if (content.contains("左") || content.contains("西")) {
									subItem.put("type", "left");
								} else if (content.contains("右") || content.contains("东")) {
									subItem.put("type", "right");
								} else if (content.contains("直") || content.contains("向前")) {
									subItem.put("type", "straight");
								}
								subItem.put("content", content);
								detailData.add(subItem);
							}
						}
					}
					Map<String, String> endItem = new HashMap<String, String>();
					endItem.put("type", "end");
					endItem.put("content", "终点(" + end_et.getText().toString() + ")");
					detailData.add(endItem);

					// Utils turns the plan time and distance into the clock, time and miles
					// strings; price is the taxi price of the whole result, the same for every
					// plan.
					item.put("clock", Utils.caculateClock(trp.getTime()));
					item.put("time", Utils.getTimeByHour(trp.getTime()));
					item.put("miles", Utils.getKilometres(trp.getDistance()));
					item.put("detail", detailData);
					item.put("price", res.getTaxiPrice());
					item.put("trp", trp);
					item.put("res", res);
					item.put("startPlace", start_et.getText().toString());
					item.put("endPlace", end_et.getText().toString());

					mdata.add(item);
				}

				// 保存本次搜索结果到app中
				app.setNavDetails(mdata);
				// 跳转到具体的地图页面中
				Intent intent = new Intent(MapNavigationActivity.this, MapNavigationMapActivity.class);
				// Walking rows are not shown in the list here; the map screen is opened with
				// request code WALKING and onActivityResult decides what to show once it returns.
				intent.putExtra("planType", planType);
				startActivityForResult(intent, WALKING);

				LoadingDialog.getInstance(MapNavigationActivity.this).hideDialog();
			}
		}

		/**
		 * Builds transit rows whose detail list links walks and bus lines in travel order, then
		 * shows them in the result list.
		 */
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			LoadingDialog.getInstance(MapNavigationActivity.this).hideDialog(); // also when nothing came back
			if (error != 4 && res != null) {
				String content, clock, time, miles, feet;
				List<Map<String, String>> detailData;
				int num = res.getNumPlan();// 方案数量
				mdata.clear();
				for (int i = 0; i < num; i++) {

					Map<String, Object> item = new HashMap<String, Object>();
					MKTransitRoutePlan trp = res.getPlan(i);// 获取该方案
					content = trp.getContent();
					clock = Utils.caculateClock(trp.getTime());
					time = Utils.getTimeByHour(trp.getTime());
					miles = Utils.getKilometres(trp.getDistance());
					// feet sums the distance of every route in the plan as a decimal string;
					// routes of 300 and 450 give 750.
					feet = "0";
					// 将坐标点详细数据转换保存到list里
					
					detailData = new ArrayList<Map<String, String>>();
					
					Map<String, String> startItem = new HashMap<String, String>();
					startItem.put("type", "start");
					startItem.put("content", "起点(" + start_et.getText().toString() + ")");
					detailData.add(startItem);

					List<Object> temp = new ArrayList<Object>();
					
					// The chaining loop starts from the plan's start, or from the end of a
					// leading walk.
					GeoPoint place = res.getStart().pt;
					Object obj;
					// Every route goes into temp. A first route of type 2 is also added to the
					// detail list at once and moves place to its end, so linking starts after it.
					for (int j = 0; j < trp.getNumRoute(); j++) {
						Map<String, String> subItem = new HashMap<String, String>();
						// 获取路线
						MKRoute mkroute = trp.getRoute(j);
						if(j == 0 && mkroute.getRouteType() == 2){
							place = mkroute.getEnd();
							subItem.put("type", "walk");
							subItem.put("content", mkroute.getTip());
							detailData.add(subItem);
						}

						feet = (Integer.parseInt(feet) + mkroute.getDistance()) + "";
						
						temp.add(mkroute);
					}
					// Lines follow the routes in temp, so at any place a matching route is found
					// before a matching line.
					for (int k = 0; k < trp.getNumLines(); k++) {
						MKLine line = trp.getLine(k);
						temp.add(line);
					}
					
					// 按起终点首尾相接的顺序串联步行路线与公交线路，每接上一段就从头重新查找
					for (int x = 0; x < temp.size(); x++) {
						// The scan stops once every segment in temp is in detailData, which also
						// holds the start item. With a leading walk, one line and a final walk,
						// temp has 3 entries, detailData grows from 2 to 3 to 4, and 4 - 1 = 3
						// ends the loop.
						if(temp.size() == detailData.size()-1){
							break;
						}
						obj = temp.get(x);
						Map<String, String> subItem = new HashMap<String, String>();
						if (obj instanceof MKRoute) {
							MKRoute route = (MKRoute) obj;
							
							// Points must match exactly in E6 units; if a full pass finds no
							// segment starting at place, the loop ends and the remaining segments
							// are left out.
							if(place.getLatitudeE6() == route.getStart().getLatitudeE6()
									&& place.getLongitudeE6() == route.getStart().getLongitudeE6()){
								place = route.getEnd();

								subItem.put("type", "walk");

								subItem.put("content", route.getTip());

								detailData.add(subItem);
								// Setting x to -1 becomes 0 after the loop increment, so the scan
								// restarts from the first entry with the new place.
								x = -1;
							}							
						} else if (obj instanceof MKLine) {
							MKLine line = (MKLine) obj;
							
							MKPoiInfo info = line.getGetOnStop();
							GeoPoint geoPoint = info.pt;
							// A line whose boarding stop has no coordinate can never be linked and
							// is passed over.
							if(geoPoint == null)
								continue;
							if(place.getLatitudeE6() == geoPoint.getLatitudeE6()
									&& place.getLongitudeE6() == geoPoint.getLongitudeE6()){
								place = line.getGetOffStop().pt;

								subItem.put("type", "transit");

								subItem.put("content", line.getTip());
								detailData.add(subItem);
								x = -1;
							}
						}
					}
					
					Map<String, String> endItem = new HashMap<String, String>();
					endItem.put("type", "end");
					endItem.put("content", "终点(" + end_et.getText().toString() + ")");
					detailData.add(endItem);

					item.put("content", content);
					item.put("clock", clock);
					item.put("time", time);
					item.put("miles", miles);
					item.put("feet", feet);
					item.put("detail", detailData);
					item.put("trp", trp);
					item.put("res", res);
					item.put("startPlace", start_et.getText().toString());
					item.put("endPlace", end_et.getText().toString());

					mdata.add(item);
				}

				// 保存本次搜索结果到app中
				app.setNavDetails(mdata);
				// Unlike walking and driving, transit rows appear directly in the result list,
				// which takes the place of the history list.
				adapter.notifyDataSetChanged();
				result_listview.setVisibility(View.VISIBLE);
				historyList.setVisibility(View.GONE);

				LoadingDialog.getInstance(MapNavigationActivity.this).hideDialog();
			}
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

			// A null result or suggestion list leaves the previous dropdown entries in place.
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			// Replaces the dropdown contents with the non-null keys of the new suggestions.
			sugAdapter.clear();
			for (MKSuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null) {
					sugAdapter.add(info.key);
				}
			}
			sugAdapter.notifyDataSetChanged();

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		/**
		 * Builds rows the same way as the walking callback, then opens the map screen with request
		 * code DRIVING.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			LoadingDialog.getInstance(MapNavigationActivity.this).hideDialog(); // also when nothing came back
			if (error != 4 && res != null) {
				List<Map<String, String>> detailData;
				mdata.clear();
				int num = res.getNumPlan();// 方案数量
				for (int i = 0; i < num; i++) {

					Map<String, Object> item = new HashMap<String, Object>();
					MKRoutePlan trp = res.getPlan(i);// 获取该方案

					// 将坐标点详细数据转换保存到list里
					detailData = new ArrayList<Map<String, String>>();

					Map<String, String> startItem = new HashMap<String, String>();
					startItem.put("type", "start");
					startItem.put("content", "起点(" + start_et.getText().toString() + ")");
					detailData.add(startItem);

					MKRoute mkroute = null;
					for (int i1 = 0; i1 < trp.getNumRoutes(); i1++) {
						// 获取路线
						mkroute = trp.getRoute(0);
					}

					if (mkroute != null) {
						for (int j = 0; j < mkroute.getNumSteps(); j++) {
							Map<String, String> subItem = new HashMap<String, String>();

							MKStep step = mkroute.getStep(j);
							String str = step.getContent();
							if (!TextUtils.isEmpty(str)) {
								if (str.contains("左") || str.contains("西")) {
									subItem.put("type", "left");
								} else if (str.contains("右") || str.contains("东")) {
									subItem.put("type", "right");
								} else if (str.contains("直") || str.contains("向前")) {
									subItem.put("type", "straight");
								}
								subItem.put("content", str);
								detailData.add(subItem);
							}
						}
					}

					Map<String, String> endItem = new HashMap<String, String>();
					endItem.put("type", "end");
					endItem.put("content", "终点(" + end_et.getText().toString() + ")");
					detailData.add(endItem);

					item.put("clock", Utils.caculateClock(trp.getTime()));
					item.put("time", Utils.getTimeByHour(trp.getTime()));
					item.put("miles", Utils.getKilometres(trp.getDistance()));
					item.put("detail", detailData);
					item.put("price", res.getTaxiPrice());
					item.put("trp", trp);
					item.put("res", res);
					item.put("startPlace", start_et.getText().toString());
					item.put("endPlace", end_et.getText().toString());

					mdata.add(item);
				}

				// 保存本次搜索结果到app中
				app.setNavDetails(mdata);

				// 跳转到具体的地图页面中
				Intent intent = new Intent(MapNavigationActivity.this, MapNavigationMapActivity.class);
				intent.putExtra("planType", planType);
				startActivityForResult(intent, DRIVING);

				LoadingDialog.getInstance(MapNavigationActivity.this).hideDialog();
			}

		}

		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int iError) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

		}

	}

	class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every non-empty change in either field, including setText from the history list or a
			// swap, starts a suggestion search in currentCity; emptying a field starts none.
			if (s.length() > 0)
				mSearch.suggestionSearch(s.toString(), currentCity);
		}

	}

}
