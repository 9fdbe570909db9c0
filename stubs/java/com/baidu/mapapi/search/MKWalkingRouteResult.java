// Stand-in for the Baidu map SDK's MKWalkingRouteResult (the SDK is not served): the answer to a walking
// search.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult extends MKRouteResult<MKRoutePlan> {
	MKWalkingRouteResult(MKPlanNode start, MKPlanNode end, MKRoutePlan plan) {
		super(start, end, plan);
	}
}
