// Stand-in for the Baidu map SDK's OverlayItem (the SDK is not served): a marked point of an ItemizedOverlay.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	final GeoPoint point;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// The title and snippet are dropped, unlike in the SDK's item.
		this.point = point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
