// Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): one position fix.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String city;
	private final float direction;

	BDLocation(double latitude, double longitude, String city, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.direction = direction;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	/** The heading in degrees. */
	public float getDerect() {
		return direction;
	}
}
