// Stand-in for the Baidu map SDK's MKRoutePlan (the SDK is not served): one way from start to end, made of
// routes.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {
	final List<MKRoute> routes = new ArrayList<MKRoute>();
	private final int distance, time;

	/** distance in metres; time in seconds. */
	MKRoutePlan(int distance, int time) {
		this.distance = distance;
		this.time = time;
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	/** In seconds. */
	public int getTime() {
		return time;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}
}
