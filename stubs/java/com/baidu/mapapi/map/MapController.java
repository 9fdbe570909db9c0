// Stand-in for the Baidu map SDK's MapController (the SDK is not served): moves its MapView's centre and zoom
// (levels 3 to 19); no animation.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoom) {
		mapView.zoom = Math.max(3, Math.min(19, zoom));
		mapView.invalidate();
	}

	public void zoomIn() {
		setZoom(mapView.zoom + 1);
	}

	public void zoomOut() {
		setZoom(mapView.zoom - 1);
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}
}
