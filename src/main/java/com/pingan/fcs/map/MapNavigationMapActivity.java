/*
 * Shows one navigation plan (transit, driving or walking) on a Baidu MapView and lets the user run
 * the route search again in another mode. On creation the activity reads a plan index, a mode and
 * a from-details flag from its intent. It takes the matching entry from the application's shared
 * nav-details list, fills the bottom bar and draws the stored route through one of three overlay
 * methods. The mode buttons call searchByType, and its asynchronous answers arrive in the inner
 * listener, which rebuilds the list of plan maps (keys such as res, trp, time, miles, detail,
 * startPlace, endPlace) and publishes it through app.setNavDetails. Driving and walking answers
 * are then redrawn in place, while a transit answer closes the activity with result code 100. The
 * MKSearch object is created at the end of initdata and bound to the map manager in onStart, so it
 * exists before onStart runs.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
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
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All taps on the back button, the three mode buttons and the bottom bar go through onClick, which
 * tells them apart by view id.
 */
public class MapNavigationMapActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Paused, resumed, destroyed and saved together with the activity by the lifecycle overrides
     * near the end of the class.
     */
    private MapView mMapView = null;
    // 全局存储
    private List<Map<String, Object>> mdata = new ArrayList<Map<String, Object>>();

    private LinearLayout bottomLl;// 底部布局，跳转按钮
    private LinearLayout contentLl;// 底部布局，跳转按钮中间的路线详情
    private TextView valueTv, priceTv;// 方案名称，时间/里程
    private Button bus_btn, taxi_btn, feet_btn;// 公交，打车，步行
    private TextView clockTv, timeTv, milesTv, feetTv;// 时间，里程，换乘步行距离
    private RelativeLayout bottomRl;// 底部布局

    /**
     * Only one route is visible at a time, because each draw method clears the map's overlays
     * before adding the new overlay it stores here.
     */
    TransitOverlay transitOverlay = null;
    RouteOverlay routeOverlay = null;
    /**
     * Also indexes the three-element button and drawable arrays, so a value outside 0–2 matches no
     * case in initdata and highlights no button.
     */
    private int planType = 0;//0-公交,1-自驾,2-步行
    /**
     * City passed to every route search, for the start and the end alike; loaded from preferences
     * in initdata.
     */
    private String currentCity = "";

    /**
     * Decides what a tap on the bottom bar does: hand planType back to the caller, or open the
     * details screen.
     */
    private boolean fromDetails = false;//是否来自于详情

    // 路线搜索
    MKSearch mSearch = null;
    /**
     * Filled from the chosen nav-details entry in initdata; searchByType does nothing while either
     * one is empty, and the value 我的位置 means the device location.
     */
    private String startPlace, endPlace;// 起点 ，终点
    /**
     * Receives all search answers; handed to mSearch in onStart rather than at construction.
     */
    private MyMKSearchListener myMKSearchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: initView finds the views that initListener and initdata use, and
        // initdata creates mSearch, which onStart needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_navigation_map_layout);
        initView();
        initListener();
        initdata();
    }

    public void initView()
    {
        super.initView();
        // Every view found here is used unguarded later, so each id must exist in
        // map_navigation_map_layout.
        mMapView = (MapView) findViewById(R.id.bmapView);
        bottomLl = (LinearLayout) findViewById(R.id.bottom);
        contentLl = (LinearLayout) findViewById(R.id.content);
        valueTv = (TextView) findViewById(R.id.value);
        priceTv = (TextView) findViewById(R.id.price);
        bus_btn = (Button) findViewById(R.id.bus);
        taxi_btn = (Button) findViewById(R.id.taxi);
        feet_btn = (Button) findViewById(R.id.feet);
        clockTv = (TextView) findViewById(R.id.clock);
        timeTv = (TextView) findViewById(R.id.time);
        milesTv = (TextView) findViewById(R.id.miles);
        feetTv = (TextView) findViewById(R.id.walk);
        bottomRl = (RelativeLayout) findViewById(R.id.relativeLayout1);
    }

    public void initListener()
    {
        super.initListener();
        button_left.setOnClickListener(this);
        bottomLl.setOnClickListener(this);
        bus_btn.setOnClickListener(this);
        taxi_btn.setOnClickListener(this);
        feet_btn.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initdata()
    {
        // Falls back to 深圳 when no city has been stored under currentcity in the config
        // preferences.
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        currentCity = sp.getString("currentcity", "深圳");
        // Zoom 12 stays in effect when no route is drawn; drawing a route switches to zoom 14.
        mMapView.setBuiltInZoomControls(false);// 隐藏地图上内置的放大缩小控件
        mMapView.getController().setZoom(12);
        mMapView.getController().enableClick(true);

        if (getIntent() != null)
        {
            // The index applies only to transit; the driving and walking cases always read entry 0
            // of the list.
            int index = getIntent().getIntExtra("index", 0);
            planType = getIntent().getIntExtra("planType", 0);
            fromDetails = getIntent().getBooleanExtra("fromDetails", false);
            List<Map<String, Object>> navDetails = app.getNavDetails();
            switch (planType)
            {
            case 0:// 公交
                priceTv.setVisibility(View.GONE);
                bottomRl.setVisibility(View.VISIBLE);
                contentLl.setVisibility(View.VISIBLE);
                MKTransitRouteResult res = null;
                MKTransitRoutePlan trp = null;
                // An out-of-range index or a missing list leaves res and trp null, so
                // getTransitRoutePlan draws nothing and the bar keeps its layout text.
                if (navDetails != null && navDetails.size() > index)
                {
                    Map<String, Object> item = navDetails.get(index);
                    if (item != null)
                    {
                        res = (MKTransitRouteResult) item.get("res");
                        trp = (MKTransitRoutePlan) item.get("trp");
                        // startPlace, endPlace and content are read without null checks, so a
                        // transit entry must carry them; clock, time, miles and feet are optional.
                        startPlace = item.get("startPlace").toString();
                        endPlace = item.get("endPlace").toString();
                        if (item.get("clock") != null)
                        {
                            clockTv.setText(item.get("clock").toString() + "到达");
                        }
                        if (item.get("time") != null)
                        {
                            timeTv.setText(item.get("time").toString());
                        }
                        if (item.get("miles") != null)
                        {
                            milesTv.setText(item.get("miles").toString() + "公里");
                        }
                        if (item.get("feet") != null)
                        {
                            feetTv.setText("步行" + item.get("feet").toString() + "米");
                        }

                        // Example: content "A_B_C" becomes TextViews A, arrow, B, arrow, C; a
                        // string without underscores gives a single TextView and no arrow.
                        String content = item.get("content").toString();
                        String[] contents = content.split("_");
                        contentLl.removeAllViews();
                        for (int i = 0; i < contents.length; i++)
                        {
                            TextView tv = new TextView(this);
                            tv.setTextColor(getResources().getColor(R.color.black));
                            tv.setTextSize(16);
                            tv.setText(contents[i]);
                            contentLl.addView(tv);
                            // An arrow image follows a piece only when another piece comes after
                            // it, so the bar never ends with an arrow.
                            if (contents.length > i + 1)
                            {
                                ImageView iv = new ImageView(this);
                                iv.setBackgroundResource(R.drawable.dz_go_line);
                                contentLl.addView(iv);
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }
                // Called even when no entry was found; the method itself skips drawing on null
                // input.
                getTransitRoutePlan(res, trp);
                break;

            case 1:// 自驾
                priceTv.setVisibility(View.VISIBLE);
                bottomRl.setVisibility(View.GONE);
                contentLl.setVisibility(View.GONE);
                MKDrivingRouteResult result = null;
                MKRoutePlan rp = null;
                // Driving entries must carry time, miles, price, startPlace and endPlace, since
                // each is converted with toString without a check.
                if (navDetails != null && navDetails.size() > 0)
                {
                    Map<String, Object> item = navDetails.get(0);
                    if (item != null)
                    {
                        String time = item.get("time").toString();
                        String miles = item.get("miles").toString();
                        String price = item.get("price").toString();
                        startPlace = item.get("startPlace").toString();
                        endPlace = item.get("endPlace").toString();
                        // The label is set only when both time and miles are non-empty; otherwise
                        // the text views keep their layout text.
                        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(miles))
                        {
                            valueTv.setText("自驾方案");
                            priceTv.setText(time + "/" + miles + "公里");
                        }
                        result = (MKDrivingRouteResult) item.get("res");
                        rp = (MKRoutePlan) item.get("trp");
                    }
                }
                getDrivingPlan(result, rp);
                break;

            case 2:// 步行
                priceTv.setVisibility(View.VISIBLE);
                bottomRl.setVisibility(View.GONE);
                contentLl.setVisibility(View.GONE);
                MKWalkingRouteResult walkResult = null;
                MKRoutePlan walkRp = null;
                if (navDetails != null && navDetails.size() > 0)
                {
                    Map<String, Object> item = navDetails.get(0);
                    if (item != null)
                    {
                        String time = item.get("time").toString();
                        String miles = item.get("miles").toString();
                        String price = item.get("price").toString();
                        startPlace = item.get("startPlace").toString();
                        endPlace = item.get("endPlace").toString();
                        // Unlike the driving case and the walking listener, this label also
                        // requires a non-empty price before time and miles are shown.
                        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(miles) && !TextUtils.isEmpty(price))
                        {
                            valueTv.setText("步行方案");
                            priceTv.setText(time + "/" + miles + "公里");
                        }
                        walkResult = (MKWalkingRouteResult) item.get("res");
                        walkRp = (MKRoutePlan) item.get("trp");
                    }
                }
                getWalkingPlan(walkResult, walkRp);
                break;
            }

        }
        // Only the button whose position equals planType gets its selected image here; the others
        // keep the background from the layout.
        Button[] buttons = { bus_btn, taxi_btn, feet_btn };
        int[] nresources = { R.drawable.dz_title_nbus, R.drawable.dz_title_ncar, R.drawable.dz_title_nwalk };// 选中状态下图片
        int[] resources = { R.drawable.dz_title_bus, R.drawable.dz_title_car, R.drawable.dz_title_walk };// 未选中状态下图片
        for (int i = 0; i < buttons.length; i++)
        {
            if (planType == i)
            {
                buttons[i].setBackgroundResource(nresources[i]);
            }
        }
        // Must run after the switch above and before onStart, which calls mSearch.init.
        initSearch();
    }

    private void initSearch()
    {
        // The search object is only constructed here; it cannot answer until onStart binds it to
        // app.mBMapManager with the listener.
        mSearch = new MKSearch();
        myMKSearchListener = new MyMKSearchListener();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, including a return to the activity, binding the same listener each
        // time.
        mSearch.init(app.mBMapManager, myMKSearchListener);
    }

    /**
     * 公交路线
     */
    private void getTransitRoutePlan(MKTransitRouteResult res, MKTransitRoutePlan trp)
    {
        // Both the result and the chosen plan are needed: the plan supplies the drawn line, the
        // result supplies the start and end points used for centring.
        if (null != res && null != trp)
        {
            transitOverlay = new TransitOverlay(this, mMapView);
            transitOverlay.setData(trp);// 设置路线数据
            // Clearing first removes any route drawn by an earlier call or by a listener callback.
            mMapView.getOverlays().clear();
            mMapView.getOverlays().add(transitOverlay);// 添加到地图
            mMapView.refresh();// 刷新地图

            // Coordinates are in millionths of a degree, so the midpoint below is an integer
            // average; for example latitudes 22500000 and 22600000 centre at 22550000.
            int latStart = res.getStart().pt.getLatitudeE6();
            int lonStart = res.getStart().pt.getLongitudeE6();
            int latEnd = res.getEnd().pt.getLatitudeE6();
            int lonEnd = res.getEnd().pt.getLongitudeE6();
            // The zoom is fixed at 14 whatever the route length, and the camera then moves to the
            // midpoint of start and end.
            mMapView.getController().setZoom(14);
            // For valid coordinates the sum of two E6 values stays far below the int range, so the
            // division does not overflow.
            GeoPoint center = new GeoPoint((latStart + latEnd) / 2, (lonStart + lonEnd) / 2);
            mMapView.getController().animateTo(center);
        }
    }

    /**
     * 驾车路线
     */
    private void getDrivingPlan(MKDrivingRouteResult res, MKRoutePlan rp)
    {
        if (null != res && null != rp)
        {
            // Driving and walking share RouteOverlay with custom start and end markers, while
            // transit uses TransitOverlay with its default look.
            routeOverlay = new RouteOverlay(this, mMapView);
            routeOverlay.setStMarker(this.getResources().getDrawable(R.drawable.dz_qidian));
            routeOverlay.setEnMarker(this.getResources().getDrawable(R.drawable.dz_zhongdian));
            // Only the plan's first route is drawn; a plan with no routes would leave nothing to
            // pass here.
            routeOverlay.setData(rp.getRoute(0));// 设置路线数据
            mMapView.getOverlays().clear();
            mMapView.getOverlays().add(routeOverlay);// 添加到地图
            mMapView.refresh();

            int latStart = res.getStart().pt.getLatitudeE6();
            int lonStart = res.getStart().pt.getLongitudeE6();
            int latEnd = res.getEnd().pt.getLatitudeE6();
            int lonEnd = res.getEnd().pt.getLongitudeE6();
            mMapView.getController().setZoom(14);
            GeoPoint center = new GeoPoint((latStart + latEnd) / 2, (lonStart + lonEnd) / 2);
            mMapView.getController().animateTo(center);

        }
    }

    /**
     * 步行路线
     */
    private void getWalkingPlan(MKWalkingRouteResult res, MKRoutePlan rp)
    {
        if (null != res && null != rp)
        {
            // Same drawing and centring as getDrivingPlan, applied to a walking result.
            routeOverlay = new RouteOverlay(this, mMapView);
            routeOverlay.setStMarker(this.getResources().getDrawable(R.drawable.dz_qidian));
            routeOverlay.setEnMarker(this.getResources().getDrawable(R.drawable.dz_zhongdian));
            routeOverlay.setData(rp.getRoute(0));// 设置路线数据
            mMapView.getOverlays().clear();
            mMapView.getOverlays().add(routeOverlay);// 添加到地图
            mMapView.refresh();

            int latStart = res.getStart().pt.getLatitudeE6();
            int lonStart = res.getStart().pt.getLongitudeE6();
            int latEnd = res.getEnd().pt.getLatitudeE6();
            int lonEnd = res.getEnd().pt.getLongitudeE6();
            mMapView.getController().setZoom(14);
            GeoPoint center = new GeoPoint((latStart + latEnd) / 2, (lonStart + lonEnd) / 2);
            mMapView.getController().animateTo(center);

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.title_Left:// 返回
            finish();
            break;

        case R.id.bus:// 公交
            // planType is updated before the search so that a later tap on the bottom bar reports
            // the newly chosen mode.
            planType = 0;
            changeButtonBg(v);
            searchByType(planType);
            break;

        case R.id.taxi:// 打车
            planType = 1;
            changeButtonBg(v);
            searchByType(planType);
            break;

        case R.id.feet:// 步行
            planType = 2;
            changeButtonBg(v);
            searchByType(planType);
            break;

        case R.id.bottom:// 跳转详情
            // When opened from the details screen, the activity returns RESULT_OK with the current
            // planType instead of opening a second details screen.
            if (fromDetails)
            {
                Intent data = new Intent();
                data.putExtra("planType", planType);
                setResult(RESULT_OK, data);
                finish();
            }
            else
            {
                // Otherwise a fresh details screen is started, and this activity stays on the back
                // stack.
                Intent intent = new Intent(this, MapNavigationDetailsActivity.class);
                intent.putExtra("planType", planType);
                startActivity(intent);
            }
            break;

        }
    }

    /**
     * 搜索按类型
     */
    private void searchByType(int type)
    {
        // With either place empty nothing is searched and nothing is shown to the user.
        if (!TextUtils.isEmpty(startPlace) && !TextUtils.isEmpty(endPlace))
        {
            MKPlanNode stNode = new MKPlanNode();
            // The literal 我的位置 selects the device location stored on the application object
            // instead of a keyword or a stored point.
            if (startPlace.equals("我的位置"))// 起点
            {
                if (app.getMyPlace() != null)
                {
                    stNode.pt = app.getMyPlace();
                }
                else
                {
                    // Only a toast is shown here; the node is left without a point.
                    Utils.toastInfo(this, "无法定位，请重新输入起点");
                }
            }
            else
            {
                // A stored start point takes priority; without one the search resolves the place
                // by its name.
                if (app.getStartPoint() == null)
                {
                    // 按起点关键字生成起点
                    stNode.name = startPlace;
                }
                else
                {
                    stNode.pt = app.getStartPoint();
                }
            }
            MKPlanNode enNode = new MKPlanNode();
            if (endPlace.equals("我的位置"))// 终点
            {
                if (app.getMyPlace() != null)
                {
                    enNode.pt = app.getMyPlace();
                }
                else
                {
                    Utils.toastInfo(this, "无法定位，请重新输入终点");
                }
            }
            else
            {
                // Mirrors the start-node logic, using app.getEndPoint and the end keyword.
                if (app.getEndPoint() == null)
                {
                    // 按终点关键字生成终点
                    enNode.name = endPlace;
                }
                else
                {
                    enNode.pt = app.getEndPoint();
                }
            }

            // Each search answers asynchronously in the matching MyMKSearchListener callback,
            // which rebuilds mdata; other type values start no search.
            switch (type)
            {
            case 0:// 公交搜索
                mSearch.transitSearch(currentCity, stNode, enNode);
                break;
            case 1:// 驾车搜索
                mSearch.setDrivingPolicy(0);
                // Both ends are searched in currentCity, so cross-city routes are not requested.
                mSearch.drivingSearch(currentCity, stNode, currentCity, enNode);
                break;
            case 2: // 步行搜索
                mSearch.walkingSearch(currentCity, stNode, currentCity, enNode);
                break;

            default:
                break;
            }
        }
    }

    /** 切换按钮背景图片 */
    private void changeButtonBg(View clicked)
    {
        // The position in these arrays ties each button to its images: 0 bus, 1 car, 2 walk,
        // matching the planType values.
        View[] views = { bus_btn, taxi_btn, feet_btn };
        int[] nresources = { R.drawable.dz_title_nbus, R.drawable.dz_title_ncar, R.drawable.dz_title_nwalk };// 选中状态下图片
        int[] resources = { R.drawable.dz_title_bus, R.drawable.dz_title_car, R.drawable.dz_title_walk };// 未选中状态下图片
        for (int i = 0; i < views.length; i++)
        {
            // The clicked button gets its selected image and every other button is reset, so
            // exactly one button looks selected after a click.
            if (views[i] == clicked)
            {
                views[i].setBackgroundResource(nresources[i]);
            }
            else
            {
                views[i].setBackgroundResource(resources[i]);
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Forwards the lifecycle to the map view, which the Baidu SDK requires for its rendering
        // state.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Both the map and the search object are released before the activity is torn down.
        mMapView.destroy();
        mSearch.destory();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Map state is saved after the activity's own state into the same bundle, and restored
        // from it in onRestoreInstanceState.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 搜索回调监听器
     * */
    class MyMKSearchListener implements MKSearchListener
    {
        /**
         * The empty callbacks exist only to satisfy MKSearchListener; only the three route
         * callbacks do work.
         */
        @Override
        public void onGetAddrResult(MKAddrInfo result, int type)
        {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int type)
        {
        }

        /**
         * Rebuilds the shared plan list from a driving answer, updates the bottom bar and redraws
         * the route on this map.
         */
        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
        {
            // 错误码为4时不处理
            if (error != 4 && res != null)
            {
                // Earlier plans are dropped so that the published list holds only this answer.
                mdata.clear();
                // With zero plans, trp stays null, an empty list is published, and getDrivingPlan
                // draws nothing because rp is null.
                int num = res.getNumPlan();
                MKRoutePlan trp = null;
                for (int i = 0; i < num; i++)// 遍历方案
                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    // 路线方案
                    trp = res.getPlan(0);
                    List<Map<String, String>> detailData = new ArrayList<Map<String, String>>();// 详细
                    // 起点
                    Map<String, String> startItem = new HashMap<String, String>();
                    startItem.put("type", "start");
                    if (!TextUtils.isEmpty(startPlace))
                    {
                        startItem.put("content", "起点(" + startPlace + ")");
                    }
                    detailData.add(startItem);
                    // 自驾方案
                    MKRoute mkroute = null;
                    // After this loop mkroute holds route 0 when the plan has at least one route,
                    // and stays null otherwise, which skips the step list.
                    for (int j = 0; j < trp.getNumRoutes(); j++)// 遍历获取每个MKRoute
                    {
                        mkroute = trp.getRoute(0);
                    }
                    if (mkroute != null)
                    {
                        for (int j = 0; j < mkroute.getNumSteps(); j++)
                        {
                            Map<String, String> subItem = new HashMap<String, String>();
                            MKStep step = mkroute.getStep(j);
                            String content = step.getContent();
                            // Steps with empty text add no entry, so the detail list can be
                            // shorter than the step count.
                            if (!TextUtils.isEmpty(content))
                            {
                                // The checks run in order, so the first keyword group that matches
                                // wins: "向东直行" contains 东 and is tagged right, not straight.
                                if (content.contains("左") || content.contains("西"))
                                {
                                    subItem.put("type", "left");
                                }
                                else if (content.contains("右") || content.contains("东"))
                                {
                                    subItem.put("type", "right");
                                }
                                else if (content.contains("直行"))
                                {
                                    subItem.put("type", "straight");
                                }
                                // A step that matches no keyword is still added with its text but
                                // without a type key.
                                subItem.put("content", content);
                                detailData.add(subItem);
                            }
                        }
                    }
                    // 终点
                    Map<String, String> endItem = new HashMap<String, String>();
                    endItem.put("type", "end");
                    if (!TextUtils.isEmpty(endPlace))
                    {
                        endItem.put("content", "终点(" + endPlace + ")");
                    }
                    detailData.add(endItem);
                    // item
                    item.put("clock", Utils.caculateClock(trp.getTime()));
                    item.put("time", Utils.getTimeByHour(trp.getTime()));
                    item.put("miles", Utils.getKilometres(trp.getDistance()));
                    item.put("detail", detailData);
                    item.put("price", res.getTaxiPrice());
                    // The labels are rewritten on each pass, so the last plan's time and miles are
                    // the ones left on screen.
                    if (!Utils.isEmpty(item.get("time")) && !Utils.isEmpty(item.get("miles")))
                    {
                        valueTv.setText("自驾方案");
                        priceTv.setText(item.get("time").toString() + "/" + item.get("miles").toString() + "公里");
                    }
                    item.put("trp", trp);
                    item.put("res", res);
                    item.put("startPlace", startPlace);
                    item.put("endPlace", endPlace);
                    mdata.add(item);
                }
                // initdata reads this list when the activity is opened again, so the keys written
                // above must match the keys it reads.
                app.setNavDetails(mdata);
                priceTv.setVisibility(View.VISIBLE);
                bottomRl.setVisibility(View.GONE);
                contentLl.setVisibility(View.GONE);
                // trp is the plan assigned on the last pass; the bar is switched to the
                // single-line driving layout before drawing.
                getDrivingPlan(res, trp);
            }
        }

        @Override
        public void onGetPoiDetailSearchResult(int type, int error)
        {
        }

        @Override
        public void onGetPoiResult(MKPoiResult result, int type, int error)
        {
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult result, int type, int error)
        {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult result, int type)
        {
        }

        /**
         * Builds one plan map per transit plan, orders its walk and bus pieces into a step list,
         * publishes the list and closes the activity.
         */
        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
        {
            // 错误码为4时不处理
            if (error != 4 && res != null)
            {
                // With zero plans an empty list is published and the activity still closes with
                // result code 100.
                int num = res.getNumPlan();
                mdata.clear();
                for (int i = 0; i < num; i++)// 遍历方案
                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    // 换乘方案
                    MKTransitRoutePlan trp = res.getPlan(i);
                    List<Map<String, String>> detailData = new ArrayList<Map<String, String>>();// 详细
                    // 起点
                    Map<String, String> startItem = new HashMap<String, String>();
                    startItem.put("type", "start");
                    if (!TextUtils.isEmpty(startPlace))
                    {
                        startItem.put("content", "起点(" + startPlace + ")");
                    }
                    detailData.add(startItem);

                    List<Object> temp = new ArrayList<Object>();
                    // 公交
                    int feet = 0;
                    // The chaining loop starts from the plan's start, or from the end of a leading
                    // walk.
                    GeoPoint place = res.getStart().pt;
                    // Every route's distance is added to feet, including a leading walk, so feet
                    // is the total walking distance of the plan.
                    for (int j = 0; j < trp.getNumRoute(); j++)// 遍历获取每个MKRoute
                    {
                        Map<String, String> subItem = new HashMap<String, String>();
                        MKRoute mkroute = trp.getRoute(j);
                        // A first route of type 2 is recorded at once as the first walk step, and
                        // its end becomes the point the chaining loop starts from.
                        if (j == 0 && mkroute.getRouteType() == 2)
                        {
                            // 第一段步行的终点
                            place = mkroute.getEnd();
                            // 步行指引
                            subItem.put("type", "walk");
                            // This first walk stays in temp as well, so it is counted once in
                            // detailData and once in temp, which keeps the stop condition below
                            // consistent.
                            subItem.put("content", mkroute.getTip());
                            detailData.add(subItem);
                        }
                        feet += mkroute.getDistance();
                        temp.add(mkroute);
                    }

                    // 公交线路
                    for (int k = 0; k < trp.getNumLines(); k++)// 遍历获取每条公交线路
                    {
                        // temp now holds all routes followed by all lines; the next loop reorders
                        // them by matching coordinates.
                        MKLine line = trp.getLine(k);
                        temp.add(line);
                    }

                    // 整理数据
                    // Every piece is placed once the entries past the start item are as many as
                    // temp's.
                    for (int x = 0; x < temp.size() && temp.size() != detailData.size() - 1; x++)
                    {
                        // Example: routes R0 (start to P1, recorded above, place=P1) and R1 (P2 to
                        // end), line L1 from P1 to P2. The scan skips R0 and R1, matches L1 and
                        // sets place=P2; the next scan matches R1, and detailData then holds
                        // start, R0, L1 and R1, four entries against three in temp, so the loop
                        // stops.
                        Object obj = temp.get(x);
                        Map<String, String> subItem = new HashMap<String, String>();
                        if (obj instanceof MKRoute)
                        {
                            MKRoute route = (MKRoute) obj;
                            // Pieces are linked only on exact equality of the E6 coordinates; a
                            // one-unit difference leaves a piece unmatched.
                            if (place.getLatitudeE6() == route.getStart().getLatitudeE6()
                                    && place.getLongitudeE6() == route.getStart().getLongitudeE6())
                            {
                                place = route.getEnd();
                                // 指引
                                subItem.put("type", "walk");
                                subItem.put("content", route.getTip());
                                detailData.add(subItem);
                                // Setting x to -1 restarts the scan from the first element after
                                // the loop's increment, since pieces may appear in temp out of
                                // route order.
                                x = -1;
                            }
                        }
                        else if (obj instanceof MKLine)
                        {
                            MKLine line = (MKLine) obj;
                            MKPoiInfo info = line.getGetOnStop();
                            GeoPoint geoPoint = info.pt;
                            // A line whose boarding stop has no point can never be linked; a pass
                            // that links nothing lets x reach temp.size() and ends the loop.
                            if (geoPoint != null && place.getLatitudeE6() == geoPoint.getLatitudeE6()
                                    && place.getLongitudeE6() == geoPoint.getLongitudeE6())
                            {
                                // The alighting stop becomes the point the next walk or line must
                                // start from.
                                place = line.getGetOffStop().pt;
                                // 指引
                                subItem.put("type", "transit");
                                subItem.put("content", line.getTip());
                                detailData.add(subItem);
                                x = -1;
                            }
                        }
                    }

                    // 终点
                    Map<String, String> endItem = new HashMap<String, String>();
                    endItem.put("type", "end");
                    if (!TextUtils.isEmpty(endPlace))
                    {
                        endItem.put("content", "终点(" + endPlace + ")");
                    }
                    detailData.add(endItem);

                    // item
                    item.put("content", trp.getContent());
                    // The content stored above is the string initdata splits on underscores to
                    // build the arrow-separated bar.
                    item.put("clock", Utils.caculateClock(trp.getTime()));
                    item.put("time", Utils.getTimeByHour(trp.getTime()));
                    item.put("miles", Utils.getKilometres(trp.getDistance()));
                    // Stored as a string; initdata shows it as 步行 … 米 when it is present.
                    item.put("feet", feet + "");
                    item.put("detail", detailData);
                    item.put("trp", trp);
                    item.put("res", res);
                    item.put("startPlace", startPlace);
                    item.put("endPlace", endPlace);
                    mdata.add(item);
                }
                // The list is published before finishing, so the activity that receives result
                // code 100 can read the new plans.
                app.setNavDetails(mdata);
                Intent data = new Intent();
                data.putExtra("planType", planType);
                // This transit callback does not draw; it hands planType back with result code 100
                // and closes the activity.
                setResult(100, data);
                MapNavigationMapActivity.this.finish();
            }
        }

        /**
         * Same construction as the driving callback, with walking keywords, then redraws the
         * walking route on this map.
         */
        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
        {
            // 错误码为4时不处理
            if (error != 4 && res != null)
            {
                // Earlier plans are dropped so that only this answer is published.
                mdata.clear();
                int num = res.getNumPlan();
                MKRoutePlan trp = null;
                for (int i = 0; i < num; i++)// 遍历方案
                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    // 路线方案
                    trp = res.getPlan(0);
                    List<Map<String, String>> detailData = new ArrayList<Map<String, String>>();// 详细
                    // 起点
                    Map<String, String> startItem = new HashMap<String, String>();
                    startItem.put("type", "start");
                    if (!TextUtils.isEmpty(startPlace))
                    {
                        startItem.put("content", "起点(" + startPlace + ")");
                    }
                    detailData.add(startItem);
                    // 步行方案
                    MKRoute mkroute = null;
                    for (int j = 0; j < trp.getNumRoutes(); j++)// 遍历获取每个MKRoute
                    {
                        // As in the driving callback, mkroute ends as route 0 when the plan has
                        // any route, or stays null and the step list is skipped.
                        mkroute = trp.getRoute(0);
                    }
                    if (mkroute != null)
                    {
                        for (int j = 0; j < mkroute.getNumSteps(); j++)
                        {
                            Map<String, String> subItem = new HashMap<String, String>();
                            MKStep step = mkroute.getStep(j);
                            String content = step.getContent();
                            if (!TextUtils.isEmpty(content))
                            {
                                // Walking accepts 直 or 向前 for straight, a wider match than the 直行
                                // the driving callback uses, but left and right are still checked
                                // first.
                                if (content.contains("左") || content.contains("西"))
                                {
                                    subItem.put("type", "left");
                                }
                                else if (content.contains("右") || content.contains("东"))
                                {
                                    subItem.put("type", "right");
                                }
                                else if (content.contains("直") || content.contains("向前"))
                                {
                                    subItem.put("type", "straight");
                                }
                                subItem.put("content", content);
                                detailData.add(subItem);
                            }
                        }
                    }
                    // 终点
                    Map<String, String> endItem = new HashMap<String, String>();
                    endItem.put("type", "end");
                    if (!TextUtils.isEmpty(endPlace))
                    {
                        endItem.put("content", "终点(" + endPlace + ")");
                    }
                    detailData.add(endItem);
                    // item
                    item.put("clock", Utils.caculateClock(trp.getTime()));
                    item.put("time", Utils.getTimeByHour(trp.getTime()));
                    item.put("miles", Utils.getKilometres(trp.getDistance()));
                    item.put("detail", detailData);
                    item.put("price", res.getTaxiPrice());
                    // Only time and miles are required here, unlike the walking case in initdata,
                    // which also requires price.
                    if (!Utils.isEmpty(item.get("time")) && !Utils.isEmpty(item.get("miles")))
                    {
                        valueTv.setText("步行方案");
                        priceTv.setText(item.get("time").toString() + "/" + item.get("miles").toString() + "公里");
                    }
                    item.put("trp", trp);
                    item.put("res", res);
                    item.put("startPlace", startPlace);
                    item.put("endPlace", endPlace);
                    mdata.add(item);
                }
                app.setNavDetails(mdata);
                priceTv.setVisibility(View.VISIBLE);
                bottomRl.setVisibility(View.GONE);
                contentLl.setVisibility(View.GONE);
                // With zero plans trp is still null, so getWalkingPlan draws nothing while the bar
                // still switches to the single-line layout.
                getWalkingPlan(res, trp);
            }
        }
    }
}
