/*
 * Splash screen that asks the server for version info and festival pictures, then after a 1.5
 * second delay routes to the guide flow on first launch or to the home flow otherwise. Server
 * replies arrive through refresh, keyed by the request code passed with each call. Festival
 * entries record the picture URL whose date range matches and start downloading every picture. The
 * version reply may show an update dialog that holds navigation back until the user leaves it.
 * Routing is driven by delayed messages to mHandler, and both routes show a ready festival picture
 * first and finish this activity.
 */
package com.pingan.fcs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.pingan.fcs.api.CommonApi;
import com.pingan.fcs.common.Anseylodar;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.DateConvertUtil;
import com.pingan.fcs.common.Utils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Set in init from the "isFirstIn" preference, defaulting to true when the key is absent; it
	 * decides whether the delayed message is GO_GUIDE or GO_HOME.
	 */
	boolean isFirstIn = false;
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int GET_APP_VERSION = 1001;
	private static final int GET_FESTIVAL_PIC = 100;
	// 延迟1.5秒
	private static final long SPLASH_DELAY_MILLIS = 1500;
	private SharedPreferences spf;
	private boolean isFestival = true;
	private List<Map<String, Object>> cache;
	private Anseylodar anseylodar;
	/**
	 * Festival picture URL to show before moving on. It stays empty when no entry's date range
	 * matched, which sends goHome and goGuide down their normal routes.
	 */
	private String mUrl = "";

	/**
	 * Delivers the delayed routing messages; any other what value is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
		checkUpdate();
		init();
	}

	@Override
	public String getLocalClassName() {
		return "财酷欢迎页";
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] is the request code the call was made with, and param[1], when present, is the
		// raw JSON reply text.
		int action = (Integer) param[0];
		switch (action) {
		case GET_FESTIVAL_PIC:
			if(!Utils.isEmpty(param[1]) && param[1] instanceof String){
				String data = (String)param[1];
				try {
					JSONObject jsonObject = new JSONObject(data);
					String status = jsonObject.optString("code");
					if("1".equals(status)){
						JSONArray array = jsonObject.optJSONArray("data");
						if(array != null && array.length() > 0){
							for (int i = 0; i < array.length(); i++) {
								JSONObject jobj = array.getJSONObject(i);
								long endDay = jobj.optLong("endDate");
								// Builds an absolute http URL by prefixing the server-relative
								// path with the host taken from the application object.
								String picUrl = "http://" + app.getWANLITONG() + jobj.optString("picUrl");
								long startDay = jobj.optLong("startDate");
								// Each entry overwrites isFestival, and mUrl keeps the last entry
								// whose range matched, so with overlapping ranges the later entry
								// wins.
								isFestival = DateConvertUtil.betweenStartAndEnd(startDay, endDay);
								if(isFestival){
									mUrl = picUrl;
								}
								// Every picture is downloaded, not only the current one, and each
								// entry's start, end and URL are recorded in cache.
								anseylodar.downloadUrlImage(picUrl);
								Map<String,Object> item = new HashMap<String, Object>();
								item.put("start", startDay);
								item.put("end", endDay);
								item.put("url", picUrl);
								cache.add(item);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case GET_APP_VERSION:
			try {
				if(param.length>1 && param[1] instanceof String && param[1]!= null){
					String data = (String)param[1];
					try {
						JSONObject dataObj = new JSONObject(data);
						String code = dataObj.optString("code");
						if(code.equals("1")){
							JSONObject dataObject = dataObj.optJSONObject("data");
							String downloadUrl = dataObject.optString("downloadUrl");
							String isForceUpdate = dataObject.optString("isForceUpdate");
							String versionId = dataObject.optString("versionId");
							String versionType = dataObject.optString("versionType");
							JSONArray array = dataObject. optJSONArray("versionDesc");
							StringBuffer sb = new StringBuffer();
							if(array != null && array.length() > 0){
								for (int i = 0; i < array.length(); i++) {
										// Builds the dialog text as numbered lines, e.g. ["A","B"]
										// becomes "1.A\n2.B\n".
										sb.append((i+1) + "." + array.getString(i) + "\n");
								}
							}
							boolean isNeedUpdate = false;
							String currentCode = Utils.getVersionName(this);
							if(!TextUtils.isEmpty(currentCode) && !TextUtils.isEmpty(versionId)){
								// Dots are swapped for % before splitting because split takes a
								// regex, where "." would match every character.
								currentCode = currentCode.replace(".", "%");
								versionId = versionId.replace(".", "%");
								String[] oldStrs = currentCode.split("%");
								String[] newStrs = versionId.split("%");
								
								try {
									// Compares major, then minor, then patch numerically, so
									// "1.2.3" against "1.2.10" updates since 3 < 10. With only two
									// parts and equal majors and minors, reading index 2 throws
									// and the catch below leaves isNeedUpdate false.
									if(oldStrs.length == newStrs.length){
										if(Integer.parseInt(oldStrs[0]) < Integer.parseInt(newStrs[0])){
											isNeedUpdate = true;
										}else if(Integer.parseInt(oldStrs[0]) == Integer.parseInt(newStrs[0])){
											if(Integer.parseInt(oldStrs[1]) < Integer.parseInt(newStrs[1])){
												isNeedUpdate = true;
											}else if(Integer.parseInt(oldStrs[1]) == Integer.parseInt(newStrs[1])){
												if(Integer.parseInt(oldStrs[2]) < Integer.parseInt(newStrs[2])){
													isNeedUpdate = true;
												}
											}
										}
									}else{
										if(Integer.parseInt(oldStrs[0]) < Integer.parseInt(newStrs[0])){
											isNeedUpdate = true;
										}else if(Integer.parseInt(oldStrs[0]) == Integer.parseInt(newStrs[0])){
											if(Integer.parseInt(oldStrs[1]) < Integer.parseInt(newStrs[1])){
												isNeedUpdate = true;
											}else if(Integer.parseInt(oldStrs[1]) == Integer.parseInt(newStrs[1])){
												if(newStrs.length > oldStrs.length && Integer.parseInt(newStrs[2]) > 0){
													isNeedUpdate = true;
												}
											}
										}
									}
								} catch (ArrayIndexOutOfBoundsException ex) {
								}
							}
							if(isNeedUpdate){
								AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
								dialog.setTitle("发现新版本");
								dialog.setMessage(sb.toString());
								// Only an "N" isForceUpdate value offers the skip button. Any
								// other value leaves just the update button, which keeps the
								// dialog open, so with setCancelable(false) no routing is ever
								// scheduled.
								if(isForceUpdate.equals("N")){
									dialog.setPositiveButton("立即更新", new UpdatePositiveInterface(downloadUrl));
									dialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											try {
												// Reflectively sets the dialog superclass's mShowing
												// back to true, undoing what the update button sets,
												// so this click dismisses the dialog as usual. The
												// finally block schedules navigation whether or not
												// the reflection succeeds.
												Field field=dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
												field.setAccessible(true);
												field.set(dialogInterface, true);
											} catch (Exception ex) {
												ex.printStackTrace();
											}finally{
												if(!isFirstIn){
													mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
												} else{
													mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
												}
											}
										}
									});
								}else{
									dialog.setPositiveButton("立即更新", new UpdatePositiveInterface(downloadUrl));
								}
								dialog.create();
								dialog.setCancelable(false);
								dialog.show();
								// Returning here skips the delayed routing below, so only the skip
								// button schedules it.
								return;
							}
						}
					} catch (Exception e) {
					}
				}
				
				// Reached when no update is needed or a parse error was swallowed, including a
				// non-numeric version part, so the app always moves on after such a reply.
				if(!isFirstIn){
					mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
				} else{
					mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
				}
			} catch (Exception ex) {
				if(!isFirstIn){
					mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
				} else{
					mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
				}
			}
			break;
		// On ERROR only a toast is shown; no routing message is sent, so the splash stays up.
		case ERROR:
			Utils.toastInfo(this, "网络不太给力，请返回重试");
			break;
		}
	}
	
	private void checkUpdate() {
		CommonApi.getInstance().getVersionInfo(this, GET_APP_VERSION);
	}

	private void init() {
		// The festival request is sent before spf, isFirstIn, anseylodar and cache are assigned,
		// and refresh and the routing methods read all of these.
		CommonApi.getInstance().getFestivalPic(this, false, this, GET_FESTIVAL_PIC);
		spf = this.getSharedPreferences("config", MODE_PRIVATE);
		isFirstIn = spf.getBoolean("isFirstIn", true);
		anseylodar = app.getAnseylodar();
		cache = new ArrayList<Map<String,Object>>();
	}

	// 跳转到主页面
	private void goHome() {
		// The download call is made even when mUrl is empty. Its boolean result, together with a
		// non-empty mUrl, decides whether the festival picture is shown first.
		boolean isFestivalPicDownloadFinish = anseylodar.downloadUrlImage(mUrl);
		if(!TextUtils.isEmpty(mUrl) && isFestivalPicDownloadFinish){
			Intent intent = new Intent();
			intent.setClass(this, FestivalPicActivity.class);
			intent.putExtra("url", mUrl);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}else{
			// A stored gesture password routes through the gesture-entry screen, flagged as coming
			// from the splash; otherwise the web content screen opens directly.
			String pwd = spf.getString("GUE_PWD", "");
			if(!TextUtils.isEmpty(pwd)){
				Intent intent = new Intent(this, InputGestureActivity.class);
				intent.putExtra("fromBackground", "1");
				intent.putExtra("fromSplash", "1");
				this.startActivity(intent);
			} else{
				Intent intent = new Intent();
				intent.setClass(this, LoadHtmlActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}

	// 跳转到引导页面
	private void goGuide() {
		boolean isFestivalPicDownloadFinish = anseylodar.downloadUrlImage(mUrl);
		if(!TextUtils.isEmpty(mUrl) && isFestivalPicDownloadFinish){
				Intent intent = new Intent();
				intent.setClass(this, FestivalPicActivity.class);
				intent.putExtra("url", mUrl);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}else{
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	class UpdatePositiveInterface implements DialogInterface.OnClickListener{
		private String mUrl;
		
		public UpdatePositiveInterface(String url){
			mUrl = url;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(!TextUtils.isEmpty(mUrl)){
				// The server URL is URL-decoded before parsing, so a percent-encoded address opens
				// as a plain URI in whatever app handles ACTION_VIEW.
				mUrl = URLDecoder.decode(mUrl);
				Uri uri = Uri.parse(mUrl);
				Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
				viewWebIntent.setData(uri);
				startActivity(viewWebIntent);
				// keep the dialog open after the click
				try {
					Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}	
	}
}
