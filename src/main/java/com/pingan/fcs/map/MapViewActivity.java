/*
 * Shows a Baidu map centred on the user's location and lets the user search places by keyword. A
 * search first asks the app's own queryMapInfo service and, on an empty or failed reply, falls
 * back to a Baidu POI search in the current city. Either way the results are drawn as red markers,
 * and tapping one turns it blue, fills the detail bar and arms the nearby, go-there and call
 * actions. Started with an "mseList" extra, it uses a second layout and plots the passed results
 * instead of the default centre. The items list and either mapResultList or allPoi stay
 * index-aligned with the overlay markers, which onTap relies on. Keyword history lives in a
 * LinkedList capped at five entries and persisted through FileUtils.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.MyLocationOverlay.LocationMode;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pingan.fcs.R;
import com.pingan.fcs.api.CommonApi;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.MapSearchEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图页面
 */
public class MapViewActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * FileUtils cache key under which historyList is saved by searchByKeyWord and the footer, and
	 * read back in initdata.
	 */
	private static final String				SEARCH_INDEX_HISTORY	= "search_index_history";		// 搜索查询缓存key

	/**
	 * Action code sent with queryMapInfo; the reply arrives in refresh as param[0] equal to this
	 * value.
	 */
	private static final int				SEARCH_AROUND			= 100;								// 搜索周边


	private MyMapView						mMapView				= null;								// 视图
	private Button							companyBtn;// 公司
	private Button							hotelBtn;// 酒店
	private Button							friendBtn;// 好友探测
	private Button							deleteBtn;// 图标删除
	private Button							refreshBtn;// 刷新
	private Button							locationBtn, locationBtn2, backBtn;// 定位
	private AutoCompleteTextView			keyWorldsView			= null;				// 搜索地址
	private Button							searchBtn;// 搜索
	private Button							plusBtn, reduceBtn, plusBtn2, reduceBtn2;// +/-
	/**
	 * Default map centre used by initdata when not opened from a result list; converted to E6
	 * there, 22.549383 becomes 22549383.
	 */
	private double							cLat					= 22.549383;
	private double							cLon					= 114.066177;
	/**
	 * Result list taken from the "mseList" extra; a non-null value selects the map_view_2 layout
	 * and is plotted by initOverlay.
	 */
	public List<MapSearchEntity>			getIntentResultList;
	/**
	 * Entities in the same order as the markers when filled by refresh or by a multi-item
	 * initOverlay; onTap reads it before allPoi.
	 */
	public List<MapSearchEntity>			mapResultList;
	private MapController					mMapController			= null;						// 地图控制器
	private MKSearch						mkSearch				= null;								// 地址查找


	private SharedPreferences				spf						= null;
	private String							currentCity				= "";							// 当前城市
	/**
	 * Newest keyword first, at most five entries after searchByKeyWord; the adapter wraps this
	 * same instance.
	 */
	private LinkedList<String>				historyList				= new LinkedList<String>();
	private MyHistoryAdapter				historyAdapter;
	/**
	 * Set to E6 coordinates just before MapAroundActivity is started; static, so the values are
	 * held on the class, not put in the intent.
	 */
	public static int						sendLatitude			= 0, sendLongitude = 0;		//周边搜索经纬度

	private View							bottom1, bottom2;
	private TextView						nameTv, addressTv, liebiaoTv;
	private RelativeLayout					aroundRl, thereRl, phoneRl;
	/**
	 * Selected place, set by onTap or by a single-item initOverlay and read by the around, there
	 * and phone actions.
	 */
	private GeoPoint						tapPoint=null;
	private String							endPlace  = "";
	private String							phoneNum="";

	private MyOverlay						mOverlay				= null;
	/**
	 * Markers in overlay order, so a tap index i maps to items.get(i).
	 */
	private List<OverlayItem>				items;
	/**
	 * Baidu POIs that have a point, one per marker after onGetPoiResult.
	 */
	private List<MKPoiInfo>					allPoi;
	private String	keyWord="";
	/**
	 * When true, initdata skips the default centre and location fixes do not pan the map.
	 */
	private boolean isFromAround = false;//是否由周边搜索结果列表进入

	LocationClient							mLocClient;
	LocationData							locData					= null;
	public MyLocationListenner				myListener				= new MyLocationListenner();
	MyLocationOverlay						myLocationOverlay		= null;									// 定位图层
	private SearchListener					myMKListener;
	private RelativeLayout					parentRl, searchAroundRl, goToThereRl, settingsRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout choice depends on whether a result list came in; both layouts are then wired by
		// the same initView.
		if (getIntent()!=null) {
			getIntentResultList =(List<MapSearchEntity>) getIntent().getSerializableExtra("mseList");
			if (getIntentResultList==null) {
				setContentView(R.layout.mapview_act);
			} else {
				isFromAround = true;
				setContentView(R.layout.map_view_2);
				// The list label only exists in map_view_2 and simply closes the map to return to
				// the list.
				liebiaoTv = (TextView) findViewById(R.id.liebiao_tv);
				liebiaoTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}else {
			setContentView(R.layout.mapview_act);
		}
		// Order matters: initView finds the views that initListener and initdata use.
		initView();
		initListener();
		initdata();
	}

	@Override
	public void initView() {
		super.initView();

		mMapView = (MyMapView) findViewById(R.id.bmapView);
		backBtn = (Button) findViewById(R.id.button1);
		parentRl = (RelativeLayout) findViewById(R.id.parent);
		searchAroundRl = (RelativeLayout) findViewById(R.id.search_around_rl);
		goToThereRl = (RelativeLayout) findViewById(R.id.to_there_rl);
		settingsRl = (RelativeLayout) findViewById(R.id.settings_rl);

		companyBtn = (Button) findViewById(R.id.company_btn);
		hotelBtn = (Button) findViewById(R.id.hotel_btn);
		friendBtn = (Button) findViewById(R.id.friend_btn);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		refreshBtn = (Button) findViewById(R.id.refresh_btn);
		locationBtn = (Button) findViewById(R.id.location_btn);
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
		searchBtn = (Button) findViewById(R.id.search_btn);
		plusBtn = (Button) findViewById(R.id.plus_btn);
		reduceBtn = (Button) findViewById(R.id.reduce_btn);

		locationBtn2 = (Button) findViewById(R.id.location_btn2);
		plusBtn2 = (Button) findViewById(R.id.plus_btn2);
		reduceBtn2 = (Button) findViewById(R.id.reduce_btn2);
		bottom1 = findViewById(R.id.bottom1);
		bottom2 = findViewById(R.id.bottom2);
		nameTv = (TextView) findViewById(R.id.name_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		aroundRl = (RelativeLayout) findViewById(R.id.around_rl);
		thereRl = (RelativeLayout) findViewById(R.id.there_rl);
		phoneRl = (RelativeLayout) findViewById(R.id.phone_rl);
		// Hands both bottom bars to MyMapView through static fields.
		MyMapView.bottom1 = bottom1;
		MyMapView.bottom2 = bottom2;
		// Alpha 178 of 255 gives about 70% opaque black behind the top bar.
		findViewById(R.id.top_ll).setBackgroundColor(Color.argb(178, 0, 0, 0));
	}
	
	@Override
	public void onClick(View view) {
		
		// One intent is shared by the branches that start another activity.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.button1:
			this.finish();
			break;
		case R.id.search_btn:
			// Stored in the field, not just passed, so refresh can fall back to a Baidu search
			// with the same keyword.
			keyWord = keyWorldsView.getText().toString();
			searchByKeyWord(keyWord);
			break;
		case R.id.location_btn:
			location();
			break;
		case R.id.reduce_btn:
			if (mMapController != null) {
				mMapController.zoomOut();
			}
			break;
		case R.id.plus_btn:
			if (mMapController != null) {
				mMapController.zoomIn();
			}
			break;
		case R.id.to_there_rl:
			intent.setClass(this, MapNavigationActivity.class);
			startActivity(intent);
			break;
		case R.id.search_around_rl:
			intent.setClass(this, MapAroundActivity.class);
			// Without a known location the static coordinates keep whatever was last sent.
			if (app!=null&&app.getMyPlace()!=null) {
				sendLatitude=app.getMyPlace().getLatitudeE6();
				sendLongitude=app.getMyPlace().getLongitudeE6();
			}
			startActivity(intent);
			break;
		case R.id.location_btn2:
			location();
			break;
		case R.id.reduce_btn2:
			if(mMapController!=null)
				mMapController.zoomOut();
			
			break;
		case R.id.plus_btn2:
			if(mMapController!=null)
				mMapController.zoomIn();
			break;
		case R.id.around_rl:
			intent.setClass(this, MapAroundActivity.class);
			if (tapPoint!=null) {
				sendLatitude=tapPoint.getLatitudeE6();
				sendLongitude=tapPoint.getLongitudeE6();
			}
			startActivity(intent);
			break;
			
		case R.id.there_rl:
			intent.setClass(this, MapNavigationActivity.class);
			// Extras are only added when a place has been selected; otherwise the navigation
			// screen opens bare.
			if (!TextUtils.isEmpty(endPlace)) {
				intent.putExtra("endPlace", endPlace);
			}
			if (tapPoint!=null) {
				intent.putExtra("latitude", tapPoint.getLatitudeE6());
				intent.putExtra("longitude", tapPoint.getLongitudeE6());
			}
			startActivity(intent);
			break;
		case R.id.phone_rl:
			if (TextUtils.isEmpty(phoneNum)) {
				Utils.toastInfo(this, "无电话号码");
				return;
			}
			// Only the first number is dialled: "123,456" becomes "123".
			if (phoneNum.contains(",")) {
				phoneNum = phoneNum.split(",", 2)[0];
			}
			String uri = "tel:"+phoneNum;
			// ACTION_CALL dials at once instead of showing the dialer, so it needs the CALL_PHONE
			// permission.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(phoneIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(final Object... param) {
		super.refresh(param);
		// param[0] is the action code set in searchByKeyWord; param[1] is the raw JSON reply.
		int action = (Integer) param[0];
		switch (action) {
		case SEARCH_AROUND://获取周边搜索结果
			try {
				if (param.length > 1 && param[1] instanceof String && param[1] != null) {
					String data = (String) param[1];
					JSONObject dataObj = new JSONObject(data);	
					String code = dataObj.optString("code");
					// Only code "1" is treated as success; anything else falls back to the Baidu
					// search.
					if (code.equals("1")) {
						JSONArray jsonArray = dataObj.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							// Markers and lists are cleared together so marker i stays paired with
							// mapResultList entry i.
							mapResultList.clear();
							mOverlay.removeAll();
							items.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								String mapId = item.optString("mapId");
								String title = item.optString("title");
								String city = item.optString("city");
								String address = item.optString("address");
								String longitude = item.optString("longitude");
								String latitude = item.optString("latitude");
								String telephone = item.optString("telphone");
								if (!TextUtils.isEmpty(telephone)) {
									// The literal text "null" in the reply is treated as no phone
									// number.
									if (telephone.equals("null")) {//判断数据中包含null字符串
										telephone="";
									}
								}
								String type = item.optString("type");
								String series = item.optString("series");
								String levelType = item.optString("levelType");

								// Degrees become E6 integers, "22.5" giving 22500000; a blank or
								// malformed value throws and is caught below.
								GeoPoint point = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6), (int) (Double.parseDouble(longitude) * 1E6));
								OverlayItem tmp = new OverlayItem(point, "", i + "");
								tmp.setMarker(getResources().getDrawable(R.drawable.ss2_hongpao));
								mOverlay.addItem(tmp);
								items.add(tmp);
								
								MapSearchEntity mapEntity = new MapSearchEntity();
								mapEntity.setMapId(mapId);
								mapEntity.setCompanyName(title);
								mapEntity.setCity(city);
								mapEntity.setAddress(address);
								mapEntity.setLongitude(longitude);
								mapEntity.setLatitude(latitude);
								mapEntity.setType(type);
								mapEntity.setPhone(telephone);
								mapEntity.setLevelType(levelType);
								mapEntity.setSeries(series);
								mapResultList.add(mapEntity);
							}
							// Overlays are rebuilt from scratch with the location layer first and
							// the result markers second.
							mMapView.getOverlays().clear();
							mMapView.getOverlays().add(myLocationOverlay);
							mMapView.getOverlays().add(mOverlay);
							mMapView.refresh();
							// Zoom 13 shows a wider area than the initial 16 so several results
							// fit.
							mMapView.getController().setZoom(13);
							if (app.getMyPlace() != null)
								mMapView.getController().animateTo(app.getMyPlace());
							// The dialog is hidden here on success; on the fallback paths
							// onGetPoiResult hides it.
							LoadingDialog.getInstance(this).hideDialog();
						} else {// 根据关键字搜索
							if (!TextUtils.isEmpty(keyWord)) {
								mkSearch.poiSearchInCity(currentCity, keyWord);
							}
						}
					} else {// 根据关键字搜索
						if (!TextUtils.isEmpty(keyWord)) {
							mkSearch.poiSearchInCity(currentCity, keyWord);
						}
					}
				} else {// 根据关键字搜索
					if (!TextUtils.isEmpty(keyWord)) {
						mkSearch.poiSearchInCity(currentCity, keyWord);
					}
				}
			} catch (Exception e) {
				if (!TextUtils.isEmpty(keyWord)) {
					mkSearch.poiSearchInCity(currentCity, keyWord);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		
		aroundRl.setOnClickListener(this);
		thereRl.setOnClickListener(this);
		phoneRl.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		searchAroundRl.setOnClickListener(this);
		goToThereRl.setOnClickListener(this);
		settingsRl.setOnClickListener(this);
		
		companyBtn.setOnClickListener(this);
		hotelBtn.setOnClickListener(this);
		friendBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);
		reduceBtn.setOnClickListener(this);
		
		locationBtn2.setOnClickListener(this);
		plusBtn2.setOnClickListener(this);
		reduceBtn2.setOnClickListener(this);
		// The hint is moved into the tag on focus and restored from it on blur, which needs focus
		// gained before lost so the tag is set.
		keyWorldsView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				AutoCompleteTextView _v = (AutoCompleteTextView) view;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());
				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
					// Shows the history list as soon as the field gains focus, before any typing.
					_v.showDropDown();
				}
			}
		});
		// arg2 is the row position; the last row is the footer, which has its own click handler,
		// so only history rows start a search.
		keyWorldsView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (historyList != null) {
					if (historyList.size() > arg2) {
						String history = historyList.get(arg2);
						keyWorldsView.setText(history);
						keyWord = history;
						searchByKeyWord(keyWord);
					} else {
						historyList.size();
					}
				}
			}
		});
	}

	private void initdata() {
		spf = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The location listener writes this key, so a later launch reads the last located city;
		// the default applies before any fix.
		currentCity = getSharedPreferences("config", Context.MODE_PRIVATE).getString("currentcity", "深圳");
		
		CApplication.setViewSelEffect(this, goToThereRl, 0);
		CApplication.setViewSelEffect(this, searchAroundRl, 0);
		// Restores history saved by an earlier session.
		Object obj = FileUtils.getDataFromCache(app, SEARCH_INDEX_HISTORY);
		if (!Utils.isEmpty(obj)) {
			historyList.addAll((List<String>) obj);
		}

		// The adapter gets the same list instance, so edits to historyList show after
		// notifyDataSetChanged.
		historyAdapter = new MyHistoryAdapter(historyList);

		keyWorldsView.setAdapter(historyAdapter);
		
		// Clicks are enabled so marker taps reach MyOverlay.onTap.
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(16);
		mMapView.setBuiltInZoomControls(true);
		if (!isFromAround) {
			mMapController.setCenter(new GeoPoint((int) (cLat * 1e6), (int) (cLon * 1e6)));// 设置地图中心点
		}
		mMapView.showScaleControl(true);
		// Created here but bound to the map manager and listener in onStart.
		mkSearch = new MKSearch();
		myMKListener = new SearchListener();

		// Lists and overlay must exist before initOverlay and before any tap or search result uses
		// them.
		items = new ArrayList<OverlayItem>();
		allPoi = new ArrayList<MKPoiInfo>();
		mapResultList = new ArrayList<MapSearchEntity>();
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ss2_hongpao), mMapView);
		// Plots passed-in results first, then starts location and asks for a fix.
		initOverlay();
		initLocation();
		location();
		
	}

	// 初始化位置
	private void initLocation() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll gives Baidu-datum latitude and longitude, matching the map's GeoPoints.
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		// The client must be started before location() calls requestLocation.
		mLocClient.start();
		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		// Shows the heading from locData.direction, updated in the listener.
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mMapView.refresh();
		Log.i("LocationMapActivity", "onCreate");
	}


	// 初始化overlay
	private void initOverlay() {
		// Passes the from-list flag to MyMapView through a static field.
		MyMapView.isFromAround = isFromAround;
		if (getIntentResultList!=null&&getIntentResultList.size()!=0) {
			GeoPoint point=null;
			for (int i = 0; i < getIntentResultList.size(); i++) {
				MapSearchEntity bean = getIntentResultList.get(i);
				// Same degree-to-E6 conversion as in refresh, applied to each passed entity.
				point=new GeoPoint((int) (Double.parseDouble(bean.getLatitude()) * 1E6), (int) (Double.parseDouble(bean.getLongitude()) * 1E6));
				OverlayItem tmp = new OverlayItem(point, "", i+"");
				tmp.setMarker(getResources().getDrawable(R.drawable.ss2_hongpao));
				mOverlay.addItem(tmp);
				items.add(tmp);
			}
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.getOverlays().add(mOverlay);
			mMapView.refresh();
			mMapView.getController().setZoom(13);
			
			// A single result is selected right away: the map pans to it and the detail bar is
			// filled without a tap.
			if (getIntentResultList.size()==1) {
				MapSearchEntity bean = getIntentResultList.get(0);
				mMapView.getController().animateTo(point);
				tapPoint = point;
				endPlace = bean.getCompanyName();
				phoneNum = bean.getPhone() ;
				nameTv.setText(endPlace);
				addressTv.setText(bean.getAddress());
			}else{
				// With several results the entities are copied so onTap can index them by marker
				// position.
				if (mapResultList!=null) {
					mapResultList.clear();
					mapResultList.addAll(getIntentResultList);
				}
				
				if (app.getMyPlace() != null) {
					mMapView.getController().animateTo(app.getMyPlace());
				}
			}
		}
		
	}
	/**
	 * 
	 * 返回查询搜索到的POI信息
	 * 
	 */
	class SearchListener implements MKSearchListener {

		// 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// Hidden first so every outcome, including errors, clears the loading dialog.
			LoadingDialog.getInstance(MapViewActivity.this).hideDialog();
			if (error == 100) {// 未找到结果
				Utils.toastInfo(MapViewActivity.this, "抱歉，未找到结果");
				return;
			}
			if (error != 0 || res == null) {
				Utils.toastInfo(MapViewActivity.this, "搜索出错啦..");
				return;
			}
			// 清空地址集合

			mOverlay.removeAll();
			items.clear();
			mapResultList.clear();
			allPoi.clear();

			for (int i = 0; i < res.getAllPoi().size(); i++) {
				MKPoiInfo infor = res.getAllPoi().get(i);
				// POIs without a point get no marker and stay out of allPoi, so a marker's index
				// is its POI's index in allPoi; a marker's snippet still holds the original index i.
				if (infor.pt != null) {
					allPoi.add(infor);
					OverlayItem tmp = new OverlayItem(infor.pt, "", i+"");
					tmp.setMarker(getResources().getDrawable(R.drawable.ss2_hongpao));
					mOverlay.addItem(tmp);
					items.add(tmp);
				}
			}
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.getOverlays().add(mOverlay);
			mMapView.refresh();
			// Same zoom and recentre as the server result path in refresh.
			mMapView.getController().setZoom(13);

			if (app.getMyPlace() != null) {
				mMapView.getController().animateTo(app.getMyPlace());
			}

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult suggestionResult, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult drivingRouteResult, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult busLineResult, int iError) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
		}
	}

	// 关键字搜索
	private void searchByKeyWord(String keyWord) {
		// A blank keyword does nothing: no history change, no request.
		if (!TextUtils.isEmpty(keyWord)) {
			// 关键字搜索
			keyWorldsView.clearFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			// Hides the keyboard only when the input method reports itself active.
			if (isOpen) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Drops an existing copy of the keyword so it moves to the front instead of repeating.
			for (int i = 0; i < historyList.size(); i++) {
				if (historyList.get(i).equals(keyWord)) {
					historyList.remove(i);
				}
			}
			historyList.addFirst(keyWord);
			// addFirst leaves at most six entries, so removing index 5 drops the oldest:
			// [a,b,c,d,e] plus f gives [f,a,b,c,d].
			if (historyList.size() > 5)
				historyList.remove(5);
			FileUtils.saveDataToCache1(app, SEARCH_INDEX_HISTORY, historyList);
			historyAdapter.notifyDataSetChanged();
			if (!TextUtils.isEmpty(currentCity)) {
				// 请求周边搜索
				if (!TextUtils.isEmpty(keyWord)) {
					// The reply comes back through refresh with SEARCH_AROUND as the action.
					CommonApi.getInstance().queryMapInfo(currentCity, keyWord, "", "", "", false, this, SEARCH_AROUND);
				}
				// The loading dialog only appears when a city is known and a request was sent.
				LoadingDialog.getInstance(MapViewActivity.this).showDialog();
			}

		}
	}

	// 定位
	private void location() {
		mLocClient.requestLocation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start so the POI search is bound before a keyword search can reach it.
		mkSearch.init(app.mBMapManager, myMKListener);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map is destroyed, so the listener no longer
		// refreshes it.
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Backs the keyword dropdown: one row per history entry plus a last footer row that clears the
	 * history.
	 */
	class MyHistoryAdapter extends BaseAdapter implements Filterable {

		private final Object							mLock			= new Object();
		/**
		 * The shared historyList; mObjects is only ever set from filter results.
		 */
		private LinkedList<String>						data;
		private List<String>							mObjects;																				// 所有的原始数据

		private ArrayList<String>						mOriginalValues;															// 原始记录
		private ArrayFilter								mFilter;																				// 过滤器

		public MyHistoryAdapter(LinkedList<String> list) {
			data = list;
		}

		@Override
		public int getCount() {
			// One extra position for the footer, so an empty history still shows a single footer
			// row.
			return data.size() + 1;// 加上footer
		}

		@Override
		public Object getItem(int position) {

			// A null item marks the footer position, which drives both the view type and getView.
			return position < data.size() ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep footer and history rows from being recycled into each other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			return getItem(position) == null ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Object item = getItem(position);
			if (item == null) {// 底部
				if (convertView == null) {
					// The footer clears the list, refreshes the dropdown and saves the empty list
					// to the cache.
					convertView = getLayoutInflater().inflate(R.layout.history_footer, null);

					convertView.setOnClickListener(new OnClickListener() {

						public void onClick(View view) {
							historyList.clear();
							historyAdapter.notifyDataSetChanged();
							FileUtils.saveDataToCache1(app, SEARCH_INDEX_HISTORY, historyList);
						}
					});
				}
			} else {

				Holder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.map_index_history_item, null);
					holder = new Holder();
					holder.tv = (TextView) convertView.findViewById(R.id.textView1);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.tv.setText(data.get(position));
			}
			return convertView;
		}

		class Holder {

			TextView	tv;
		}

		/**
		 * {@inheritDoc}
		 */
		public Filter getFilter() {
			// One filter is created lazily and reused.
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		/**
		 * <p>
		 * An array filter constrains the content of the array adapter with a
		 * prefix. Each item that does not start with the supplied prefix is
		 * removed from the list.
		 * </p>
		 */
		private class ArrayFilter extends Filter {

			// 执行过滤并且返回过滤结果。
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// mOriginalValues存放原始数据
				if (mOriginalValues == null) {
					synchronized (mLock) {
						mOriginalValues = new ArrayList<String>(mObjects);// mOriginalValues是Adapter中原有的数据，这里已String形式存入。
					}
				}

				// With no prefix, a copy of the whole snapshot is returned.
				if (prefix == null || prefix.length() == 0) {
					// 如果没有前缀要求，那么返回原始数据
					ArrayList<String> list;
					synchronized (mLock) {
						list = new ArrayList<String>(mOriginalValues);
					}
					results.values = list;
					results.count = list.size();
				} else {
					// Matching ignores case; a value matches if it or any space-separated word
					// starts with the prefix, so "Shenzhen Bay" matches "bay".
					String prefixString = prefix.toString().toLowerCase();

					ArrayList<String> values;
					synchronized (mLock) {
						values = mOriginalValues;
					}

					int count = values.size();
					// 新建存放过滤结果的ArrayList
					ArrayList<String> newValues = new ArrayList<String>(count);

					// 从原始数据中过滤出符合条件的数据
					for (int i = 0; i < count; i++) {
						String value = values.get(i);
						String valueText = value.toString().toLowerCase();
						// 首字母匹配
						if (valueText.startsWith(prefixString)) {
							newValues.add(value);
						} else {
							// 按空格分隔后再次匹配
							final String[] words = valueText.split(" ");
							final int wordCount = words.length;
							for (int k = 0; k < wordCount; k++) {
								if (words[k].startsWith(prefixString)) {
									newValues.add(value);
									break;
								}
							}
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			// 把过滤后的值返回出来
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// 如果有过滤结果，则更新到Adapter中
				mObjects = (List<String>) results.values;
				// No matches invalidates the list instead of only notifying a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves the map unchanged.
			if (location == null)
				return;
			if (!TextUtils.isEmpty(location.getCity())) {
				String city = location.getCity();
				// Strips a trailing 市, so "深圳市" is saved as "深圳"; one-character names are not
				// saved.
				if (city.length() > 1) {
					if (city.substring(city.length() - 1).equals("市"))
						city = city.substring(0, city.length() - 1);
					spf.edit().putString("currentcity", city).commit();
				}
			}
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();

			// When the app holds no place, a new point is built here and used only for the pan
			// below.
			GeoPoint myPlace = app.getMyPlace();
			if (myPlace == null) {
				// Fix in degrees becomes E6, so 22.549383 gives 22549383.
				myPlace = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
			} else {
				myPlace.setLatitudeE6((int) (locData.latitude * 1e6));
				myPlace.setLongitudeE6((int) (locData.longitude * 1e6));
			}
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = 500;
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			Log.d("LocationOverlay", "receive location, animate to it");
			// Opened from a result list, the map stays on the results rather than following the
			// user.
			if (!isFromAround) {
				mMapController.animateTo(myPlace);
			}
			myLocationOverlay.setLocationMode(LocationMode.FOLLOWING);

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 显示自定义Overlay
	 */
	class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MyMapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		protected boolean onTap(int i) {
			// The tapped marker is set to the blue icon and every other marker to red, so one
			// selection shows at a time.
			for (int j = 0; j < items.size(); j++) {
				OverlayItem addItem = items.get(j);
				if (j == i) {
					addItem.setMarker(getResources().getDrawable(R.drawable.ss2_lanpao));
					mOverlay.updateItem(addItem);
				} else {
					addItem.setMarker(getResources().getDrawable(R.drawable.ss2_hongpao));
					mOverlay.updateItem(addItem);
				}
				mMapView.refresh();
			}
			
			// mapResultList is read first when non-empty, otherwise allPoi; i is the marker's
			// position in both.
			if(mapResultList.size()>0){
				MapSearchEntity bean = mapResultList.get(i);
				// Point rebuilt from the entity's string coordinates, same conversion as refresh.
				GeoPoint point = new GeoPoint((int) (Double.parseDouble(bean.getLatitude()) * 1E6), (int) (Double.parseDouble(bean.getLongitude()) * 1E6));
				mMapView.getController().animateTo(point);
				tapPoint = point;
				endPlace = bean.getCompanyName();
				phoneNum = bean.getPhone();
				if (!TextUtils.isEmpty(endPlace)) {
					nameTv.setText(endPlace);
				}
				if (!TextUtils.isEmpty(bean.getAddress())) {
					addressTv.setText(bean.getAddress());
				}
			}else if(allPoi.size()>0){
				MKPoiInfo allPoi2 = allPoi.get(i);
				mMapView.getController().animateTo(allPoi2.pt);
				tapPoint = allPoi2.pt;
				endPlace = allPoi2.name;
				phoneNum = allPoi2.phoneNum;
				if (!TextUtils.isEmpty(endPlace)) {
					nameTv.setText(endPlace);
				}
				if (!TextUtils.isEmpty(allPoi2.address)) {
					addressTv.setText(allPoi2.address);
				}
			}
			// Registers this overlay with MyMapView through a static field.
			MyMapView.pop = this;
			// Swaps the bottom bars so the detail bar with the actions is shown.
			Utils.hideBottomBar(bottom1);
			Utils.showBottomBar(bottom2);
			// Returning true marks the tap as handled by this overlay.
			return true;
		}
	}
}
