// Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served): the client's settings.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
