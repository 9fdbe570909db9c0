package com.pingan.fcs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 右侧我的消息页面
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class RightIndexFragment extends Fragment {

	private Context mContext;
	private WebView rightWebView;
	private SharedPreferences configSpf;
	private CApplication app;
	private JavaScriptInterface obj;
	private long timeout = 20000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = CApplication.getInstance();
		app = CApplication.getInstance();
		configSpf = mContext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.right_index, null);

		rightWebView = (WebView) mView.findViewById(R.id.index_right_wv);

		setWebViewParams(rightWebView, mContext);

		obj = new JavaScriptInterface(getActivity(), null, rightWebView);
		obj.setRootView(getActivity().findViewById(R.id.right_menu));

		rightWebView.addJavascriptInterface(obj, "NATIVE");

		rightWebView
				.loadUrl(app.getHOST_NAME() + "msg.html");

		// 回调函数
		obj.setData(new JavaScriptInterface.setOnGetDataInterface() {

			@Override
			public void setData(Object... data) {

				final String msgNum = (String) data[0];
				if (!TextUtils.isEmpty(msgNum)) {
					if (getActivity() != null) {
						final TextView msgNumTv = (TextView) getActivity()
								.findViewById(R.id.msg_num_tv);
						if (!msgNum.equals("0")) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									msgNumTv.setVisibility(View.VISIBLE);
									msgNumTv.setText(msgNum);

								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									msgNumTv.setVisibility(View.GONE);
								}
							});
						}

					}
				} else if (getActivity() != null) {
					final TextView msgNumTv = (TextView) getActivity()
							.findViewById(R.id.msg_num_tv);
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							msgNumTv.setVisibility(View.GONE);

						}
					});

				}

			}
		});

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void setWebViewParams(final WebView wv, Context mContext) {

		// 设置WEB属性
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置支持js
		webSettings.setSupportZoom(true);// 启用支持缩放
		webSettings.setDomStorageEnabled(true);// 开启本地DOM存储
		webSettings.setAppCacheEnabled(true);// 开启缓存
		webSettings.setDatabaseEnabled(true);// 开启数据库

		wv.requestFocus();

		wv.clearCache(true);

		// 支持alert confirm
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					final String message, final JsResult result) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoadingDialog
							.getInstance(
									getActivity())
							.hideDialog();
						}
					});
					
					
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity())
							.setMessage(message)
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int arg1) {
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
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {

				LoadingDialog.getInstance(getActivity()).hideDialog();
				AlertDialog.Builder confirm = new AlertDialog.Builder(
						getActivity())
						.setMessage(message)
						.setNegativeButton(
								"确认",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										result.confirm();
									}
								})
						.setPositiveButton(
								"取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});
				confirm.setCancelable(false);
				confirm.create();
				confirm.show();

				return true;
			}
		});

		// 覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为,使本站网页用WebView打开
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的本站链接还是在当前的webview里跳转,其他链接交给浏览器打开
				return loadHostPageOrBrowse(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (obj.getTimer() != null) {
					obj.getTimer().cancel();
					obj.getTimer().purge();
				}

				if (!TextUtils.isEmpty(configSpf.getString("uid", null))) {
					rightWebView.loadUrl("javascript:APP.init()");
				} else {

					String GUE_PWD = configSpf.getString("GUE_PWD", "");
					if (!TextUtils.isEmpty(GUE_PWD)) {
						rightWebView.loadUrl("javascript:APP.init()");
					}

				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (obj.getTimer() != null) { // 上一次加载的超时计时不再需要
					obj.getTimer().cancel();
				}
				final Timer timer = new Timer();
				final TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						timer.cancel();
						timer.purge();
					}
				};
				timer.schedule(tt, timeout, 1);

				obj.setTimer(timer);

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				LoadingDialog.getInstance(mContext).hideDialog();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				LoadingDialog.getInstance(mContext).hideDialog();
			}

		});

	}

	/** 本站链接在当前的webview里跳转,其他链接交给浏览器打开(各个带NATIVE的webview共用) */
	static boolean loadHostPageOrBrowse(WebView view, String url) {
		if (isHostPage(url)) {
			view.loadUrl(url);
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
		return true;
	}

	private static boolean isHostPage(String url) {
		if (url == null) {
			return false;
		}
		String baseHost = Uri.parse(CApplication.getInstance().getHOST_NAME()).getHost();
		String targetHost = Uri.parse(url).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (getActivity() != null) {
					LoadingDialog.getInstance(getActivity()).hideDialog();
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity())
							.setMessage("连接超时")
							.setPositiveButton(
									"刷新",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int arg1) {
											LoadingDialog
													.getInstance(getActivity())
													.showDialog();
											rightWebView.reload();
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

}
