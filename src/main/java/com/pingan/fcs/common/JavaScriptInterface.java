/*
 * Bridges a WebView's page script to native screens and storage. Each @JavascriptInterface method
 * starts an activity with its arguments packed as extras, reads or writes the private "config"
 * SharedPreferences, or answers the page. Answers go back in one of two ways. One is a
 * javascript:adapter.callback(...) URL loaded on the UI thread, with every spliced value passed
 * through escapeJs. The other is data handed to one of four listeners that the host registers
 * through setter methods. The activity, header view and WebView are fixed at construction. The
 * root view for pop-up windows and the loading timer are set later, and the methods that use them
 * skip that step while they are null.
 */
package com.pingan.fcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pingan.fcs.CityList;
import com.pingan.fcs.GesturePasswordActivity;
import com.pingan.fcs.IndexActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.SampleTimesSquareActivity;
import com.pingan.fcs.entity.RedirectEntity;
import com.pingan.fcs.guquan.WelcomeActivity;
import com.pingan.fcs.map.MapViewActivity;
import com.pingan.fcs.photo.PreviewActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
	// activity object
	private Activity mAct = null;
	/**
	 * Header view; headerHide hides it, and setHead and setPhoto do nothing unless it is non-null.
	 */
	private View mView = null;
	private WebView mWebView = null;
	/**
	 * Anchor for the picture pop-up windows, set through setRootView; while it is null, setHead
	 * and setPhoto build a window but never show it.
	 */
	private View rootView;
	
	/**
	 * Supplied by the host through setTimer; loadingBegin cancels and purges it before showing the
	 * loading dialog.
	 */
	private Timer timer;
	
	/**
	 * Receives the encoded head image from getHeadFile and every pop-up window that setHead or
	 * setPhoto shows.
	 */
	private onSetHeadFileListener myListener;
	/**
	 * Registered through getHeadData; receives the header description built by headerShow.
	 */
	private getHeadDataInterface listener;
	/**
	 * Registered through setData; readMsg and setMsgNum both forward their single string to it.
	 */
	private setOnGetDataInterface dataListener;
	/**
	 * Registered through setEncodeData; receives the JSON built by goBinding.
	 */
	private setOnGetEncodeInterface encodeListener;
	
	public JavaScriptInterface(Activity act, View view, WebView webview) {
		mAct = act;
		mView = view;
		mWebView = webview;
	}
	
	private static String escapeJs(String s){
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '\\' || c == '\'' || c == '"'){
				sb.append('\\').append(c);
			}else if(c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029'){
				sb.append(String.format("\\u%04x", (int) c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Opens LoadHtmlActivity with a RedirectEntity holding the three arguments under the extra
	 * "entity". The current activity counts as IndexActivity when its class name equals the
	 * package name plus ".IndexActivity". From any other activity it starts for result with
	 * request code 10 and finishes the current one. From IndexActivity it finishes only when going
	 * to login.html, so the index stays beneath other pages.
	 */
	@JavascriptInterface
	public void redirect(String toUrl,String type,String title){
		if(mAct != null){
			Intent toIntent = new Intent();
			toIntent.setClass(mAct, LoadHtmlActivity.class);
			Bundle bundle = new Bundle();
			RedirectEntity entity = new RedirectEntity();
			entity.setToUrl(toUrl);
			entity.setType(type);
			entity.setTitle(title);
			bundle.putSerializable("entity", entity);
			toIntent.putExtras(bundle);
			String tempPkgName = mAct.getPackageName() + ".IndexActivity";
			if(!(tempPkgName).equals(mAct.getClass().getName())){
				mAct.startActivityForResult(toIntent,10);
				mAct.finish();
			}else{
				if(toUrl.equals("login.html")){
					mAct.startActivity(toIntent);//跳到登录页面需要finish，其他页面不应该finish
					mAct.finish();
				}else{
					mAct.startActivity(toIntent);
				}
				
			}
		}
	}
	
	/**
	 * Guarded by the application-wide at-login flag, so repeated calls start LoadHtmlActivity only
	 * once; the flag is set after the current activity finishes and is cleared again by
	 * toIndex("1").
	 */
	@JavascriptInterface
	public void toLogin(){
		if(!CApplication.getInstance().isAtLoginAct()){
			Intent intent = new Intent(mAct, LoadHtmlActivity.class);
			mAct.startActivity(intent);
			mAct.finish();
			CApplication.getInstance().setAtLoginAct(true);
		}
	}
	
	/**
	 * Type "1" starts IndexActivity and clears the at-login flag. Type "2" sets result code 10,
	 * but only when the current activity is LoadHtmlActivity. Any other type starts nothing, and
	 * in every case the current activity finishes.
	 */
	@JavascriptInterface
	public void toIndex(String type){
		if(mAct != null){
			if(type.equals("1")){
				Intent toIntent = new Intent();
				toIntent.setClass(mAct, IndexActivity.class);
				mAct.startActivity(toIntent);
				CApplication.getInstance().setAtLoginAct(false);
			}else if(type.equals("2")){
				String tempPkgName = mAct.getPackageName() + ".LoadHtmlActivity";
				if(tempPkgName.equals(mAct.getClass().getName())){
					mAct.setResult(10);
				}
			}
			mAct.finish();
		}
	}
	
	/**
	 * Starts CityList for result with request code 1, passing the page's callback name under the
	 * extra "type".
	 */
	@JavascriptInterface
	public void city(String citycallbackfun){
		if(mAct != null){
			Intent intent = new Intent(mAct, CityList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", citycallbackfun);
			intent.putExtras(bundle);
			mAct.startActivityForResult(intent,1);
		}
	}
	
	/**
	 * Removes FIRST_PWD, then opens GesturePasswordActivity with request code 2 and the callback
	 * name under "type".
	 */
	@JavascriptInterface
	public void setGesture(String gesturecallbackfun){
		if(mAct != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			spf.edit().putString("FIRST_PWD", null).commit();
			Intent intent = new Intent(mAct, GesturePasswordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", gesturecallbackfun);
			intent.putExtras(bundle);
			mAct.startActivityForResult(intent,2);
		}
	}
	
	/**
	 * If a gesture password (GUE_PWD) is already stored, the callback runs at once with no
	 * arguments; otherwise it behaves like setGesture, clearing FIRST_PWD and opening
	 * GesturePasswordActivity with request code 2.
	 */
	@JavascriptInterface
	public void gestureOpen(final String callback){
		if(mAct != null && mWebView != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			String pwdStr = spf.getString("GUE_PWD", "");
			if(!TextUtils.isEmpty(pwdStr)){
				// WebView methods must run on the UI thread, while bridge methods are invoked on a
				// background thread, so every page callback here is posted through runOnUiThread.
				mAct.runOnUiThread(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:adapter.callback('"+escapeJs(callback)+"')");
					}
				});
			}else{
				spf.edit().putString("FIRST_PWD", null).commit();
				Intent intent = new Intent();
				intent.setClass(mAct, GesturePasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", callback);
				intent.putExtras(bundle);
				mAct.startActivityForResult(intent,2);
			}
		}
	}
	
	/**
	 * Reports whether a gesture password is stored: the callback gets '1' when GUE_PWD is
	 * non-empty and '0' otherwise, e.g. adapter.callback('cb','0') after gestureClose.
	 */
	@JavascriptInterface
	public void getGesture(final String callBack){
		if(mAct != null && mWebView != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			String pwdStr = spf.getString("GUE_PWD", "");
			if(!TextUtils.isEmpty(pwdStr)){
				mAct.runOnUiThread(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:adapter.callback('"+escapeJs(callBack)+"','1')");
					}
				});
			}else{
				mAct.runOnUiThread(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:adapter.callback('"+escapeJs(callBack)+"','0')");
					}
				});
			}
		}
	}
	
	/**
	 * 关闭手势密码
	 * @param closeCallback
	 */
	@JavascriptInterface
	public void gestureClose(final String closeCallback){
		if(mAct != null && mWebView != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			// Putting null removes the key, so later reads fall back to the empty default and
			// getGesture reports '0'.
			spf.edit().putString("GUE_PWD", null).commit();
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					mWebView.loadUrl("javascript:adapter.callback('"+escapeJs(closeCallback)+"')");
				}
			});
		}
	}
	
	/**
	 * 时间插件
	 * @param startDate
	 * @param endDate
	 * @param defaultdate
	 * @param datecallback
	 */
	@JavascriptInterface
	public void date(String startDate,String endDate,String defaultdate,String datecallback){
		// The dates and callback name go unparsed as string extras to SampleTimesSquareActivity,
		// started with request code 3.
		if(mAct != null){
			Intent intent = new Intent(mAct, SampleTimesSquareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("start", startDate);
			bundle.putString("end", endDate);
			bundle.putString("selectday", defaultdate);
			bundle.putString("type", datecallback);
			intent.putExtras(bundle);
			mAct.startActivityForResult(intent,3);
		}
	}
	
	@JavascriptInterface
	public void headerHide(){
		if(mView != null){
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					mView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Packs the header description into a RedirectEntity and passes it, with both callback names,
	 * to the getHeadData listener; with no listener registered the call has no effect.
	 */
	@JavascriptInterface
	public void headerShow(String title,String leftType,String leftContent,String leftCallback,String rightType,String rightContent,String rightCallback){
		if(mAct != null){
			RedirectEntity entity = new RedirectEntity();
			entity.setTitle(title);
			entity.setLeftType(leftType);
			entity.setLeftContent(leftContent);
			entity.setLeftCallback(leftCallback);
			entity.setRightType(rightType);
			entity.setRightContent(rightContent);
			entity.setRightCallback(rightCallback);
			if(listener != null)listener.getHeadData(leftCallback, rightCallback, entity);
		}
	}
	
	@JavascriptInterface
	public void readMsg(String msgcallback){
		if(mAct != null && mWebView != null){
			if(dataListener != null)dataListener.setData(msgcallback);
		}
	}
	
	/**
	 * Icon "1" shows the styled tip toast with text and desc; icon "0" shows a plain toast of desc
	 * only; an empty or any other icon shows nothing.
	 */
	@JavascriptInterface
	public void tip(String icon,String text,String desc){
		if(mAct != null){
			if(!TextUtils.isEmpty(icon)){
				if(icon.equals("1")){
					Utils.showTipToast(mAct, text, desc, true);
				}else if(icon.equals("0")){
					Utils.toastInfo(mAct, desc);
				}
			}
		}
	}
	
	@JavascriptInterface
	public void loadingBegin(){
		if(mAct != null){
			// Cancelling discards the host timer's scheduled tasks, and purge removes them from
			// its queue. A cancelled Timer cannot schedule again, so the host must supply a new
			// one through setTimer.
			if(getTimer() != null){
				getTimer().cancel();
				getTimer().purge();//清空此计时器队列
			}
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					// LoadingDialog is shared and dismisses any dialog still showing before it
					// builds a new one, so repeated begins leave a single dialog.
					LoadingDialog.getInstance(mAct).showDialog();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void loadingFinish(){
		if(mAct != null){
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					LoadingDialog.getInstance(mAct).hideDialog();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void setMsgNum(String msgNum){
		if(mAct != null){
			if(dataListener != null)dataListener.setData(msgNum);
		}
	}
	
	/**
	 * Opens LoadHtmlActivity for result (request code 9) with type "mangguo" and inittype "hotel";
	 * toAirplane differs only in inittype "air".
	 */
	@JavascriptInterface
	public void toHotel(){
		if(mAct != null){
			Intent hotelintent = new Intent();
			hotelintent.setClass(mAct, LoadHtmlActivity.class);
			Bundle hotelbundle = new Bundle();
			hotelbundle.putString("type", "mangguo");
			hotelbundle.putString("inittype", "hotel");
			hotelintent.putExtras(hotelbundle);
			mAct.startActivityForResult(hotelintent, 9);
		}
	}	
	@JavascriptInterface
	public void toAirplane(){
		if(mAct != null){
			Intent airintent = new Intent();
			airintent.setClass(mAct, LoadHtmlActivity.class);
			Bundle airbunlde = new Bundle();
			airbunlde.putString("type", "mangguo");
			airbunlde.putString("inittype", "air");
			airintent.putExtras(airbunlde);
			mAct.startActivityForResult(airintent, 9);
		}
	}
	/**
	 * Passes both URLs, the title and cancelUrl as extras with type "waiwang", starts
	 * LoadHtmlActivity with request code 11, then finishes the current activity.
	 */
	@JavascriptInterface
	public void toURL(String toUrl,String backUrl,String title,String cancelUrl){
		if(mAct != null){
			Intent intent = new Intent();
			intent.setClass(mAct, LoadHtmlActivity.class);
			Bundle bunlde = new Bundle();
			bunlde.putString("tourl", toUrl);
			bunlde.putString("backurl", backUrl);
			bunlde.putString("title", title);
			bunlde.putString("cancelUrl", cancelUrl);
			bunlde.putString("type", "waiwang");
			intent.putExtras(bunlde);
			mAct.startActivityForResult(intent, 11);
			mAct.finish();
		}
	}
	
	/**
	 * Picks the avatar to encode in three steps. First is the local avatar path, if that file
	 * exists. Next is the external-storage file named after the stored uid, which is encoded and
	 * then renamed to the local path so the next call finds it there. Last is a default PNG named
	 * after umcode under DBManager.DB_PATH, written once from the asset defaultico.png. The
	 * encoded string goes to myListener with the callback name.
	 */
	@JavascriptInterface
	public void getHeadFile(String callback){
		if(mAct != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			String um = spf.getString("umcode", null);
			String filePath = FileUtils.getLocalAvatarCompletePath(mAct);
			// With no uid stored, string concatenation puts the text "null" in the name, e.g.
			// .../fcs/uidnull.jpg.
			String uidFilePath = Environment.getExternalStorageDirectory().getPath() + "/fcs/uid" + spf.getString("uid", null) + ".jpg";
			File file = new File(filePath);
			String code = null;
			if(!file.exists()){
				File uidFile = new File(uidFilePath);
				if(!uidFile.exists()){
					//本地头像和按uid保存的头像都不存在时，加载默认头像
					String defaultIconPath = DBManager.DB_PATH + "/fcs/uid" + um + ".png";
					File defaultIcoFile = new File(defaultIconPath);
					if(!defaultIcoFile.exists()){
						Utils.createNewFile(defaultIconPath);
						//这一段代码用来获取默认头像
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							is = mAct.getResources().getAssets().open("defaultico.png");
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							try {
								fos = new FileOutputStream(defaultIconPath);
								// The quality value is ignored for PNG, which is lossless.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							} catch (FileNotFoundException e) {
								
							}
						} catch (IOException e) {
						} finally{
							if(fos != null){
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
							if(is != null){
								try {
									is.close();
								} catch (IOException e) {
								}
							}
						}
					}
					code = Utils.getEncodeStr(defaultIcoFile);
				}else{
					code = Utils.getEncodeStr(uidFile);
					uidFile.renameTo(new File(filePath));
				}
			}else{
				code = Utils.getEncodeStr(file);
			}
			if(myListener != null)myListener.getHeadCode(callback, code);
		}
	}
	
	/**
	 * On the UI thread, builds a SelectPicPopWindow with third argument 1. It is shown at rootView
	 * and handed to myListener only when a root view was set; setPhoto does the same with argument
	 * 2.
	 */
	@JavascriptInterface
	public void setHead(final String callback){
		if(mAct != null && mView != null && mWebView != null){
			mAct.runOnUiThread(new Runnable() {
				public void run() {
			SelectPicPopWindow menuWindow = new SelectPicPopWindow(mAct, callback, 1);
			if(rootView != null){
				menuWindow.showTakePhotoPopWindow(rootView);
				if(myListener != null)myListener.dismissPopWindow(menuWindow);
			}
				}
			});
		}
	}
	
	/**
	 * Stores the user id and name, removes the saved cookie and resets showGuquan to false, which
	 * showStock("1") sets back to true; each put is committed on its own.
	 */
	@JavascriptInterface
	public void setUser(String id,String name){
		if(mAct != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			spf.edit().putString("uid", id).commit();
			spf.edit().putString("username", name).commit();
			spf.edit().putString("cookie", null).commit();
			//清空股权，不显示股权页面
			spf.edit().putBoolean("showGuquan", false).commit();
		}
	}
	
	/**
	 * The stored umcode names the default avatar file in getHeadFile.
	 */
	@JavascriptInterface
	public void setUM(String umcode){
		if(mAct != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			spf.edit().putString("umcode", umcode).commit();
		}
	}
	
	/**
	 * Removes uid, username, cookie, umcode and the gesture password, so getGesture reports '0'
	 * afterwards.
	 */
	@JavascriptInterface
	public void clearUser(String id){
		if(mAct != null){
			SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
			spf.edit().putString("uid", null).commit();
			spf.edit().putString("username", null).commit();
			spf.edit().putString("cookie", null).commit();
			spf.edit().putString("umcode", null).commit();
			spf.edit().putString("GUE_PWD", null).commit();
		}

	}
	
	/**
	 * Starts WelcomeActivity with a fade transition and sets the application's inGuquan flag.
	 */
	@JavascriptInterface
	public void toStockRight(){
		if(mAct != null){
			Intent toGuQuan = new Intent(mAct,WelcomeActivity.class);
			mAct.startActivity(toGuQuan);
			mAct.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			CApplication.getInstance().setInGuquan(true);
		}
	}
	
	@JavascriptInterface
	public void showStock(String type){
		if(mAct != null && !TextUtils.isEmpty(type)){
			if(type.equals("1")){
				SharedPreferences spf = mAct.getSharedPreferences("config", Context.MODE_PRIVATE);
				spf.edit().putBoolean("showGuquan", true).commit();
			}
		}
	}
	
	@JavascriptInterface
	public void toMap(){
		if(mAct != null){
			Intent toMap = new Intent(mAct,MapViewActivity.class);
			mAct.startActivity(toMap);
		}
	}
	
	/**
	 * Without both systemId and randomNum, the page gets the device name and raw device id. With
	 * both, keyCode replaces the id: encodeEncrypt with "SHA-256" runs over deviceId+systemId,
	 * then over that result + "%" + randomNum. E.g. with deviceId "d1", systemId "s" and randomNum
	 * "7", the first round takes "d1s" and the second "<first result>%7". The JSON goes to
	 * encodeListener with the callback name; a JSONException is only printed.
	 */
	@JavascriptInterface
	public void goBinding(String systemId,String randomNum,String callback){
		JSONObject jsobj = new JSONObject();
		try {
			String deviceId = Utils.getDeviceId(mAct);
			if(TextUtils.isEmpty(systemId) || TextUtils.isEmpty(randomNum)){
				jsobj.put("deviceName", Utils.getDeviceName());
				jsobj.put("deviceId", deviceId);
				if(encodeListener != null)encodeListener.setEncodeData(callback, jsobj.toString());
			}else{
				String keyResult = Utils.encodeEncrypt(deviceId + systemId,"SHA-256");
				String result = Utils.encodeEncrypt(keyResult +"%"+ randomNum,"SHA-256");
				jsobj.put("deviceName", Utils.getDeviceName());
				jsobj.put("keyCode", result);
				if(encodeListener != null)encodeListener.setEncodeData(callback, jsobj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	@JavascriptInterface
	public void setPhoto(final String callback){
		if(mAct != null && mView != null && mWebView != null){
			mAct.runOnUiThread(new Runnable() {
				public void run() {
			SelectPicPopWindow menuWindow = new SelectPicPopWindow(mAct, callback, 2);
			if(rootView != null){
				menuWindow.showTakePhotoPopWindow(rootView);
				if(myListener != null)myListener.dismissPopWindow(menuWindow);
			}
				}
			});
		}
	}
	
	/**
	 * All four strings go unparsed to PreviewActivity, started with request code 204.
	 */
	@JavascriptInterface
	public void getPhoto(String type,String photoId,String photoArr,String callback){
		if(mAct != null){
			Intent intent = new Intent(mAct, PreviewActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("photoId", photoId);
			intent.putExtra("photoArr", photoArr);
			intent.putExtra("callback", callback);
			mAct.startActivityForResult(intent,204);
		}
	}
	/**
	 * Reads the version name on the UI thread and answers callback(version); if reading throws or
	 * gives an empty name, the page gets no callback.
	 */
	@JavascriptInterface
	public void getVersion(final String callback){
		if(mAct != null && mWebView != null){
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					String version = null;
					try {
						version = Utils.getVersionName(mAct);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(!TextUtils.isEmpty(version)){
						mWebView.loadUrl("javascript:adapter.callback('"+escapeJs(callback)+"','"+escapeJs(version)+"')");
					}
				}
			});
		}
	}
	
	/**
	 * Opens the system SMS composer with no recipient (a bare smsto: URI) and msg prefilled
	 * through the sms_body extra.
	 */
	@JavascriptInterface
	public void writeMsg(String msg){
		if(mAct != null){
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", msg);
			mAct.startActivity(mIntent);
		}
	}
	
	/**
	 * Records the page's event id and label through TCAgent, with the host activity as context.
	 */
	@JavascriptInterface
	public void onEvent(String eventId,String label){
		if(mAct != null){
			TCAgent.onEvent( mAct, eventId, label);
		}
	}
	
	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Must be called before setHead or setPhoto for their pop-up window to appear.
	 */
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
	
	//回调接口
	public interface onSetHeadFileListener{
		//获取编码
		public void getHeadCode(String callback,String code);
		//销毁对像
		public void dismissPopWindow(SelectPicPopWindow obj);
	}
	
	public void setMyListener(onSetHeadFileListener l){
		myListener = l;
	}
	
	public interface getHeadDataInterface{
		public void getHeadData(String leftCallback,String rightCallback,RedirectEntity entity);
	}
	
	/**
	 * Registers the listener that headerShow calls; only one is kept, and a later call replaces
	 * it.
	 */
	public void getHeadData(getHeadDataInterface l){
		listener = l;
	}
	
	public interface setOnGetDataInterface{
		/**
		 * Varargs, though both callers in this document pass a single string.
		 */
		public void setData(Object... obj);
	}
	
	public void setData(setOnGetDataInterface l){
		dataListener = l;
	}
	
	public interface setOnGetEncodeInterface{
		public void setEncodeData(String callback,String s);
	}
	
	public void setEncodeData(setOnGetEncodeInterface l){
		encodeListener = l;
	}
	
}
