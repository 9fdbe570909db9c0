// Part of the stand-in for the Baidu map SDK's search (the SDK is not served): the base of the transit,
// driving and walking answers (the plans between two ends).
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRouteResult<P extends MKRoutePlan> {
	private final MKPlanNode start, end;
	private final List<P> plans = new ArrayList<P>();

	MKRouteResult(MKPlanNode start, MKPlanNode end, P plan) {
		this.start = start;
		this.end = end;
		plans.add(plan);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKPlanNode getEnd() {
		return end;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public P getPlan(int index) {
		return plans.get(index);
	}

	/** A taxi fare in yuan over the first plan's distance: 10 for the first 2 km, then 2.6 a km. */
	public int getTaxiPrice() {
		int metres = plans.get(0).getDistance();
		return 10 + (int) Math.ceil(Math.max(0, metres - 2000) * 2.6 / 1000);
	}
}
