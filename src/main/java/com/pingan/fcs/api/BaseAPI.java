/*
 * Base for the module APIs, giving them one shared static AsyncHttpClient and cookie store that
 * the first request call creates. Every request first rebuilds cookies from the "cookie" string in
 * the "config" preferences, then sends a GET or POST to the server path. Results are passed back
 * through the caller's refresh method. POSTs can show a loading dialog between onStart and
 * onFinish. Every handler is kept in a static set until its onFinish, so it stays reachable while
 * its request runs.
 */
package com.pingan.fcs.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.BaseFragment;
import com.pingan.fcs.common.CApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 各个模块API的基类，做一些公共处理
 * 
 */
public abstract class BaseAPI {

	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_POST = "POST";
	/**
	 * Fixed once when the class loads, whereas getAbsoluteUrl reads the server again on every
	 * call.
	 */
	public static final String API_SERVER = "http://" + CApplication.getInstance().getWANLITONG();
	/**
	 * Null until the first request call, so the static get and post need a request to have run
	 * first.
	 */
	public static AsyncHttpClient client = null;
	private Dialog mDialog;
	private SharedPreferences spf;
	
	/** loopj 1.4.4 holds a reply handler only weakly once its request has run: kept here until its onFinish. */
	private static final Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Added before dispatch, so the handler is already held when the request starts.
		pending.add(responseHandler);
	    client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		pending.add(responseHandler);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	/**
	 * loopj runs its requests at once over one shared HttpContext; with httpclient 4.5 the proxy
	 * authentication step reads the connection of whichever request set it last, which another
	 * thread may have released ("Connection has been shut down"). No proxy login is used here.
	 */
	private static void noProxyAuthentication() {
		((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		String server = "http://" + CApplication.getInstance().getWANLITONG(); // as LoadUrlActivity last set it
		Log.d("club====>", server + relativeUrl);
	    return server + relativeUrl;
	}

	/**
	 * Created along with the client from the first caller's context.
	 */
	public static PersistentCookieStore cookieStore;
	
	/**
	 * Turns the stored "name=value;name=value" string into cookies in cookieStore and hands the
	 * store to the client again. The attributes are copied from the first cookie already stored,
	 * if there is one.
	 */
	private void reCookie(){
		
		String[] cookie = getCookies();
		ArrayList<Cookie> cookies = (ArrayList<Cookie>) cookieStore.getCookies();
		// A missing string, or one with fewer than two entries, leaves the store untouched.
		if(cookie == null || cookie.length<=1){
			return;
		}else{
			BasicClientCookie bcie = null;
			Cookie reCk = null;
			if(cookies.size()>0){
				reCk = cookies.get(0);
			}
			for(int i=0;i<cookie.length;i++){
				// A limit of 2 keeps any further '=' in the value: "a=b=c" gives name "a" and
				// value "b=c". Entries with no '=' are skipped.
				String[] temp = cookie[i].split("=",2);
				if(temp.length>1){
					bcie = new BasicClientCookie(temp[0], temp[1]);
					if(reCk!=null){
						bcie.setComment(reCk.getComment());
						bcie.setDomain(reCk.getDomain());
						bcie.setPath(reCk.getPath());
						bcie.setSecure(reCk.isSecure());
						bcie.setVersion(reCk.getVersion());
						bcie.setExpiryDate(reCk.getExpiryDate());
					}else{
						// no stored cookie to copy from: use the server host without port as domain
						String temp_str = CApplication.getInstance().getWANLITONG(); // the server as last set, like getAbsoluteUrl
				        // Keeps the text before the first '/' and then drops any port:
				        // "host:8080/app/" becomes "host".
				        temp_str = temp_str.substring(0,temp_str.indexOf("/"));
				        int indxDD = temp_str.indexOf(":");
				        if(indxDD!=-1){
				        	temp_str = temp_str.substring(0, indxDD);
				        }
				        bcie.setDomain(temp_str);
					}

			        bcie.setAttribute(temp[0], temp[1]);
			        cookieStore.addCookie(bcie);
				}
			}
	        client.setCookieStore(cookieStore);
		}
	}
	
	/**
	 * On the first call, listener must be non-null, because its context backs the new cookie
	 * store. Afterwards the same client and store serve every caller.
	 */
	protected void request(String url, RequestParams params,
			String postMethod,final boolean showDealing,final BaseFragment listener,final int requestCode) {
		if(client == null){
			client = new AsyncHttpClient();
			client.setTimeout(20000);
			noProxyAuthentication();
			cookieStore = new PersistentCookieStore(listener.getContext());
		}
		// Runs before every request, so cookies saved in preferences since the last call are
		// applied.
		reCookie();
		if (postMethod.equals(HTTPMETHOD_POST)) {
			post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					if(showDealing){
					try {
						// Stored in the shared field so onFinish can cancel it. Errors while
						// showing it are ignored, so the request still proceeds.
						mDialog = new AlertDialog.Builder(listener.getContext()).create();
						mDialog.show();
						mDialog.setContentView(R.layout.loading_process_dialog_anim);
					} catch (Exception e) {
					}
					}
				}

				@Override
				public void onSuccess(String response) {
					try {
						if(params!=null){
							Log.d("params", params.toString());
						}
						Log.d("url", url);
						Log.d("response", response);
						listener.refresh(requestCode,response);
					} catch (Exception e) {
						// Repeats the delivery, so an exception thrown while logging still passes
						// the response to the listener.
						listener.refresh(requestCode,response);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {

					// The fragment variant reports failure with ERROR alone, without the request
					// code.
					listener.refresh(BaseActivity.ERROR);
				}

				@Override
				public void onFinish() {
					// Releases the strong reference once the request is over, whether it succeeded
					// or failed.
					pending.remove(this);
					if(showDealing){
					try {
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
					} catch (Exception e) {
					}
					}
				}

			});
		} else {
			get(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String response) {
						listener.refresh(requestCode,response);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					listener.refresh(BaseActivity.ERROR);
				}

				@Override
				public void onFinish() {
					pending.remove(this);

				}

			});
		}
	}
	
	/**
	 * Same flow as the fragment variant, with the activity itself as context and listener.
	 */
	protected void request(String url, RequestParams params,
			String postMethod,final boolean showDealing,final BaseActivity listener,final int requestCode) {
		if(client == null){
			client = new AsyncHttpClient();
			client.setTimeout(20000);
			noProxyAuthentication();
			cookieStore = new PersistentCookieStore(listener);
		}
		reCookie();  
		if (postMethod.equals(HTTPMETHOD_POST)) {
			post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					if(showDealing){
					try {
						mDialog = new AlertDialog.Builder(listener).create();
						mDialog.show();
						mDialog.setContentView(R.layout.loading_process_dialog_anim);
					} catch (Exception e) {
					}
					}
				}

				@Override
				public void onSuccess(String response) {
					try {
						if(params!=null){
							Log.d("params", params.toString());
						}
						Log.d("url", url);
						Log.d("response", response);
						listener.refresh(requestCode,response);
					} catch (Exception e) {
						listener.refresh(requestCode,response);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {

					// Unlike the GET handler below, POST failures here pass the request code
					// together with ERROR.
					listener.refresh(requestCode,BaseActivity.ERROR);
				}

				@Override
				public void onFinish() {
					pending.remove(this);
					if(showDealing){
					try {
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
					} catch (Exception e) {
					}
					}
				}

			});
		} else {
			get(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String response) {
						listener.refresh(requestCode,response);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					error.printStackTrace();
					listener.refresh(BaseActivity.ERROR);
				}

				@Override
				public void onFinish() {
					pending.remove(this);

				}

			});
		}
	}
	
	private void saveCookies(PersistentCookieStore store, BaseActivity listener){
		List<Cookie> cookies = store.getCookies();
		for(int i = 0;i<cookies.size();i++){
			String value = cookies.get(i).getValue();
			String name = cookies.get(i).getName();
			spf = listener.getSharedPreferences("cookie", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("name", name);
			editor.putString("value", value);
			editor.commit();
			store.clear();
		}
	}
	
	/**
	 * Returns null when no cookie string is stored or it is empty. Otherwise it returns the
	 * entries split on ';'.
	 */
	private String[] getCookies(){
		String[] cookie = null ;
		spf = CApplication.getInstance().getSharedPreferences("config",  Context.MODE_PRIVATE);
		String cookies = spf.getString("cookie",null);
		if(!TextUtils.isEmpty(cookies)){
			cookie = cookies.split(";");
		}
		return cookie;
	}

}
