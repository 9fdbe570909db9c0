// Stand-in for the Baidu map SDK's MyLocationOverlay (the SDK is not served): shows the given location as a
// dot in its accuracy circle (with a heading line when the compass is on); it keeps the mode.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	private final MapView mapView;
	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.invalidate();
	}

	public void enableCompass() {
		compass = true;
	}

	public void setLocationMode(LocationMode mode) {
		// Only stored: FOLLOWING never moves the map centre here, unlike the SDK, where the map
		// follows the location.
		this.mode = mode;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null || (data.latitude == 0 && data.longitude == 0)) {
			return;
		}
		GeoPoint here = new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
		Point p = mapView.toPixels(here);
		// 1e-6 degree of latitude is about 0.111 m.
		int edge = mapView.toPixels(new GeoPoint(here.getLatitudeE6() + (int) (data.accuracy / 0.111), here.getLongitudeE6())).y;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(48, 0, 90, 255));
		canvas.drawCircle(p.x, p.y, p.y - edge, paint);
		paint.setColor(Color.rgb(0, 90, 255));
		float r = 6 * mapView.getResources().getDisplayMetrics().density;
		canvas.drawCircle(p.x, p.y, r, paint);
		if (compass) {
			paint.setStrokeWidth(r / 2);
			double a = Math.toRadians(data.direction);
			canvas.drawLine(p.x, p.y, (float) (p.x + 3 * r * Math.sin(a)), (float) (p.y - 3 * r * Math.cos(a)), paint);
		}
	}
}
