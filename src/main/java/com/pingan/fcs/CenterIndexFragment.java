/*
 * Runs the app's home screen: a row of native shortcut tiles, a weather banner, and a WebView that
 * loads the host's index page and talks to it through a JavaScriptInterface registered as
 * "NATIVE". onCreateView builds everything in order (views, WebView settings, bridge, page load,
 * tile layout, cached weather, first-run guide), and onActivityCreated then attaches the click
 * listeners. Weather values live in the "config" SharedPreferences: the banner always reads from
 * there and background downloads write there first, so a failed download leaves the last stored
 * values on screen. A page-load timeout is armed in onPageStarted, kept on the bridge object,
 * cancelled in onPageFinished, and reported through the handler as a retry dialog.
 */
package com.pingan.fcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.JavaScriptInterface;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.SysConfig;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.WeatherInfo;
import com.pingan.fcs.guquan.WelcomeActivity;
import com.pingan.fcs.map.MapViewActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick handles the title buttons, the weather banner and every tile, dispatching on the
 * clicked view's id.
 */
public class CenterIndexFragment extends Fragment implements View.OnClickListener {

	/**
	 * Hosts the index page; several tiles act by calling its page functions (APP.travelOrders,
	 * APP.travelQuery, APP.myOrder) instead of opening native screens.
	 */
	private WebView bottomWebView;

	private Context mContext;

	/**
	 * Unread-message badge, shown or hidden by the bridge's data callback.
	 */
	private TextView msgNum;

	private View guquanItem;
	private View airItem;
	private View hotelItem;
	/**
	 * The "config" preferences file holding cached weather, the last cookie, uid, GUE_PWD and the
	 * showGuquan flag.
	 */
	private SharedPreferences configSpf;
	private View inventoryItem;
	private View mapItem;
	private View checkItem;
	private View accountItem;
	private TextView tv_huadong_xuanze;
	private CApplication app;
	private Button functionBtn = null;
	private Button msgBtn = null;

	// 天气
	private ImageView weatherIco;
	private TextView temperatureTv;
	private TextView cityTv;
	private TextView weatherTv;
	private TextView windTv;
	private RelativeLayout weatherRl;

	private HorizontalScrollView scrollView;
	/**
	 * Besides bridging page calls, this object holds the timeout Timer that onPageStarted arms and
	 * onPageFinished cancels.
	 */
	private JavaScriptInterface obj;
	/**
	 * Passed as the Timer delay: 20 * 1000 = 20000 ms after a page starts loading.
	 */
	private long timeout = 20 * 1000; // 主页页面加载的超时时间（ms）
	/**
	 * Bound to the looper of the thread that constructs the fragment, so a message posted from the
	 * Timer's own thread is handled there, where a dialog can be shown.
	 */
	private Handler mHandler = new Handler() { // 用于处理WebView加载超时，弹出提示

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only the TimerTask armed in onPageStarted sends what == 1.
			case 1: // 加载超时

				// The timeout can fire after the fragment has been detached; without an activity
				// there is nothing to show a dialog on.
				if (CenterIndexFragment.this.getActivity() != null) {
					LoadingDialog.getInstance(CenterIndexFragment.this.getActivity()).hideDialog();
					AlertDialog.Builder alert = new AlertDialog.Builder(
							CenterIndexFragment.this.getActivity()).setMessage("连接超时")
							.setPositiveButton("刷新", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									LoadingDialog.getInstance(CenterIndexFragment.this.getActivity()).showDialog();
									// Reloading fires onPageStarted again, which arms a fresh
									// timeout.
									bottomWebView.reload();
								}
							}).setNegativeButton("取消", null);
					alert.create();
					alert.show();
				}
				break;
			}
		}
	};
	private SysConfig config;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the application context so they outlive the activity; the dialog code
        // uses getActivity() instead because dialogs need an activity window.
        mContext = CApplication.getInstance();
        app = CApplication.getInstance();
    }
    @Override
    public void onResume() {
    	super.onResume();
    }
    

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.center_index, null);
		msgNum = (TextView) mView.findViewById(R.id.msg_num_tv);
		tv_huadong_xuanze=(TextView) mView.findViewById(R.id.tv_huadong_xuanze);
		functionBtn = (Button) mView.findViewById(R.id.title_Left);
		msgBtn = (Button) mView.findViewById(R.id.title_right);
		bottomWebView = (WebView) mView.findViewById(R.id.bottom_wv);
		guquanItem = mView.findViewById(R.id.item_guquan);
		airItem = mView.findViewById(R.id.item_air);
		hotelItem = mView.findViewById(R.id.item_hotel);
		inventoryItem = mView.findViewById(R.id.item_inventory);
		mapItem = mView.findViewById(R.id.item_map);
		checkItem = mView.findViewById(R.id.item_check);
		accountItem = mView.findViewById(R.id.item_account);
		weatherIco = (ImageView) mView.findViewById(R.id.weather_ico);
		temperatureTv = (TextView) mView.findViewById(R.id.weather_temperature);
		cityTv = (TextView) mView.findViewById(R.id.weather_city);
		weatherTv = (TextView) mView.findViewById(R.id.weather_word);
		windTv = (TextView) mView.findViewById(R.id.weather_wind);
		weatherRl = (RelativeLayout) mView.findViewById(R.id.index_top_rl);
        scrollView = (HorizontalScrollView) mView.findViewById(R.id.horizontalScrollView1);
    	((IndexActivity)getActivity()).sm.addIgnoredView(scrollView);
		configSpf = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		setWebViewParams(bottomWebView, mContext);
		// The bridge receives the badge view and the WebView; it must exist before loadUrl,
		// because the WebViewClient callbacks read obj.getTimer().
		obj = new JavaScriptInterface(getActivity(), msgNum, bottomWebView);
		obj.setRootView(getActivity().findViewById(R.id.content));
		bottomWebView.addJavascriptInterface(obj, "NATIVE");
		bottomWebView.loadUrl(app.getHOST_NAME() + "index.html");
		// Called with the unread count as params[0]; bridge calls can arrive off the UI thread,
		// which is why every view change goes through runOnUiThread.
		obj.setData(new JavaScriptInterface.setOnGetDataInterface() {
			@Override
			public void setData(Object... params) {
				final String msgNum = (String) params[0];
				// "0" hides the badge and any other non-empty count shows it, e.g. "3" makes it
				// visible with text 3.
				if (!TextUtils.isEmpty(msgNum)) {
					if (CenterIndexFragment.this.getActivity() != null) {
						if (!msgNum.equals("0")) {
							CenterIndexFragment.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CenterIndexFragment.this.msgNum
											.setVisibility(View.VISIBLE);
									CenterIndexFragment.this.msgNum.setText(msgNum);
								}
							});

						} else {
							CenterIndexFragment.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CenterIndexFragment.this.msgNum
											.setVisibility(View.GONE);
								}
							});

						}

					}
				} else {
					// An empty or null count also hides the badge, found here through the
					// activity's view tree.
					final TextView msgNumTv = (TextView) CenterIndexFragment.this.getActivity()
							.findViewById(R.id.msg_num_tv);
					CenterIndexFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							msgNumTv.setVisibility(View.GONE);
						}
					});
				}
			}
		});

		// Tile widths depend on screen width and are set once per view creation.
		setItemLayoutParams();

		// Shows the last stored weather immediately; fresh data only arrives after the user picks
		// a city.
		updateWeatherUi();
		
		// The stock-map tile appears only when showGuquan was stored as true; otherwise it keeps
		// the visibility from the layout.
		if(guquanItem!=null){
			if(configSpf.getBoolean("showGuquan", false)){
				guquanItem.setVisibility(View.VISIBLE);
			
			}}
		//叹号提示，判断引导页是否弹出过
		config = new SysConfig(getActivity());
		// A null value means the guide was never shown; guideVisiableOrGone stores "1" so it
		// appears only once.
		if(config.getFirst_huadong()==null){
			//弹出叹号提示
			guideVisiableOrGone();
		}
		return mView;
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has found every view.
        functionBtn.setOnClickListener(this);
        msgBtn.setOnClickListener(this);
        airItem.setOnClickListener(this);
        hotelItem.setOnClickListener(this);
        inventoryItem.setOnClickListener(this);
        mapItem.setOnClickListener(this);
        checkItem.setOnClickListener(this);
        accountItem.setOnClickListener(this);
        guquanItem.setOnClickListener(this);
		// Returning true consumes long presses, so the WebView's own long-press handling never
		// runs.
		bottomWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		weatherRl.setOnClickListener(this);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 7 is the one used when the weather banner opens the city list.
		if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			String cityName = data.getExtras().getString("cityName");
			String id = data.getExtras().getString("cityId");
			// A new city is saved and fetched only when both the name and the id came back
			// non-empty.
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(cityName)) {
				SharedPreferences spf = mContext.getSharedPreferences(
						"config", Context.MODE_PRIVATE);
				spf.edit()
						.putString("weathercity", cityName).commit();
				spf.edit()
						.putString("weathercityid", id).commit();
				// Stored values are replaced only once the downloads succeed; until then the
				// banner keeps the old weather.
				sendWeatherRequest(id, cityName);
			}
		}
	}

	/**
	 * Starts two independent downloads: type 1 for current conditions parsed as JSON and type 2
	 * for the forecast parsed as XML. They write separate keys, so either may finish first. The
	 * city name is percent-encoded in GBK for the second query; if encoding fails, the raw name is
	 * used.
	 */
	private void sendWeatherRequest(String id, String cityname) {
		try {
			cityname = URLEncoder.encode(cityname, "gbk");
		} catch (UnsupportedEncodingException e) {
		}
		String dataUrl = "http://www.weather.com.cn/data/sk/" + id + ".html";
		String cityInfoUrl = "http://php.weather.sina.com.cn/xml.php?city="
				+ cityname + "&password=YOUR_PASSWORD&day=0";
		// The type number decides which parser and which preference keys onPostExecute uses.
		download(dataUrl, 1);
		download(cityInfoUrl, 2);
	}

	private void download(String urlStr, int type) {
		WeatherDownLoadTask task = new WeatherDownLoadTask(type);
		task.execute(urlStr);
	}

	/**
	 * Fetches one URL on a background thread and applies the result on the UI thread in
	 * onPostExecute, switching on the type given at construction.
	 */
	class WeatherDownLoadTask extends AsyncTask<String, Void, String> {

		private int mType;

		public WeatherDownLoadTask(int type) {
			this.mType = type;
		}

		@Override
		protected String doInBackground(String... urls) {
			// Every exception is swallowed, so a failed request returns whatever was read so far,
			// often an empty string.
			StringBuffer sb = new StringBuffer();
			BufferedReader buffer = null;
			try {
				URL url = new URL(urls[0]);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				buffer = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				String line = "";
				// readLine drops the line breaks, so the body is joined into one line before
				// parsing.
				while ((line = buffer.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e1) {
			} finally {
				if (buffer != null) {
					try {
						buffer.close();
					} catch (IOException e) {
					}
				}
			}

			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty body is treated as failure and the banner is left unchanged.
			if (TextUtils.isEmpty(result)) { // 下载失败，保留原有天气
				return;
			}
			switch (mType) {
			case 1:
				// Stores temperature, city and wind, then re-reads them with defaults; for example
				// a stored temperature of "25" shows as "25°".
				WeatherInfo entityInfo1 = Utils.parseJson(result);
					configSpf.edit()
							.putString("temperature",
									entityInfo1.getTemperater())
							.commit();
					configSpf.edit()
							.putString("city",
									entityInfo1.getCityname()).commit();
					configSpf.edit()
							.putString("wind",
									entityInfo1.getWind()).commit();
				
				// Reading back from preferences means a null field, which putString turns into a
				// removed key, shows the default instead.
				temperatureTv.setText(configSpf.getString("temperature",
						"18") + "°");
				cityTv.setText(configSpf.getString("city", "深圳"));
				windTv.setText(configSpf.getString("wind", "东风4~5级"));
				break;
			case 2:

				WeatherInfo weatherInfo2 = Utils.parseXML(result, mType);
				// Both fields must be present; otherwise the previously stored weather stays.
				if (weatherInfo2 != null
						&& weatherInfo2.getTemperater() != null
						&& weatherInfo2.getWeather() != null) {
					configSpf.edit()
							.putString("weather",
									weatherInfo2.getWeather()).commit();
					configSpf.edit()
							.putString("temprange",
									weatherInfo2.getTemperater()).commit();
				}
				String weather = configSpf.getString("weather", "多云");
				weatherTv.setText(weather);
				// The icon is chosen from the weather text, so text and icon always come from the
				// same stored value.
				weatherIco.setBackgroundResource(Utils.getWeatherIcon(weather));
				break;
			}
		}
	}

	/**
	 * Uses the same keys and defaults as onPostExecute, so the banner looks the same whether it
	 * was filled from the cache or from a download.
	 */
	private void updateWeatherUi() {
		temperatureTv.setText(configSpf.getString("temperature", "18")
				+ "°");
		cityTv.setText(configSpf.getString("city", "深圳"));
		windTv.setText(configSpf.getString("wind", "东风4~5级"));
		String weather = configSpf.getString("weather", "多云");
		weatherTv.setText(weather);
		weatherIco.setBackgroundResource(Utils.getWeatherIcon(weather));
	}

	/**
	 * 设置主页功能入口的宽度：每个入口占屏幕宽度的四分之一
	 */
	private void setItemLayoutParams() {
		// Four tiles fit across the screen; for example a width of 1080 px gives 270 px per tile,
		// and the remaining tiles are reached by scrolling horizontally.
		int w = Utils.getScreenWidth(mContext);
		int width = w / 4;

		// One LayoutParams instance is shared by all seven tiles, so any later change to it
		// affects every tile.
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) airItem
				.getLayoutParams();
		ll.width = width;
		guquanItem.setLayoutParams(ll);
		airItem.setLayoutParams(ll);
		hotelItem.setLayoutParams(ll);
		inventoryItem.setLayoutParams(ll);
		mapItem.setLayoutParams(ll);
		checkItem.setLayoutParams(ll);
		accountItem.setLayoutParams(ll);
		
		((TextView) guquanItem.findViewById(R.id.item_title))
				.setText(R.string.guquan_map);
		((ImageView) guquanItem.findViewById(R.id.item_ico))
				.setBackgroundResource(R.drawable.home_map);
		CApplication.setViewSelEffect(mContext, guquanItem, 0);
		((TextView) airItem.findViewById(R.id.item_title))
				.setText(R.string.air_ticket);
		((ImageView) airItem.findViewById(R.id.item_ico))
				.setBackgroundResource(R.drawable.index_airplane_ico);
		CApplication.setViewSelEffect(mContext, airItem, 0);
		((TextView) hotelItem.findViewById(R.id.item_title))
				.setText(R.string.book_hotel);
		((ImageView) hotelItem.findViewById(R.id.item_ico))
				.setBackgroundResource(R.drawable.index_hotel_ico);
		CApplication.setViewSelEffect(mContext, hotelItem, 0);
		((TextView) inventoryItem.findViewById(R.id.item_title))
				.setText(R.string.apply_inventory);
		((ImageView) inventoryItem.findViewById(R.id.item_ico))
				.setBackgroundResource(R.drawable.index_inventory_ico);
		CApplication.setViewSelEffect(mContext, inventoryItem, 0);
		((TextView) mapItem.findViewById(R.id.item_title))
				.setText(R.string.map_str);
		((ImageView) mapItem.findViewById(R.id.item_ico))
				.setBackgroundResource(R.drawable.ad_home_map);
		CApplication.setViewSelEffect(mContext, mapItem, 0);

		((TextView) checkItem.findViewById(R.id.item_title))
				.setText(R.string.check);
		((ImageView) checkItem.findViewById(R.id.item_ico))
				.setBackgroundResource(R.drawable.index_check_ico);
		CApplication.setViewSelEffect(mContext, checkItem, 0);

		((TextView) accountItem.findViewById(R.id.item_title))
				.setText(R.string.account);
		((ImageView) accountItem.findViewById(R.id.item_ico))
				.setBackgroundResource(R.drawable.index_account_ico);
		CApplication.setViewSelEffect(mContext, accountItem, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			((IndexActivity) getActivity()).showLeft();
			TCAgent.onEvent(getActivity(), "首页点击", "功能列表");
			break;
		case R.id.title_right:
			((IndexActivity) getActivity()).showRight();
			TCAgent.onEvent(getActivity(), "首页点击", "消息列表");
			break;
		case R.id.index_top_rl:
			Intent gotoCityList = new Intent(mContext, CityList.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromWeatherDetail", "1");
			gotoCityList.putExtras(bundle);
			// Request code 7 routes the chosen city back to onActivityResult.
			startActivityForResult(gotoCityList, 7);
			TCAgent.onEvent(getActivity(), "首页点击", "选择天气城市列表");
			break;
		case R.id.item_guquan:
			if(getActivity()!=null){
			Intent guquanIntent = new Intent(getActivity(),
					WelcomeActivity.class);
			getActivity().startActivity(guquanIntent);
			getActivity().overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			// The app-wide flag is set only after the stock-map screen has been started.
			app.setInGuquan(true);
			TCAgent.onEvent(getActivity(), "首页点击", "股权地图");
			}
			break;
		case R.id.item_air:
			Intent airintent = new Intent();
			airintent.setClass(mContext, LoadHtmlActivity.class);
			Bundle airbunlde = new Bundle();
			airbunlde.putString("type", "mangguo");
			airbunlde.putString("inittype", "air");
			airintent.putExtras(airbunlde);
			// Air and hotel both open LoadHtmlActivity with request code 9, differing only in the
			// "inittype" extra; code 9 is not handled in onActivityResult.
			startActivityForResult(airintent, 9);
			TCAgent.onEvent(getActivity(), "首页点击", "订机票");
			break;
		case R.id.item_hotel:
			Intent hotelintent = new Intent();
			hotelintent.setClass(mContext, LoadHtmlActivity.class);
			Bundle hotelbundle = new Bundle();
			hotelbundle.putString("type", "mangguo");
			hotelbundle.putString("inittype", "hotel");
			hotelintent.putExtras(hotelbundle);
			startActivityForResult(hotelintent, 9);
			TCAgent.onEvent(getActivity(), "首页点击", "订酒店");
			break;
		case R.id.item_inventory:
			// This tile and the two after it act only once the index page has defined the APP
			// object.
			bottomWebView.loadUrl("javascript:APP.travelOrders()");
			TCAgent.onEvent(getActivity(), "首页点击", "申请报销");
			break;
		case R.id.item_map:
			if(getActivity()!=null){
				Intent intent=new Intent(getActivity(),MapViewActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.item_check:
			bottomWebView.loadUrl("javascript:APP.travelQuery()");
			TCAgent.onEvent(getActivity(), "首页点击", "报销查询");
			break;
		case R.id.item_account:
			bottomWebView.loadUrl("javascript:APP.myOrder()");
			TCAgent.onEvent(getActivity(), "首页点击", "我的订单");
			break;
		}
	}

	/**
	 * Called before loadUrl so the settings and both clients are in place for the first load.
	 */
	private void setWebViewParams(WebView wv, final Context mContext) {
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		wv.requestFocus();
		// Clearing the cache each time the view is created makes the index page come from the
		// network despite the app cache being enabled.
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true tells the WebView the app shows the dialog itself; the page's
				// script stays blocked until result.confirm() is called.
				if (CenterIndexFragment.this.getActivity() != null) {
					CenterIndexFragment.this.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.getInstance(CenterIndexFragment.this.getActivity())
									.hideDialog();
						}
					});
					AlertDialog.Builder alert = new AlertDialog.Builder(
							CenterIndexFragment.this.getActivity())
							.setMessage(message).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									});
					// A non-cancelable dialog can only be closed through its button, so confirm()
					// is reached.
					alert.setCancelable(false);
					alert.create();
					alert.show();
				}
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				if (CenterIndexFragment.this.getActivity() != null) {
					CenterIndexFragment.this.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.getInstance(CenterIndexFragment.this.getActivity())
									.hideDialog();
						}
					});
					// Each button is tied to the result by its callback, not by its slot: the
					// negative slot confirms and the positive slot cancels.
					AlertDialog.Builder confirm = new AlertDialog.Builder(
							CenterIndexFragment.this.getActivity())
							.setMessage(message).setNegativeButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									}).setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.cancel();
										}
									});
					confirm.setCancelable(false);
					confirm.create();
					confirm.show();
				}
				return true;
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// Every resource load overwrites the stored "cookie" with the cookie for that URL,
				// so the last resource loaded wins.
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(url);
				configSpf.edit().putString("cookie", cookie).commit();
				CookieSyncManager cookieSyncManager = CookieSyncManager
						.createInstance(mContext);
				cookieSyncManager.sync();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Which URLs stay in this WebView is decided by
				// RightIndexFragment.loadHostPageOrBrowse.
				return RightIndexFragment.loadHostPageOrBrowse(view, url);
			}
			
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page finished within the timeout, so the pending timeout message is dropped.
				if (obj.getTimer() != null) {
					obj.getTimer().cancel();
					obj.getTimer().purge();
				}
				
				// The page is initialised only when a uid or a non-empty GUE_PWD is stored.
				if (!TextUtils.isEmpty(configSpf.getString("uid", null))) {
					bottomWebView.loadUrl("javascript:APP.init()");
				} else {
					String pwd = configSpf.getString("GUE_PWD", "");
					if (!TextUtils.isEmpty(pwd)) {
						bottomWebView.loadUrl("javascript:APP.init()");
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (obj.getTimer() != null) { // 上一次加载的超时计时不再需要
					obj.getTimer().cancel();
				}
				// Each load gets a new Timer, because a cancelled Timer cannot be scheduled again.
				final Timer timer = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						timer.cancel();
						timer.purge();
					}
				};
				// The first run comes after timeout ms; the 1 ms period never repeats because the
				// task cancels its own timer on that first run.
				timer.schedule(tt, timeout, 1);
				// Stored on the bridge so onPageFinished and the next onPageStarted can cancel it.
				obj.setTimer(timer);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors only hide the loading dialog; the timeout timer keeps running.
				LoadingDialog.getInstance(mContext).hideDialog();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				LoadingDialog.getInstance(mContext).hideDialog();
			}
		});
	}

	/**
	 * 显示滑动引导提示，点击后切换为选择引导，再次点击隐藏
	 */ 
	private void guideVisiableOrGone() {
		
		// The guide first shows the swipe image; the first tap switches it to the select image and
		// the second tap hides it.
		tv_huadong_xuanze.setVisibility(View.VISIBLE);
		tv_huadong_xuanze.setBackgroundResource(R.drawable.guide_huadong);
		//记录一下已显示
		config.setFirst_huadong("1");
		tv_huadong_xuanze.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// bClick starts true and is set false once, so the image switches only on the
				// first tap.
				if(bClick){
					tv_huadong_xuanze.setBackgroundResource(R.drawable.guide_xuanze);
					bClick=false;
				}else{
					tv_huadong_xuanze.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Tracks whether the guide is still on its first image; read and cleared only by the guide's
	 * click listener.
	 */
	boolean bClick=true;
}
