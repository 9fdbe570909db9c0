package com.pingan.fcs;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.common.JavaScriptInterface;

import stubserver.StubServer;

/** What the tests share: known prefs and server, a screen opened and what it starts, its texts, taps and a page's bridge. */
public final class Screens {
	private Screens() {
	}

	/** The seed's server and empty prefs "config" (first run, no user, no gesture). */
	public static SharedPreferences clean() {
		StubServer.start().reset();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		prefs.edit().clear().commit();
		return prefs;
	}

	/** The screen created, started and resumed for the Intent, as the system opens it. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The next screen the activity starts, once the looper and the server's replies have run. */
	public static Intent next(Activity act) throws Exception {
		Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		return next[0];
	}

	public static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	public static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	public static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger's tap on a view: down, a short wait, up. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	public static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		tap(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
	}

	/** A finger dragging the row at this position of a swipe list to the left, as far as its right part. */
	public static void swipeLeft(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 0, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 0, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The NATIVE bridge that LoadHtmlActivity's WebView registered, which its page calls. */
	public static JavaScriptInterface nativeOf(Activity page) {
		return (JavaScriptInterface) shadowOf(webView(page)).getJavascriptInterface("NATIVE");
	}

	/** The last URL LoadHtmlActivity's WebView was given, once the looper has run: a page, or the javascript: answer to a call. */
	public static String lastUrl(Activity page) {
		ShadowLooper.idleMainLooper();
		return shadowOf(webView(page)).getLastLoadedUrl();
	}

	public static WebView webView(Activity page) {
		return (WebView) page.findViewById(R.id.load_html_wv);
	}
}
