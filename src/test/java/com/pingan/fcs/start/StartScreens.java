package com.pingan.fcs.start;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pingan.fcs.R;
import com.pingan.fcs.Waits;

import stubserver.StubServer;

/** What the start tests share: known prefs and server, the screen an Activity starts, a pattern drawn on the pad. */
final class StartScreens {
	private StartScreens() {
	}

	/** The seed's server and empty prefs "config" (first run, no gesture). */
	static SharedPreferences clean() {
		StubServer.start().reset();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		prefs.edit().clear().commit();
		return prefs;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The next screen the activity starts, once the looper and the server's replies have run. */
	static Intent next(final Activity act) throws Exception {
		final Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		return next[0];
	}

	static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Draws a pattern ("0125": points row by row) on the screen's gesture pad with one finger, then lifts it. */
	static void draw(Activity act, String pattern) {
		View pad = ((ViewGroup) act.findViewById(R.id.nine_con)).getChildAt(0);
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f, x = 0, y = 0;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			int p = pattern.charAt(i) - '0';
			x = (pad.getWidth() - cell * 3) / 2 + cell * (p % 3 + 0.5f);
			y = (pad.getHeight() - cell * 3) / 2 + cell * (p / 3 + 0.5f);
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
