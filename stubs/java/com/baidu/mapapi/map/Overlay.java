// Stand-in for the Baidu map SDK's Overlay (the SDK is not served): the base of what a MapView draws, with
// the drawing helpers its overlays share.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView mapView);

	/** A marker stands on its point: centred above it. */
	static Rect markerBounds(Drawable marker, MapView mapView, GeoPoint point) {
		Point p = mapView.toPixels(point);
		int fallback = (int) (24 * mapView.getResources().getDisplayMetrics().density);
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : fallback;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : fallback;
		return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
	}

	static void drawMarker(Canvas canvas, MapView mapView, Drawable marker, GeoPoint point) {
		if (marker != null && point != null) {
			marker.setBounds(markerBounds(marker, mapView, point));
			marker.draw(canvas);
		}
	}

	static void drawLine(Canvas canvas, MapView mapView, Paint paint, GeoPoint from, GeoPoint to) {
		if (from != null && to != null) {
			Point a = mapView.toPixels(from), b = mapView.toPixels(to);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}

	static Paint linePaint(int color, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(4 * mapView.getResources().getDisplayMetrics().density);
		return paint;
	}
}
