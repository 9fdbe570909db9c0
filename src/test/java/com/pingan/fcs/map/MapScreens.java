package com.pingan.fcs.map;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.LoadingDialog;

import stubserver.StubServer;

/** What the map tests share: the seed's server, a screen opened, the screen it starts, a tap on a place of the map. */
final class MapScreens {
	private MapScreens() {
	}

	/** The seed's places; the device stands at the map's default centre in 深圳市; no loading dialog left from before. */
	static void clean() throws Exception {
		StubServer.start().reset();
		Field dialog = LoadingDialog.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		dialog.set(null, null);
		standAtTheCentre();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().clear().commit();
	}

	/** The location stand-in's default fix: the map's centre in 深圳市. */
	static void standAtTheCentre() {
		System.clearProperty("baidu.location.lat");
		System.clearProperty("baidu.location.lon");
		System.clearProperty("baidu.location.city");
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	static Intent next(final Activity act) throws Exception {
		final Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		return next[0];
	}

	static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	static GeoPoint point(double lat, double lon) {
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

	/** The map's zoom level and centre, as it saves them for the screen's onSaveInstanceState. */
	static int zoom(MapView map) {
		return saved(map).getInt("mapview.zoom");
	}

	static GeoPoint centre(MapView map) {
		Bundle state = saved(map);
		return new GeoPoint(state.getInt("mapview.lat"), state.getInt("mapview.lon"));
	}

	private static Bundle saved(MapView map) {
		Bundle state = new Bundle();
		map.onSaveInstanceState(state);
		return state;
	}

	/** A finger's tap just above the point, where its marker stands. */
	static void tap(MapView map, GeoPoint p) {
		GeoPoint centre = centre(map);
		double scale = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, zoom(map)) / 360e6;
		float x = (float) (map.getWidth() / 2.0 + (p.getLongitudeE6() - centre.getLongitudeE6()) * scale);
		float y = (float) (map.getHeight() / 2.0 - (p.getLatitudeE6() - centre.getLatitudeE6()) * scale) - 4;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
