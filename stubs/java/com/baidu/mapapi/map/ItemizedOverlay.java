// Stand-in for the Baidu map SDK's ItemizedOverlay (the SDK is not served): markers on a MapView, each drawn
// with its own marker or the default one; a tap on one calls onTap with its index.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(T item) {
		items.add(item);
		mapView.invalidate();
	}

	public void removeAll() {
		items.clear();
		mapView.invalidate();
	}

	/** The item's marker or point changed: it is drawn anew. */
	public boolean updateItem(T item) {
		mapView.invalidate();
		return items.contains(item);
	}

	/** Called with the index of the tapped item; true when the tap is handled. */
	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(T item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (T item : items) {
			drawMarker(canvas, mapView, markerOf(item), item.point);
		}
	}

	/** The index of the topmost item whose marker covers (x, y), or -1. */
	int hit(MapView mapView, int x, int y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			if (marker != null && items.get(i).point != null
					&& markerBounds(marker, mapView, items.get(i).point).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}
}
