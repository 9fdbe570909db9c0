// Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): one position fix.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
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

	/** The heading in degrees: the stand-in's device has no compass, so it faces north. */
	public float getDerect() {
		return 0;
	}
}
