/*
 * Sets up and drives the map screens for the map tests. clean() resets the seed's preferences,
 * hides any loading dialog and clears the location properties; the other helpers build points and
 * POIs or read the map back. zoom and centre both run MapView.onSaveInstanceState into a fresh
 * Bundle, so each read shows the map as it is at that moment. tap turns a point into screen pixels
 * from that zoom and centre, then sends a down and an up event to the map.
 */
package com.pingan.fcs.map;

import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pingan.fcs.Screens;
import com.pingan.fcs.common.LoadingDialog;

/** What the map tests share: the seed's server, a point, the map's zoom and centre, a tap on a place of the map. */
final class MapScreens {
	private MapScreens() {
	}

	/** The seed's places; the device stands at the map's default centre in 深圳市; no loading dialog left from before. */
	static SharedPreferences clean() {
		SharedPreferences prefs = Screens.clean();
		// The dialog comes from getInstance, so it can outlive a screen; hiding it means each test
		// starts with none showing.
		LoadingDialog.getInstance(RuntimeEnvironment.getApplication()).hideDialog();
		standAtTheCentre();
		return prefs;
	}

	/** The location stand-in's default fix: the map's centre in 深圳市. */
	static void standAtTheCentre() {
		// The tests set these system properties to move the device, and the properties outlive a
		// test, so they are cleared here and again in tearDown.
		System.clearProperty("baidu.location.lat");
		System.clearProperty("baidu.location.lon");
		System.clearProperty("baidu.location.city");
	}

	static GeoPoint point(double lat, double lon) {
		// Gives microdegrees, truncated toward zero; tests compare results of point() with each
		// other rather than with literals.
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

	/** A found place or a line's stop, with its point (or none). */
	static MKPoiInfo poi(String name, GeoPoint pt) {
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = name;
		poi.pt = pt;
		return poi;
	}

	/** The map's zoom level and centre, as it saves them for the screen's onSaveInstanceState. */
	static int zoom(MapView map) {
		return saved(map).getInt("mapview.zoom");
	}

	static GeoPoint centre(MapView map) {
		Bundle state = saved(map);
		return new GeoPoint(state.getInt("mapview.lat"), state.getInt("mapview.lon"));
	}

	/**
	 * Each call saves the map again, so tap's calls to centre and zoom both see the current state.
	 */
	private static Bundle saved(MapView map) {
		Bundle state = new Bundle();
		map.onSaveInstanceState(state);
		return state;
	}

	/** A finger's tap just above the point, where its marker stands. */
	static void tap(MapView map, GeoPoint p) {
		GeoPoint centre = centre(map);
		// Pixels per microdegree: a 256-pixel tile spans 360 degrees at zoom 0 and doubles with
		// each level. At zoom 16 and density 1 that is 256 × 65536 / 360e6 ≈ 0.0466, so a point
		// 12000 microdegrees east of the centre lies about 559 px right of the middle.
		double scale = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, zoom(map)) / 360e6;
		float x = (float) (map.getWidth() / 2.0 + (p.getLongitudeE6() - centre.getLongitudeE6()) * scale);
		// Screen y grows downward, hence the minus; the 4 px shift up lands on the marker drawn
		// above its point.
		float y = (float) (map.getHeight() / 2.0 - (p.getLatitudeE6() - centre.getLatitudeE6()) * scale) - 4;
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up comes 50 ms later, so the pair reads as a
		// tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
