// Stand-in for the Baidu map SDK's RouteOverlay (the SDK is not served): draws a driving or walking route
// through its steps, with the start and end markers.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private final MapView mapView;
	private Drawable startMarker, endMarker;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setStMarker(Drawable marker) {
		startMarker = marker;
	}

	public void setEnMarker(Drawable marker) {
		endMarker = marker;
	}

	public void setData(MKRoute route) {
		this.route = route;
		mapView.invalidate();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (route == null) {
			return;
		}
		Paint paint = linePaint(Color.rgb(0, 120, 255), mapView);
		for (int i = 1; i < route.getNumSteps(); i++) {
			// Steps are joined by straight segments, unlike the SDK, which draws the route's own
			// shape.
			drawLine(canvas, mapView, paint, route.getStep(i - 1).getPoint(), route.getStep(i).getPoint());
		}
		drawMarker(canvas, mapView, startMarker, route.getStart());
		drawMarker(canvas, mapView, endMarker, route.getEnd());
	}
}
