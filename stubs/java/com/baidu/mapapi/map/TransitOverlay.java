// Stand-in for the Baidu map SDK's TransitOverlay (the SDK is not served): draws a transit plan, its walks in
// green and its bus lines in blue.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {
	private final MapView mapView;
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
		mapView.invalidate();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (plan == null) {
			return;
		}
		Paint walk = linePaint(Color.rgb(40, 170, 60), mapView);
		for (int i = 0; i < plan.getNumRoute(); i++) {
			MKRoute route = plan.getRoute(i);
			// Each walk and ride is one straight segment between its ends, unlike the SDK's path
			// shapes.
			drawLine(canvas, mapView, walk, route.getStart(), route.getEnd());
		}
		Paint bus = linePaint(Color.rgb(0, 120, 255), mapView);
		for (int i = 0; i < plan.getNumLines(); i++) {
			MKLine line = plan.getLine(i);
			drawLine(canvas, mapView, bus, line.getGetOnStop().pt, line.getGetOffStop().pt);
		}
	}
}
