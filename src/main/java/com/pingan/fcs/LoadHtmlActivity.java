/*
 * Hosts a WebView that shows either the app's own HTML pages or a partner site, and links it to
 * native features. onCreate runs initView, initListener and initData in that order. initData
 * registers an SMS receiver, configures the WebView and wires the JavaScriptInterface listeners.
 * It then picks the start URL from the launch bundle's "entity", "type" and "inittype" values.
 * Native results (a picked city or date, photo uploads, SMS codes, title-bar taps) go back to the
 * page by loading javascript:adapter.callback('name','value'), where the page registered the
 * callback names earlier and they are kept in fields. Photo flows run from camera or album to an
 * optional crop screen, then rotate and compress, then upload, with each step routed by request
 * codes in onActivityResult.
 */
package com.pingan.fcs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.api.CommonApi;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.JavaScriptInterface;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.PicUtill;
import com.pingan.fcs.common.SelectPicPopWindow;
import com.pingan.fcs.common.SysConfig;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.RedirectEntity;
import com.pingan.fcs.photo.PhotoOperateActivity;
import com.pingan.fcs.photo.PhotoAlbumActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoadHtmlActivity extends BaseActivity implements View.OnClickListener{
	private WebView loadView;
	/**
	 * Names of the page callbacks run when the title bar's left or right button is tapped. The
	 * header-data listener in initData fills them; until then they are empty strings.
	 */
	private String leftCallback = "";
	private String rightCallback = "";
	/**
	 * Set by takePhoto and getFromAlbum, then read by the crop, upload and refresh results, so the
	 * most recent picker request decides which page callback receives the outcome.
	 */
	private String uploadPhotoCallback = "";
	private RedirectEntity mEntity;
	private JavaScriptInterface obj;	
	private SysConfig config;		//用于判断功能页面是否第一次打开提示
	private RelativeLayout topRl;
	private LinearLayout tabBar;
	private Button homeBtn;
	private Button backBtn;
	private Button goBtn;
	private Button refreshBtn;
	
	private TextView tv_guide_tishi_dingdan_baoxiao;
	/**
	 * Starts empty and is replaced in initData from the bundle. Many branches compare it with
	 * "mangguo" and "waiwang".
	 */
	private String type = "";		//标识芒果网、外网等类型
	private String relativeUrl = "";	//打开页面的相对地址。
	private Dialog myDialog;
	private LoadHtmlActivity loadHtmlActivity;
	/**
	 * Delay in milliseconds before the timer armed in onPageStarted fires: 20000 ms, which is 20
	 * s.
	 */
	private long timeout = 20000;
	private static final int UPLOAD_AVATAR_CAMERA = 100;	//相机上传头像
	private static final int UPLOAD_AVATAR_ALBUM = 101;		//相册上传头像
	private static final int INTENT_TO_CROP_SCREEN = 102;	//跳转到裁剪页面
	private static final int UPLOAD_IMAGE_CAMERA = 103;		//相机上传图片
	private static final int UPLOAD_IMAGE_ALBUM = 104;		//相册上传图片
	private static final int BACK_FROM_CROP_IAMGE = 203;	//从裁剪图片页面返回
	private static final int BACK_FROM_PREVIEW = 204;		//从预览浏览页面返回
	/**
	 * Action codes passed back into refresh. UPLOAD_PHOTO is handed to CommonApi.uploadPhoto, so
	 * its server reply arrives in refresh's UPLOAD_PHOTO case.
	 */
	private static final int UPLOAD_PHOTO = 2001;			//上传头像
	public static final int PREVIEW_PHOTO = 2002;			//预览图片
	private Bitmap mBitmap;
	/**
	 * Target file for a type-2 camera capture. getPicByCamera sets it before launching the camera
	 * and UPLOAD_IMAGE_CAMERA reads it back, so it must keep its value until the result returns.
	 */
	private String imagePath = "";
	private String cancelUrl = "";
	/**
	 * URL-encoded back-home address that is appended to the partner URL in "waiwang" mode.
	 */
	private String encode = "";
	private String initType = "";	//初始类型（air,hotel）用来判断首界面传过来的地址应该使用机票还是酒店。
	private SharedPreferences spf;
	/**
	 * Last code parsed from an incoming SMS. It is empty when the message did not match.
	 */
	private String verifyCode = "";
	private SMSReceiver receiver;
	/**
	 * Page callback that receives SMS codes. It is set through JavaScriptInterface's setData
	 * listener, and it must be non-empty before any code is sent to the page.
	 */
	private String msgReadCallback = "";
	/**
	 * Picker popup passed over by the head-file listener, so that takePhoto and getFromAlbum can
	 * dismiss it after launching the picker.
	 */
	private SelectPicPopWindow mWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: initListener uses the views found by initView, and initData needs
		// both, including loadView and topRl.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_html_act);
		initView();
		initListener();
		initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			//do nothing
		}else{
			int orientation = getResources().getConfiguration().orientation;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();
		topRl = (RelativeLayout)findViewById(R.id.top_inside_rl);
		loadView = (WebView)findViewById(R.id.load_html_wv);
		//最底部的操作条
		tabBar = (LinearLayout)findViewById(R.id.tab_bar);
		homeBtn = (Button)findViewById(R.id.tab_bar_home);
		backBtn = (Button)findViewById(R.id.tab_bar_back);
		goBtn = (Button)findViewById(R.id.tab_bar_go);
		refreshBtn = (Button)findViewById(R.id.tab_bar_refresh);
		tv_guide_tishi_dingdan_baoxiao = (TextView) findViewById(R.id.tv_guide_tishi_dingdan_baoxiao);
		
	}

	@Override
	public String getLocalClassName() {
		// Returns the visible title when one is set. Otherwise it builds a fallback label from the
		// bundle "type" (read directly from the bundle) and initType. For example, type "mangguo"
		// with initType "hotel" gives the hotel-booking label, and any other type gives the
		// generic label.
		String title_tv = title_txt.getText().toString();
		if(TextUtils.isEmpty(title_tv)){
			if(type != null && Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("mangguo"))
			{
				if(!TextUtils.isEmpty(initType) && initType.equals("air")){
					title_tv = "机票预订";
				}else if(!TextUtils.isEmpty(initType) && initType.equals("hotel")){
					title_tv = "酒店预订";
				}else{
					title_tv = "loadHtmlActivity";
				}
			}else if(type != null && Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("waiwang")){
				title_tv = "绑定壹钱包";
			}else{
				title_tv = "loadHtmlActivity";
			}
		}
		return title_tv;
	}


	@Override
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		// Returning true consumes long presses on the WebView, so its own long-press handling does
		// not run.
		loadView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		goBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		tv_guide_tishi_dingdan_baoxiao.setOnClickListener(this);
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] carries the action code. For UPLOAD_PHOTO, param[1] is a JSON string with code,
		// msg and data fields.
		int action = (Integer)param[0];
		switch (action) {
		case UPLOAD_PHOTO:
			if(param.length > 1 && param[1] instanceof String && param[1] != null){
				String data = (String)param[1];
				try {
					JSONObject dataObj = new JSONObject(data);
					String code = dataObj.optString("code");
					String msg = dataObj.optString("msg");
					// Code "1" means success. The returned data id goes to the page's upload
					// callback on the UI thread.
					if(code.equals("1")){
						final String id = dataObj.optString("data");
						if(!TextUtils.isEmpty(uploadPhotoCallback)){
							this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									loadView.loadUrl("javascript:adapter.callback('"+uploadPhotoCallback+"','"+id+"')");
								}
							});
						}
					}else if (code.equals("1001")) {
						//登录过期，跳转到登录页面
						Intent gotologin = new Intent(this, LoadHtmlActivity.class);
						startActivity(gotologin);
						// Clears the stored session values, so later reads of uid, username,
						// cookie and password find none.
						spf.edit().putString("uid", null).commit();
						spf.edit().putString("username", null).commit();
						spf.edit().putString("cookie", null).commit();
						spf.edit().putString("GUE_PWD", null).commit();
					}
					// The server message is shown for every code, whether or not the upload
					// succeeded.
					Utils.toastInfo(this, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
		case PREVIEW_PHOTO:
			if(param.length > 1 && param[1] instanceof String && param[1] != null){
				@SuppressWarnings("unused")
				String s = (String)param[1];
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles messages on the activity's main thread. Only what == 2 acts: it dismisses the
	 * full-screen dialog shown in "mangguo" mode, and initData sends that message with a 10 s
	 * delay. BackgroundJob and the rotate jobs also post their work through this handler.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if(myDialog != null && myDialog.isShowing()){
					myDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";	//SMS广播接收者标识
	@Override
	public void initData() {
		super.initData();
		
		// Paired with unregisterReceiver in onDestroy. A second registration without that call
		// would leak the receiver.
		receiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter(SMS_RECEIVED_ACTION);
		registerReceiver(receiver, filter);
		
		spf = getSharedPreferences("config", MODE_PRIVATE);
		cancelUrl = Utils.GetBundleValue(LoadHtmlActivity.this, "cancelUrl");
		loadHtmlActivity = this;
		WebSettings webSettings = loadView.getSettings();
		webSettings.setJavaScriptEnabled(true);  //webview是否支持js
		webSettings.setSupportZoom(true);  //webview是否支持缩小，放大
		webSettings.setAllowFileAccess(true);		//设置可以访问文件
		//启用DOM存储和数据库
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true); 
		String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath(); 
		webSettings.setDatabasePath(dbPath);
		webSettings.setAppCacheEnabled(true);	//支持缓存
		String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath(); 
		webSettings.setAppCachePath(appCaceDir);
		// Serves cached copies when present. The clearCache(true) call just below empties the
		// cache at every start, so first loads still go to the network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		loadView.requestFocus();
		//清除缓存
		loadView.clearCache(true);
	
		obj = new JavaScriptInterface(this,topRl,loadView);
		obj.setRootView(findViewById(R.id.load_html_root));	
		String mode = Utils.GetBundleValue(LoadHtmlActivity.this, "type");
		// The JavaScriptInterface is still created and wired in every mode. Only its exposure to
		// the page as the NATIVE object is withheld.
		if(!"mangguo".equals(mode) && !"waiwang".equals(mode)){	//芒果网、外网打开的是合作方的网页，不向其开放NATIVE
			loadView.addJavascriptInterface(obj, "NATIVE");
		}
		obj.setMyListener(new JavaScriptInterface.onSetHeadFileListener() {
			
			@Override
			public void getHeadCode(final String callback,final String code) {
				// The head-file listener delivers base64 image data. It is wrapped as a data URI
				// so the page can use it directly as an image source. Empty data sends nothing.
				if(!TextUtils.isEmpty(code)){
					final String url = "javascript:adapter.callback('"+callback+"','data:image/jpeg;base64,"+code+"')";
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							loadView.loadUrl(url);
						}
					});
				}
			}

			@Override
			public void dismissPopWindow(SelectPicPopWindow window) {
				mWindow = window;
			}
		});
		//获取头部信息
		obj.getHeadData(new JavaScriptInterface.getHeadDataInterface() {
			
			@Override
			public void getHeadData(String leftCallback, String rightCallback,final RedirectEntity entity) {
				// Button updates hop to the UI thread, while the callback names are stored
				// straight away for onClick to use.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(entity != null){
							Utils.showAsRedirectValue(entity, button_left, button_right );
						}
					}
				});
				LoadHtmlActivity.this.leftCallback = leftCallback;
				LoadHtmlActivity.this.rightCallback = rightCallback;
			}
		});
		obj.setEncodeData(new JavaScriptInterface.setOnGetEncodeInterface() {
			
			@Override
			public void setEncodeData(final String callback,final String result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!TextUtils.isEmpty(callback) && ! TextUtils.isEmpty(result)){
							String coderesult = "javascript:adapter.callback('"+callback+"','"+result+"')";
							loadView.loadUrl(coderesult);
						}
					}
				});
				
			}
		});
		
		obj.setData(new JavaScriptInterface.setOnGetDataInterface() {
			
			@Override
			public void setData(Object... params) {
				// Stores params[0] as the SMS-code callback only when it is a String; any other
				// value is ignored.
				if(params[0] != null && params[0] instanceof String){
					msgReadCallback = (String)params[0];
				}
			}
		});
		//在webview加载数据的时候添加的监听器
		WebChromeClient client = new WebChromeClient(){
			//使弹出框显示为我们的alert框
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Hides the shared loading dialog first, so it does not cover the alert.
				loadHtmlActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.getInstance(loadHtmlActivity).hideDialog();
						
					}
				});
				AlertDialog.Builder alert = new AlertDialog.Builder(loadHtmlActivity).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						result.confirm();
					}
				});
				//设置为不可取消
				alert.setCancelable(false);
				alert.create();
				alert.show();
				// Returning true tells the WebView that this code handles the alert. The page
				// stays blocked until result.confirm() runs from the only button.
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				loadHtmlActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.getInstance(loadHtmlActivity).hideDialog();
					}
				});
				//在这种方法里面，用户点了之后如果result没有点击确定或者取消，webview是不会继续响应操作的，后续操作回事未响应的功能
				AlertDialog.Builder confirm = new AlertDialog.Builder(loadHtmlActivity).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						result.confirm();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						result.cancel();
					}
				});
				confirm.setCancelable(false);
				confirm.create();
				confirm.show();
				return true;
			}
			
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 载入进度改变而触发
				LoadHtmlActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}
			
			//js数据库空间不足时扩容
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long quota,
					long estimatedDatabaseSize, long totalQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimated size. For example, an estimate of 5 MB gives a quota
				// of 10 MB.
				quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
			}
			
			//应用缓存达到上限时扩容
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Same doubling rule for the app cache: a requirement of 2 MB gives a quota of 4
				// MB.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
		};
		loadView.setWebChromeClient(client);
		WebViewClient client2 = new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so every navigation is handled here. In "mangguo" mode an
				// exact match on the back-home address closes the screen with result 9. In
				// "waiwang" mode a prefix match is enough, so the address with a query string also
				// counts, and backToFcs is called. Any other URL loads in place. Other types defer
				// to RightIndexFragment.loadHostPageOrBrowse.
				if(type != null)
				{
					
					if(Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("mangguo"))
					{
						if(url.equals("http://apphome.example/backhome")){
							setResult(9);
							finish();
						}else{
							view.loadUrl(url);
						}
					}else if(Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("waiwang")){
						if(url.startsWith("http://apphome.example/backhome")){
							backToFcs();
						}else{
							view.loadUrl(url);
						}
					}
					else{
						RightIndexFragment.loadHostPageOrBrowse(view, url);
					}
				}else{
					// tel: links start a call straight away, and the app flag records that the
					// user left for the phone app.
					if(url.startsWith("tel:")){
						startActivity(new Intent("android.intent.action.CALL", Uri.parse(url)));
						app.setFromCameraOrPhone(true);
					}else{
						RightIndexFragment.loadHostPageOrBrowse(view, url);
					}
				}
				return true;
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Cancels the timer armed in onPageStarted before doing anything else, so a page
				// that finishes in time never triggers it.
				if(obj.getTimer() != null){
					obj.getTimer().cancel();
					obj.getTimer().purge();
				}
				try {
					if(type != null){
						if(type.equals("mangguo")){
							if(myDialog != null && myDialog.isShowing()){
								// In "mangguo" mode, two booking entry pages dismiss the initial
								// full-screen dialog; any other page hides the shared loading
								// dialog instead.
								if(url.equals("http://ct.ctrip.com/m/Book/Hotel")||url.contains("http://www.wanlitong.com/wap/travel/ticket.shtml")){
									myDialog.dismiss();
								}else{
									LoadingDialog.getInstance(LoadHtmlActivity.this).hideDialog();
								}
							}else{
								LoadingDialog.getInstance(LoadHtmlActivity.this).hideDialog();
							}
						}else if(type.equals("waiwang")){
							LoadingDialog.getInstance(LoadHtmlActivity.this).hideDialog();
						}
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					if(type != null){
						if(type.equals("mangguo")){
							// In "mangguo" mode the shared loader shows only while the full-screen
							// dialog is already gone, and never for the flight list page.
							if(myDialog != null  && !myDialog.isShowing()){
								if(!url.contains("flight/golist.html")){
									LoadingDialog.getInstance(LoadHtmlActivity.this).showDialog();
								}
							}
						}else if(type.equals("waiwang")){
							LoadingDialog.getInstance(LoadHtmlActivity.this).showDialog();
						}
					}
				} catch (Exception e) {
				}
				// A new timer is created for each page start. It fires once after timeout ms,
				// posts what = 1 to mHandler and then cancels itself, so the 1 ms period never
				// repeats. It is stored on obj so that onPageFinished and onDestroy can cancel it.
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
				timer.schedule(tt,timeout,1);
				obj.setTimer(timer);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LoadingDialog.getInstance(LoadHtmlActivity.this).hideDialog();
			}
			
			//https证书错误时取消加载
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling the handler stops the load on any certificate error.
				handler.cancel(); 
				LoadingDialog.getInstance(LoadHtmlActivity.this).hideDialog();
			}
			
		};
		loadView.setWebViewClient(client2);
		mEntity = (RedirectEntity)Utils.GetBundleSerializable(this, "entity");
		// Read only after the clients are set. The clients read type when their callbacks fire,
		// which happens after the first loadUrl below.
		type = Utils.GetBundleValue(LoadHtmlActivity.this, "type");
		initType = Utils.GetBundleValue(LoadHtmlActivity.this, "inittype");
		config = new SysConfig(LoadHtmlActivity.this);
		if(mEntity != null)
		{
			if(!TextUtils.isEmpty(mEntity.getTitle())){
				title_txt.setText(mEntity.getTitle());
			}
			if(!TextUtils.isEmpty(mEntity.getToUrl())){
				// Entity URLs are relative and resolved against the app host. relativeUrl keeps
				// the path for the Back-key logic in onKeyDown.
				loadView.loadUrl(app.getHOST_NAME()+mEntity.getToUrl());
				relativeUrl = mEntity.getToUrl();
				/*
				 * 功能页面第一次点击时，进行提示
				 * 网址：
				 * 	fcs\travel-orders.html	机票订单
				 * 	fcs\travel-detail.html	参会报销
				 */
				if("travel-orders.html".equals(mEntity.getToUrl()))
				{
					// A null flag means this page has not been visited before. Storing "1" stops
					// this code from showing the overlay again on later visits.
					if(config.getFirst_tishi() == null)
					{
						tv_guide_tishi_dingdan_baoxiao.setVisibility(View.VISIBLE);
						tv_guide_tishi_dingdan_baoxiao.setBackgroundResource(R.drawable.guide_tishi);
						config.setFirst_tishi("1");
					}
				}else if(mEntity.getToUrl().contains("travel-detail.html"))
				{
					if(config.getFirst_baoxiao() == null)
					{
						tv_guide_tishi_dingdan_baoxiao.setVisibility(View.VISIBLE);
						tv_guide_tishi_dingdan_baoxiao.setBackgroundResource(R.drawable.guide_baoxiao);
						config.setFirst_baoxiao("1");
					}
				}
			}
		}else{
			// Without an entity, a launch from the guide opens registration, and an empty or
			// unknown type opens login. The two partner types load nothing here and get their URL
			// in the block below.
			if(getIntent() != null && getIntent().getBooleanExtra("fromGuide", false)){
				loadView.loadUrl(app.getHOST_NAME()+"reg.html"+"?n=1");
				title_txt.setText("注册");
				relativeUrl = "reg.html?n=1";
				
			}else if(TextUtils.isEmpty(type)){
				loadView.loadUrl(app.getHOST_NAME()+"login.html");
				title_txt.setText("登录");
				relativeUrl = "login.html";
			}else if(type.equals("mangguo") || type.equals("waiwang")){
			}else{
				loadView.loadUrl(app.getHOST_NAME()+"login.html");
				title_txt.setText("登录");
				relativeUrl = "login.html";
			}
		}
		if(type != null && Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("mangguo")){
			// A non-cancelable full-screen dialog covers the page until a booking entry page
			// finishes or message 2 dismisses it 10 s later.
			myDialog = new Dialog(LoadHtmlActivity.this, R.style.dialog);
			myDialog.setCancelable(false);
			myDialog.show();
			myDialog.setContentView(R.layout.loading_process_dialog_anim);
			mHandler.sendEmptyMessageDelayed(2, 10000);
			topRl.setVisibility(View.GONE);
			tabBar.setVisibility(View.VISIBLE);
			loadView.setBackgroundColor(Color.rgb(228, 228, 228));
			if(!TextUtils.isEmpty(initType)){
				String wanlitongUrl = app.getWANLITONG();
				String sourceUrl = "http://apphome.example/backhome";
				try {
					// Encoded so the address survives as a query value. If encoding fails, the raw
					// address is appended.
					sourceUrl = URLEncoder.encode(sourceUrl, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
				}
				String suffix = "&appHomeUrl="+sourceUrl;
				
				if("air".equals(initType) && !TextUtils.isEmpty(wanlitongUrl))
				{
					// The host from getWANLITONG() is joined to the path with no separator, so it
					// must carry its own trailing slash. With an empty host, or an initType other
					// than "air" or "hotel", nothing is loaded.
					String absoluteAirUrl = "http://"+wanlitongUrl+"do/travel/GoToWLT?type=flight"+suffix;
					loadView.loadUrl(absoluteAirUrl);
				}else if("hotel".equals(initType) && !TextUtils.isEmpty(wanlitongUrl))
				{
					String absoluteHotelUrl = "http://"+wanlitongUrl+"do/travel/GoToWLT?type=hotel"+suffix;
					loadView.loadUrl(absoluteHotelUrl);
				}
				
			}
		}else if(type != null && Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("waiwang")){
			topRl.setVisibility(View.GONE);
			tabBar.setVisibility(View.VISIBLE);
			loadView.setBackgroundColor(Color.rgb(228, 228, 228));
			String toUrl = Utils.GetBundleValue(LoadHtmlActivity.this, "tourl");
			if(!TextUtils.isEmpty(toUrl)){
				try {
					encode = URLEncoder.encode("http://apphome.example/backhome", "UTF-8");
				} catch (UnsupportedEncodingException e1) {
				}
				// Adds the encoded back-home address under the parameter name taken from the
				// bundle's "cancelUrl". The join uses "&", so toUrl must already contain a query
				// string.
				String absoluteUrl = toUrl+"&"+cancelUrl+"="+encode;
				loadView.loadUrl(absoluteUrl);
			}					
		}else{
			// App pages start with the shared loading dialog shown. onPageFinished hides it only
			// for the partner types, so here it is cleared by the alert handlers, the error
			// callbacks or onDestroy.
			LoadingDialog.getInstance(loadHtmlActivity).showDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request codes 1 to 3 send picked values back to the page; the remaining codes drive the
		// photo flows.
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				// Case 1 sends the city name to the callback named by the result's "type" extra.
				// An empty city sends nothing.
				String cityName = data.getExtras().getString("cityName");
				String type = data.getExtras().getString("type");
				if(!TextUtils.isEmpty(cityName)){
					loadView.loadUrl("javascript:adapter.callback('"+type+"','"+cityName+"')");
				}
			}
			break;
		case 2:
			if(resultCode == RESULT_CANCELED){
				// Case 2 reacts only to a cancel, calling the callback whose name is stored in
				// preferences under "gCallback".
				String type = spf.getString("gCallback", "");
				if(!TextUtils.isEmpty(type)){
					loadView.loadUrl("javascript:adapter.callback('"+type+"')");
				}
			}
			break;
		case 3:
			if(resultCode == RESULT_OK){
				String pickdate = data.getExtras().getString("date");
				String type = data.getExtras().getString("type");
				loadView.loadUrl("javascript:adapter.callback('"+type+"','"+pickdate+"')");
				Toast.makeText(this, pickdate, Toast.LENGTH_SHORT).show();
			}
			break;
			
		//相机上传头像
		case UPLOAD_AVATAR_CAMERA:
			//用来标识从相机或相册返回
			app.setFromCameraOrPhone(true);
			if(resultCode == RESULT_OK){
				// The camera wrote directly to the avatar path, which getPicByCamera set as
				// EXTRA_OUTPUT, so the crop screen opens that file.
				String avatarPath = FileUtils.getLocalAvatarCompletePath(this);
				Intent toCapture = new Intent(this,PhotoOperateActivity.class);
				toCapture.putExtra("path", avatarPath);
				startActivityForResult(toCapture, INTENT_TO_CROP_SCREEN);	
			}
			break;
			
		case UPLOAD_AVATAR_ALBUM:
			app.setFromCameraOrPhone(true);
			if(resultCode == RESULT_OK &&  data != null){
				Uri uri = data.getData();
				// A URI with an authority is a content URI and is resolved through MediaStore to a
				// file path. A URI without one is used as a plain file path.
				if(!TextUtils.isEmpty(uri.getAuthority())){
					//查询选择图片
					Cursor cursor = getContentResolver().query(
							uri, 
							new String[] { MediaStore.Images.Media.DATA }, 
							null, 
							null, 
							null);
					//返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					
					//光标移动至开头 获取图片路径
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
					cursor.close();
					if (null == path) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					
					Intent intent = new Intent(this,PhotoOperateActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("isAlbum", true);
					// 3145728 bytes is 3 × 1024 × 1024, the 3M limit named in the message. Larger
					// files are refused before cropping.
					if(FileUtils.getFileSize(path) <= 3145728L){
						startActivityForResult(intent, INTENT_TO_CROP_SCREEN);
					}else{
						Utils.toastInfo(this, "图片大小不能超过3M");
					}
				}else{
					String path = uri.getPath();
					Intent intent = new Intent(this,PhotoOperateActivity.class);
					intent.putExtra("path", uri.getPath());
					intent.putExtra("isAlbum", true);
					if(FileUtils.getFileSize(path) <= 3145728L){
						startActivityForResult(intent, INTENT_TO_CROP_SCREEN);
					}else{
						Utils.toastInfo(this, "图片大小不能超过3M");
					}
				}
			}
			break;
			
		case INTENT_TO_CROP_SCREEN:
			
			// Album crops are saved to a new path, so when the returned path differs from the
			// avatar path the file is copied over the avatar. Camera crops already use the avatar
			// path and skip the copy. The page is told '1' afterwards.
			String avatar = FileUtils.getLocalAvatarCompletePath(this);
			if(resultCode == RESULT_OK && data != null && !avatar.equals(data.getStringExtra("path"))){
				//相册裁剪后的图片另存在新路径，放到头像路径
				try {
					FileInputStream in = new FileInputStream(data.getStringExtra("path"));
					FileOutputStream out = new FileOutputStream(avatar);
					FileUtils.copy(in, out);
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(resultCode == RESULT_OK && !TextUtils.isEmpty(uploadPhotoCallback)){
				loadView.loadUrl("javascript:adapter.callback('"+uploadPhotoCallback+"','1')");
			}
			
			break;
		case UPLOAD_IMAGE_CAMERA:
			app.setFromCameraOrPhone(true);
			if(resultCode == RESULT_OK && !TextUtils.isEmpty(imagePath)){
				Uri localUri = Uri.fromFile(new File(imagePath));
				// The media-scan broadcast makes the new photo visible to gallery apps before it
				// is compressed and uploaded.
				Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
				sendBroadcast(localIntent);
				handleImageToServer(imagePath,false);
			}
			
			break;
		case UPLOAD_IMAGE_ALBUM:
			app.setFromCameraOrPhone(true);
			if(data != null && resultCode == RESULT_OK){
				String result = data.getStringExtra("photoArr");
				// photoArr is a comma-separated list of paths. For example, "a.jpg,b.jpg" gives
				// two entries, each of which gets its own slot in the arrays below.
				String[] paths = result.split(",");
				ArrayList<String> pathList = new ArrayList<String>(paths.length);
				for(int i=0;i<paths.length;i++){
					pathList.add(paths[i]);
				}
				handleImageToServer(pathList,true);
			}
			break;
		case BACK_FROM_PREVIEW:
			if(resultCode == RESULT_OK && data != null){
				String callback = data.getStringExtra("callback");
				String photoArr = data.getStringExtra("photoArr");
				// When either value is missing, an empty string is passed, so the page still gets
				// a reply.
				if(TextUtils.isEmpty(callback) || TextUtils.isEmpty(photoArr)){
				    loadView.loadUrl("javascript:adapter.callback('"+callback+"','"+""+"')");
				}else{
				    loadView.loadUrl("javascript:adapter.callback('"+callback+"','"+photoArr+"')");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Decodes each path scaled to the screen size and reads its EXIF rotation. For album picks,
	 * each slot's path is replaced by a fresh local file, so compression later writes there and
	 * not over the original. A path that fails to decode shows a toast and keeps degree 0.
	 */
	private void handleImageToServer(ArrayList<String> filePaths,boolean isAlbum){
		getWindowWH();
		Bitmap[] bitmaps;
		try {
			int[] degrees = new int[filePaths.size()];
			bitmaps = new Bitmap[filePaths.size()];
			for(int i=0;i<filePaths.size();i++){
				String filePath = filePaths.get(i);
				if(!TextUtils.isEmpty(filePath)){
					bitmaps[i] = PicUtill.createBitmap(filePath, screenWidth, screenHeight);
				}
				if(bitmaps[i] == null){
					Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
				}else{
					if(!TextUtils.isEmpty(filePath)){
						degrees[i] = PicUtill.readPictureDegree(filePath);
						if(isAlbum){
							filePath = FileUtils.getLocalImageCompletePath();
							Utils.createNewFile(filePath);
							filePaths.set(i, filePath);
						}
					}
				}
			}
			startRotateAndSaveAndToServer(degrees, bitmaps, filePaths);
		} catch (Exception e) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Single-path version: decodes into mBitmap and passes the rotation on. The only caller shown
	 * passes false, so the camera file itself is compressed in place.
	 */
	private void handleImageToServer(String filePath,boolean isAlbum){
		getWindowWH();
		int degree;
		try {
			if(!TextUtils.isEmpty(filePath)){
				mBitmap = PicUtill.createBitmap(filePath, screenWidth, screenHeight);
			}
			if(mBitmap == null){
				Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			}else{
				if(!TextUtils.isEmpty(filePath)){
					if(isAlbum){
						filePath = FileUtils.getLocalImageCompletePath();
						Utils.createNewFile(filePath);
					}
					degree = PicUtill.readPictureDegree(filePath);
					startRotateAndSaveAndToServer(degree, mBitmap, filePath);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs on a BackgroundJob thread, but posts the rotate, compress and upload work to mHandler's
	 * thread. It blocks on the latch until that work ends, so BackgroundJob's closing message
	 * comes after the work.
	 */
	private void startRotateAndSaveAndToServer(final int[] d,final Bitmap[] bitmaps,final ArrayList<String> filePaths){
		showProgressDialog(getResources().getString(R.string.gl_wait), new Runnable() {
			@Override
			public void run() {
				final CountDownLatch latch = new CountDownLatch(1);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							for(int i=0;i<filePaths.size();i++){
								final int degrees = d[i];
								final Bitmap b = bitmaps[i];
								// Each bitmap is rotated by its EXIF degree and compressed at
								// quality 80 over its target path. All the paths are then uploaded
								// in one request.
								PicUtill.compressImageBySize(PicUtill.rotateBitmapByHalf(b, degrees), 80, filePaths.get(i));
							}
							saveToServer(filePaths);
						} catch (Exception e) {
							Toast.makeText(LoadHtmlActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
						}
						latch.countDown();
					}
				});

				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		},mHandler);
	}
	
	/**
	 * Same pattern for a single image. mBitmap is recycled once the file is written and the upload
	 * thread has been started, which frees its pixel memory.
	 */
	private void startRotateAndSaveAndToServer(final int d,final Bitmap b,final String filePath){
		showProgressDialog(getResources().getString(R.string.gl_wait), new Runnable() {
			public void run() {
				final int degrees = d;
				final CountDownLatch latch = new CountDownLatch(1);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							mBitmap = PicUtill.rotateBitmap(b, degrees);
							PicUtill.compressImageBySize(mBitmap, 80, filePath);
							saveToServer(filePath);
							if(mBitmap != null)
							{
								mBitmap.recycle();
								mBitmap = null;
								System.gc();
							}
						} catch (Exception e) {
							Toast.makeText(LoadHtmlActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
						}
						latch.countDown();
					}
				});

				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		},mHandler);
	}
	
	private void showProgressDialog(String msg, Runnable job, Handler handler) {
		// Starts BackgroundJob on a new thread. BackgroundJob runs job between messages 2000 and
		// 2001 sent to handler.
		new Thread(new BackgroundJob(msg, job, handler)).start();
	}
	
	class BackgroundJob implements Runnable {
		private String message;
		private Runnable mJob;
		private Handler mHandler;

		public BackgroundJob(String m, Runnable job, Handler handler) {
			message = m;
			mJob = job;
			mHandler = handler;
		}

		@Override
		public void run() {
			// First waits until message 2000 has been sent from the handler's thread, then runs
			// the job on this thread. The finally block sends 2001 even if the job throws.
			final CountDownLatch latch = new CountDownLatch(1);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						mHandler.sendMessage(mHandler.obtainMessage(2000));
					} catch (Exception e) {
					}
					latch.countDown();
				}
			});

			try {
				latch.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}

			try {
				mJob.run();
			} finally {
				mHandler.sendMessage(mHandler.obtainMessage(2001));
			}
		}
	}
	

	private void getWindowWH(){
		// Stores the screen size in the inherited fields that scale decoded bitmaps, so large
		// photos are not decoded at full size.
		screenWidth = Utils.getScreenWidth(this);
		screenHeight = Utils.getScreenHeight(this);
	}
	
	private void saveToServer(ArrayList<String> path){
		//上传图片
		CommonApi.getInstance().uploadPhoto(path, this,UPLOAD_PHOTO);
	}
	
	private void saveToServer(String path){
		// The single-image upload posts the file under the part name "files.jpg" with the stored
		// cookie, on a new thread so the network call stays off the main thread.
		// FileUtils.postFile is handed uploadPhotoCallback and loadView along with the request.
		LoadingDialog.getInstance(this).showDialog();
		// 提交的文件
		final File file = new File(path);
		final Map<String,File> files = new HashMap<String, File>();
		// 提交的参数
		final Map<String, String> params = new HashMap<String, String>();
		files.put("files.jpg", file);
		final String cookies = spf.getString("cookie", null);
		new Thread(){
			public void run() {
				try {
					FileUtils.postFile(
						"http://"+CApplication.getInstance().getWANLITONG()+"do/common/json/image/upload",
						params,
						files,
						cookies,
						uploadPhotoCallback,
						LoadHtmlActivity.this,
						loadView);
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_Left:
			// Title buttons forward taps to the page callbacks named through getHeadData. Before
			// that they call an empty name.
			loadView.loadUrl("javascript:adapter.callback('"+leftCallback+"')");
			break;
		case R.id.title_right:
			loadView.loadUrl("javascript:adapter.callback('"+rightCallback+"')");
			break;
		case R.id.tab_bar_home:
			// In "waiwang" mode Home returns through backToFcs; in every other mode it simply
			// closes the screen.
			if(type.equals("waiwang")){
				backToFcs();
			}else{
				finish();
			}
			break;
		case R.id.tab_bar_back:
			if(loadView.canGoBack()){
				loadView.goBack();
			}
			break;
		case R.id.tab_bar_go:
			if(loadView.canGoForward()){
				loadView.goForward();
			}
			break;
		case R.id.tab_bar_refresh:
			loadView.reload();
			break;
		case R.id.tv_guide_tishi_dingdan_baoxiao:
			// Constant.intClick is a shared counter that steps the guide overlay: at 0 it swaps in
			// the order image, at 1 it hides the overlay, and later taps just hide it.
			if (Constant.intClick == 0)
			{
				tv_guide_tishi_dingdan_baoxiao.setBackgroundResource(R.drawable.guide_dingdan);
				Constant.intClick = 1;
			} else if (Constant.intClick == 1)
			{
				tv_guide_tishi_dingdan_baoxiao.setVisibility(View.GONE);
				Constant.intClick = 2;
			} else {
				tv_guide_tishi_dingdan_baoxiao.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	private void backToFcs(){
		// Leaves the partner site by reopening this activity on the bundle's "backurl" with its
		// "title". An index page instead finishes with result 11 for the caller. When either value
		// is empty, nothing happens.
		String backUrl = Utils.GetBundleValue(LoadHtmlActivity.this, "backurl");
		String title = Utils.GetBundleValue(LoadHtmlActivity.this, "title");
		if(!TextUtils.isEmpty(backUrl) && !TextUtils.isEmpty(title)){
			Intent toIntent = new Intent();
			toIntent.setClass(LoadHtmlActivity.this, LoadHtmlActivity.class);
			Bundle bundle = new Bundle();
			RedirectEntity entity = new RedirectEntity();
			entity.setToUrl(backUrl);
			entity.setType(type);
			entity.setTitle(title);
			bundle.putSerializable("entity", entity);
			toIntent.putExtras(bundle);
			if(backUrl.contains("index.html")){
				setResult(11);
				finish();
			}else{
				startActivity(toIntent);
				finish();
			}
		}
	}
	
	private long mExitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(type != null && Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("mangguo"))
			{
				if(loadView.canGoBack()){
					loadView.goBack();
				}else{
					finish();
				}
			}else if(type != null && Utils.GetBundleValue(LoadHtmlActivity.this, "type").equals("waiwang")){
				if(loadView.canGoBack()){
					loadView.goBack();
				}else{
					backToFcs();
				}
			}else{
				// On app pages other than register and login, Back is handed to the page's
				// APP.onBack(). On those two pages, a second press within 2000 ms finishes every
				// tracked activity and exits the process; otherwise a toast asks for another press
				// and the time is recorded.
				if(!TextUtils.isEmpty(relativeUrl)){
					if(!relativeUrl.equals("reg.html?n=1") && !relativeUrl.equals("login.html")){
						loadView.loadUrl("javascript:APP.onBack()");
					}else{
						if((System.currentTimeMillis() - mExitTime) <= 2000){
							// 调用finish退出
							for(int i=0;i<app.allActivity.size();i++){
								app.allActivity.get(i).finish();
							}
							finish();
							// 直接终止程序
							System.exit(0);
						}else{
							Toast.makeText(LoadHtmlActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
							mExitTime = System.currentTimeMillis();
						}
					}
				}else{
					loadView.loadUrl("javascript:APP.onBack()");
				}
			}
			
			// Back is always consumed here, so the default finish never runs for it.
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the shared loader, cancels the last page timer and unregisters the SMS receiver
		// registered in initData.
		LoadingDialog.getInstance(LoadHtmlActivity.this).hideDialog();
		if(obj.getTimer() != null){
			obj.getTimer().cancel();
			obj.getTimer().purge();
		}
		unregisterReceiver(receiver);
	}
	
	/**
	 * 从相册获取图片
	 */
	private void getPicByGallery(int type){
		Intent intent=new Intent();
		// Type 2 opens the in-app multi-select album and returns through UPLOAD_IMAGE_ALBUM. Type
		// 1 uses the system picker for an avatar, and only when a uid is stored.
		if(type == 2){
			intent.setClass(LoadHtmlActivity.this, PhotoAlbumActivity.class);
			startActivityForResult(intent, UPLOAD_IMAGE_ALBUM);	
		}else if(type == 1){
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			String testUid = spf.getString("uid", null);
			if(!TextUtils.isEmpty(testUid)){
				startActivityForResult(intent, UPLOAD_AVATAR_ALBUM);
			}
		}
	}
	
	/**
	 * 拍照获取图片
	 */
	private void getPicByCamera(int type){
		String file;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Type 2 captures into a new local image file whose path is kept in imagePath. Type 1
		// captures into the avatar path and requires a stored "umcode"; without one, nothing is
		// launched.
		if(type == 2){
			imagePath = FileUtils.getLocalImageCompletePath();
			File file2 = new File(imagePath);
			Utils.createNewFile(imagePath);
			Uri originalUri = Uri.fromFile(file2);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
			intent.putExtra("android.intent.extra.screenOrientation", 2);
			startActivityForResult(intent, UPLOAD_IMAGE_CAMERA);
		}
		else if(type == 1){
			String testUmcodeCamera = spf.getString("umcode",null);
			if(!TextUtils.isEmpty(testUmcodeCamera)){
				file = FileUtils.getLocalAvatarCompletePath(LoadHtmlActivity.this);
				File file3 = new File(file);
				Utils.createNewFile(file);
				Uri originalUri = Uri.fromFile(file3);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
				intent.putExtra("android.intent.extra.screenOrientation", 2);
				startActivityForResult(intent, UPLOAD_AVATAR_CAMERA);
			}
		}
	}	
	
	@Override
	public void dismiss(int type,final String callback) {
		super.dismiss(type, callback);
		// For type 1, tells the page that the picker closed by passing '0' to the given callback.
		if(type == 1){
			if(!TextUtils.isEmpty(callback)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadView.loadUrl("javascript:adapter.callback('"+callback+"','0')");
					}
				});
			}
		}
	}

	@Override
	public void takePhoto(int type, String callback) {
		super.takePhoto(type, callback);
		// Stores the callback before launching, so the result handlers can reach it, then closes
		// the popup.
		uploadPhotoCallback = callback;
		getPicByCamera(type);
		if(mWindow != null){
			mWindow.dismiss();
		}
	}

	@Override
	public void getFromAlbum(int type, String callback) {
		super.getFromAlbum(type, callback);
		// Same order as takePhoto: the callback is stored, the picker is launched, then the popup
		// is dismissed.
		uploadPhotoCallback = callback;
		getPicByGallery(type);
		if(mWindow != null){
			mWindow.dismiss();
		}
	}

	
	//接收者
	class SMSReceiver extends BroadcastReceiver{
		/**
		 * Parses each incoming SMS. When a message carries a six-digit code and a page has asked
		 * for one, the code is passed to msgReadCallback.
		 */
		public static final String TAG = "SMSReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_RECEIVED_ACTION)) { 
	            SmsMessage[] messages = getMessagesFromIntent(intent);   
	            for(SmsMessage message : messages){			//从短信中获取验证码
	            	//短信内容
	            	String smsContent = message.getDisplayMessageBody();
	            	verifyCode = getVerifier(smsContent);
	            	// The code is forwarded only when it is non-empty and all digits, and only
	            	// when a page callback is registered.
	            	if(!TextUtils.isEmpty(verifyCode) && TextUtils.isDigitsOnly(verifyCode) && !TextUtils.isEmpty(msgReadCallback)){
	            		loadView.loadUrl("javascript:adapter.callback('"+msgReadCallback+"','"+verifyCode+"')");
	            	}
	            }
			}
		}
		
		//获取验证码
		public String getVerifier(String messageContent){
			String ret = "";
			//验证码为六位数字
			String regEx = "验证码[0-9]{6}";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(messageContent);
			boolean result = m.find();	//找到匹配内容结果为true
			if(result && messageContent.endsWith("【中国平安】")){		//再次验证是否是平安的短信
				// The match starts with the three-character label, so characters 3 to 8 are the
				// six digits. For a match 验证码123456, it returns 123456. If there is no match or
				// the suffix check fails, it returns the empty string.
				ret = m.group(0).substring(3, 9);			//截取“验证码”后面的6位数字
			}
			return ret;
		}
		
		//从广播接收者Intent中获取短信
		public final SmsMessage[] getMessagesFromIntent(Intent intent) {   
			// The "pdus" extra holds one byte array per PDU, and each one becomes one SmsMessage.
			// A multipart text therefore arrives as several messages, and each is tested on its
			// own.
			Object messages[] = (Object[]) intent.getSerializableExtra("pdus");    
			byte[][] pduObjs = new byte[messages.length][];    
			for (int i = 0; i < messages.length; i++)        
				pduObjs[i] = (byte[]) messages[i];    
			byte[][] pdus2 = new byte[pduObjs.length][];    
			int pduCount = pdus2.length;    
			SmsMessage msgs[] = new SmsMessage[pduCount];    
			for (int i = 0; i < pduCount; i++) {       
				pdus2[i] = pduObjs[i];        
				msgs[i] = SmsMessage.createFromPdu(pdus2[i]);    
			}
			return msgs;   
		}   
	}
}
