/*
 * Helpers the web tests share: they put the app in a known state, open a server page in
 * LoadHtmlActivity and make the page's NATIVE bridge calls. clean() resets the preferences and the
 * CApplication and Constant flags, then returns what Screens.clean gives. openPage wraps the url
 * and title in a RedirectEntity under the "entity" extra. fromPage drops activities that were
 * already started, runs the call on its own looper thread and keeps draining the main looper until
 * the call ends, so tests read what it started from the page's shadow afterwards.
 */
package com.pingan.fcs.web;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.Screens;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.common.JavaScriptInterface;
import com.pingan.fcs.entity.RedirectEntity;

/** What the web tests share: known state, a page of the server's in LoadHtmlActivity, and its NATIVE bridge called as the page calls it. */
final class WebPages {
	private WebPages() {
	}

	/** Known state: the seed's server, no stored user or gesture, no first-use guides seen, not at the login page. */
	static SharedPreferences clean() {
		// Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the next activity already sees
		// empty preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("sysDefaultConfig", 0).edit().clear().commit();
		CApplication.getInstance().setAtLoginAct(false);
		CApplication.getInstance().setInGuquan(false);
		Constant.intClick = 0;
		return Screens.clean();
	}

	/** A page of the server's (HOST_NAME + url), as NATIVE.redirect opens it. */
	static LoadHtmlActivity openPage(String url, String title) {
		RedirectEntity entity = new RedirectEntity();
		entity.setToUrl(url);
		entity.setTitle(title);
		return Screens.open(LoadHtmlActivity.class, new Intent().putExtra("entity", entity));
	}

	/** The page's side of a call (what was started before it is forgotten): runs it on a bridge thread with its own looper (as the WebView does), then lets the main looper run. */
	static void fromPage(Activity page, final PageCall call) throws Exception {
		final JavaScriptInterface bridgeObject = Screens.nativeOf(page);
		// Both queues of the page's shadow are drained, so after the call
		// getNextStartedActivityForResult returns only what this call started.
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
		// Posting to the HandlerThread's looper puts the call on a thread other than main, as
		// WebView runs bridge methods; anything the call posts to the main thread then runs as on
		// a device.
		new Handler(bridge.getLooper()).post(task);
		// The main looper is idled while the bridge thread works, so a call that waits on
		// main-thread work can still finish; the 5 ms sleep keeps the loop from spinning.
		while (!task.isDone()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		// This last idle runs what the call posted just before it finished.
		ShadowLooper.idleMainLooper();
		bridge.quit();
		try {
			// get() cannot block once isDone() is true. The cause is unwrapped so the test fails
			// with the call's own exception rather than an ExecutionException.
			task.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * One NATIVE call as page script makes it, written as a lambda such as n -> n.city("setCity").
	 */
	interface PageCall {
		void on(JavaScriptInterface NATIVE) throws Exception;
	}
}
