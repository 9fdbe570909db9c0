// Stand-in for the Baidu map SDK's MKTransitRoutePlan (the SDK is not served): a transit plan: walks (routes)
// and bus lines.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan extends MKRoutePlan {
	final List<MKLine> lines = new ArrayList<MKLine>();
	private final String content;

	/** content: the names of the lines ridden, joined by "_". */
	MKTransitRoutePlan(int distance, int time, String content) {
		super(distance, time);
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public int getNumRoute() {
		return getNumRoutes();
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}
}
