// Stand-in for the Baidu map SDK's MKDrivingRouteResult (the SDK is not served): the answer to a driving
// search.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult extends MKRouteResult<MKRoutePlan> {
	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, MKRoutePlan plan) {
		super(start, end, plan);
	}
}
