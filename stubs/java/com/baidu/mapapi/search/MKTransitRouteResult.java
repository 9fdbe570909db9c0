// Stand-in for the Baidu map SDK's MKTransitRouteResult (the SDK is not served): the answer to a transit
// search.
package com.baidu.mapapi.search;

public class MKTransitRouteResult extends MKRouteResult<MKTransitRoutePlan> {
	MKTransitRouteResult(MKPlanNode start, MKPlanNode end, MKTransitRoutePlan plan) {
		super(start, end, plan);
	}
}
