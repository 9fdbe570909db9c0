package com.pingan.fcs.web;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.common.JavaScriptInterface;
import com.pingan.fcs.entity.RedirectEntity;

/** What the web tests share: a page in LoadHtmlActivity, its NATIVE bridge called as the page calls it, and its answers. */
final class WebPages {
	private WebPages() {
	}

	/** Known state: no stored user or gesture, no first-use guides seen, not at the login page. */
	static SharedPreferences clean() {
		RuntimeEnvironment.getApplication().getSharedPreferences("sysDefaultConfig", 0).edit().clear().commit();
		CApplication.getInstance().setAtLoginAct(false);
		CApplication.getInstance().setInGuquan(false);
		Constant.intClick = 0;
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		prefs.edit().clear().commit();
		return prefs;
	}

	static LoadHtmlActivity open(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), LoadHtmlActivity.class);
		return Robolectric.buildActivity(LoadHtmlActivity.class, intent).setup().get();
	}

	/** A page of the server's (HOST_NAME + url), as NATIVE.redirect opens it. */
	static LoadHtmlActivity openPage(String url, String title) {
		RedirectEntity entity = new RedirectEntity();
		entity.setToUrl(url);
		entity.setTitle(title);
		return open(new Intent().putExtra("entity", entity));
	}

	static WebView webView(Activity page) {
		return (WebView) page.findViewById(R.id.load_html_wv);
	}

	/** The NATIVE object the page calls, as the activity registered it. */
	static JavaScriptInterface nativeOf(Activity page) {
		return (JavaScriptInterface) shadowOf(webView(page)).getJavascriptInterface("NATIVE");
	}

	/** The page's side of a call (what was started before it is forgotten): runs it on a bridge thread with its own looper (as the WebView does), then lets the main looper run. */
	static void fromPage(Activity page, final PageCall call) throws Exception {
		final JavaScriptInterface bridgeObject = nativeOf(page);
		while (shadowOf(page).getNextStartedActivity() != null || shadowOf(page).getNextStartedActivityForResult() != null) {
			// what was started before this call is not its answer
		}
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			public Void call() throws Exception {
				call.on(bridgeObject);
				return null;
			}
		});
		new Handler(bridge.getLooper()).post(task);
		while (!task.isDone()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		ShadowLooper.idleMainLooper();
		bridge.quit();
		try {
			task.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	interface PageCall {
		void on(JavaScriptInterface NATIVE) throws Exception;
	}

	/** The last URL the page's WebView was given: a page, or the javascript: answer to a call. */
	static String lastUrl(Activity page) {
		ShadowLooper.idleMainLooper();
		return shadowOf(webView(page)).getLastLoadedUrl();
	}
}
