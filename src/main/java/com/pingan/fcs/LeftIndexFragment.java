/*
 * Hosts the left menu web page. onCreateView inflates the layout, configures the WebView, exposes
 * a JavaScriptInterface to page scripts as NATIVE, and loads nav.html from the host stored in
 * CApplication. The WebChromeClient turns page alert and confirm calls into native dialogs. The
 * WebViewClient starts a 20-second timer on each page start that sends message 1 to mHandler, and
 * onPageFinished cancels it. The timer is kept on the JavaScriptInterface so both callbacks see
 * the same one. After a load, APP.init runs when a uid or gesture password is stored.
 */
package com.pingan.fcs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.JavaScriptInterface;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.SelectPicPopWindow;
import com.pingan.fcs.common.SysConfig;

import java.util.Timer;
import java.util.TimerTask;

public class LeftIndexFragment extends Fragment {
	private Context mContext;
	private JavaScriptInterface obj;
	private WebView leftWebView;
	private SysConfig config;
	private TextView tv_huankuan;
	private CApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext and app both hold the application singleton, so the dialog builders below take
		// getActivity() instead.
		mContext = CApplication.getInstance();
		app = CApplication.getInstance();
		configSpf = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private SharedPreferences configSpf;

	/**
	 * 20000 ms between a page start and the timeout message.
	 */
	private long timeout = 1000 * 20;

	/**
	 * Timer threads reach the UI only through this handler. getActivity() is checked because the
	 * fragment may be detached when the timeout fires.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (getActivity() != null) {
					LoadingDialog.getInstance(getActivity()).hideDialog();
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity())
							.setMessage("连接超时")
							.setPositiveButton("刷新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											LoadingDialog
													.getInstance(
															getActivity())
													.showDialog();
											// reload fires onPageStarted again, which arms a fresh
											// timeout.
											leftWebView.reload();
										}
									})
							.setNegativeButton("取消", null);
					alert.create();
					alert.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.left_index, null);
		leftWebView = (WebView) mView.findViewById(R.id.index_left_wv);
		tv_huankuan = (TextView) mView.findViewById(R.id.tv_huankuan);
		setWebViewParams(leftWebView, mContext);
		// Looks up slidingMenu and left_menu in the activity, so the activity layout must already
		// contain them when this view is created.
		obj = new JavaScriptInterface(getActivity(),
				getActivity().findViewById(R.id.slidingMenu), leftWebView);
		obj.setRootView(getActivity().findViewById(R.id.left_menu));
		leftWebView.addJavascriptInterface(obj, "NATIVE");
        // Receives base64 image data and hands it to the page's adapter.callback with the field
        // name. Empty data is ignored.
        obj.setMyListener(new JavaScriptInterface.onSetHeadFileListener() {
            @Override
            public void getHeadCode(String field, String code) {
                if (!TextUtils.isEmpty(code)) {
                    // Example: field head and code abc give
                    // javascript:adapter.callback('head','data:image/jpeg;base64,abc').
                    final String url = "javascript:adapter.callback('" + field + "','data:image/jpeg;base64," + code + "')";
                    if(getActivity() != null){
                        // Posted with runOnUiThread so the WebView is driven from the main thread,
                        // whichever thread calls the listener.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                leftWebView.loadUrl(url);
                            }
                        });
                    }
                }
            }
			@Override
			public void dismissPopWindow(SelectPicPopWindow popWindow) {

			}
		});
		leftWebView.loadUrl(app.getHOST_NAME()+"nav.html");
		config = new SysConfig(getActivity());
		// A null flag means the guide has never been shown. guideVisiableOrGone stores 1
		// immediately, so it appears only once.
		if(config.getFirst_huankua() == null){
			guideVisiableOrGone();
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setWebViewParams(WebView wv, Context mContext) {
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setDomStorageEnabled(true); // 支持localStorage存储
		webSettings.setAppCacheEnabled(true); // 支持appcache缓存
		webSettings.setDatabaseEnabled(true); // 支持本地数据库存储
		wv.requestFocus();
		// Clearing the cache each time the view is configured makes the page and its resources
		// load fresh.
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true tells the WebView that the alert is handled here. The page script
				// waits until result.confirm is called from the button; setCancelable(false) stops
				// a back press from closing the dialog without answering.
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.getInstance(getActivity()).hideDialog();
						}
					});
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
							.setMessage(message).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											result.confirm();
										}
									});
					alert.setCancelable(false);
					alert.create();
					alert.show();
				}
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.getInstance(getActivity()).hideDialog();
						}
					});
					// Here the confirm action sits on the negative button and cancel on the
					// positive one. result.confirm makes the page's confirm return true, and
					// result.cancel makes it return false.
					AlertDialog.Builder confirm = new AlertDialog.Builder(
							getActivity())
							.setMessage(message)
							.setNegativeButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											result.confirm();
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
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
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URL routing is shared with RightIndexFragment through its static helper.
				return RightIndexFragment.loadHostPageOrBrowse(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// webview完成加载，取消超时计时
				if (obj.getTimer() != null) {
					// purge drops the cancelled task from the timer's queue.
					obj.getTimer().cancel();
					obj.getTimer().purge();
				}
				// 如果uid 不为空 ，直接调用init
				if (!TextUtils.isEmpty(configSpf.getString("uid", null))) {
					// A stored uid is enough. Otherwise a non-empty GUE_PWD is required, and
					// InputGestureActivity clears that key on re-login.
					leftWebView.loadUrl("javascript:APP.init()");
				} else {
					// 如果手势密码不为空，调用init
					String pwd = configSpf.getString("GUE_PWD", "");
					if (!TextUtils.isEmpty(pwd)) {
						leftWebView.loadUrl("javascript:APP.init()");
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only the most recent load may time out, so the earlier timer is cancelled before
				// a new one is armed.
				if (obj.getTimer() != null) { // 上一次加载的超时计时不再需要
					obj.getTimer().cancel();
				}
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
				// The 1 ms period never repeats, because the task cancels its own timer during its
				// first run; the message is sent once, 20 s after the start.
				timer.schedule(tt, timeout, 1);
				obj.setTimer(timer);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors only hide the loading dialog; the timeout stays armed until
				// onPageFinished cancels it.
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
	 * Shows the guide label, stores the shown flag at once, and hides the label when it is tapped.
	 */
	private void guideVisiableOrGone(){
		tv_huankuan.setVisibility(View.VISIBLE);
		config.setFirst_huankua("1");
		tv_huankuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_huankuan.setVisibility(View.GONE);
			}
		});
	}
}
