// Stand-in for the Baidu map SDK's LocationData (the SDK is not served): the position MyLocationOverlay
// shows.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	/** Radius of the accuracy circle in metres. */
	public float accuracy;
	public float direction;
}
