// Stand-in for the Baidu map SDK's MapView (the SDK is not served; its renderer is not rebuilt): a plain View
// that keeps a centre, a zoom and its overlays, and draws each overlay at points projected linearly around
// the centre (256 dp per 360 degrees at zoom 0, doubling with each level). A drag moves the centre; a tap on
// an ItemizedOverlay's marker calls that overlay's onTap(index).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickEnabled = true;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls, scaleControl, paused;
	private float lastX, lastY;
	private boolean moved;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xDD));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stored: no zoom buttons appear, unlike the SDK's MapView.
		builtInZoomControls = on;
	}

	public void showScaleControl(boolean show) {
		// Only stored: no scale bar is drawn, unlike the SDK's MapView.
		scaleControl = show;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void destroy() {
		overlays.clear();
		invalidate();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("mapview.lat", center.getLatitudeE6());
		state.putInt("mapview.lon", center.getLongitudeE6());
		state.putInt("mapview.zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey("mapview.zoom")) {
			center = new GeoPoint(state.getInt("mapview.lat"), state.getInt("mapview.lon"));
			zoom = state.getInt("mapview.zoom");
			invalidate();
		}
	}

	/** Pixels per unit of degrees × 1e6 at the current zoom. */
	private double scale() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360e6;
	}

	Point toPixels(GeoPoint point) {
		double scale = scale();
		return new Point((int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale),
				(int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!paused) {
			for (Overlay overlay : overlays) {
				if (overlay != null) {
					overlay.draw(canvas, this);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
				double scale = scale();
				center = new GeoPoint((int) (center.getLatitudeE6() + dy / scale), (int) (center.getLongitudeE6() - dx / scale));
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && clickEnabled) {
				tap((int) event.getX(), (int) event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** The topmost marker under the point gets the tap. */
	private void tap(int x, int y) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) overlays.get(i);
				int index = overlay.hit(this, x, y);
				if (index >= 0 && overlay.onTap(index)) {
					return;
				}
			}
		}
	}
}
