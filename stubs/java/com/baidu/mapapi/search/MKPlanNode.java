// Stand-in for the Baidu map SDK's MKPlanNode (the SDK is not served): an end of a route search, given by a
// point or a name.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
	public String name;
}
