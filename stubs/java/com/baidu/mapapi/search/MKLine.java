// Stand-in for the Baidu map SDK's MKLine (the SDK is not served): a bus line ridden from one stop to
// another.
package com.baidu.mapapi.search;

public class MKLine {
	private final MKPoiInfo onStop, offStop;
	private final String tip;

	MKLine(String title, MKPoiInfo onStop, MKPoiInfo offStop) {
		this.onStop = onStop;
		this.offStop = offStop;
		tip = "在" + onStop.name + "上车，乘坐" + title + "，到" + offStop.name + "下车";
	}

	public MKPoiInfo getGetOnStop() {
		return onStop;
	}

	public MKPoiInfo getGetOffStop() {
		return offStop;
	}

	public String getTip() {
		return tip;
	}
}
