// Stand-in for the Baidu map SDK's MKRoute (the SDK is not served): a driving or walking leg in a straight
// line from its start to its end, with a step at each end.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	static final int TYPE_DRIVING = 1, TYPE_WALKING = 2;
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	private final int type, distance;
	private final GeoPoint start, end;
	private final String tip;
	private final List<MKStep> steps = new ArrayList<MKStep>();

	MKRoute(int type, GeoPoint start, GeoPoint end, String from, String to) {
		this.type = type;
		this.start = start;
		this.end = end;
		distance = MKSearch.distance(start, end);
		String how = type == TYPE_WALKING ? "步行" : "驾车";
		tip = how + distance + "米到达" + to;
		steps.add(new MKStep(start, "从" + from + "出发，向" + direction() + how + distance + "米"));
		steps.add(new MKStep(end, "到达" + to));
	}

	/** The compass direction from start to end, in eight parts. */
	private String direction() {
		double north = end.getLatitudeE6() - start.getLatitudeE6();
		double east = (end.getLongitudeE6() - start.getLongitudeE6()) * Math.cos(Math.toRadians(start.getLatitudeE6() / 1e6));
		double bearing = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
		return DIRECTIONS[(int) Math.round(bearing / 45) % 8];
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	/** 1 driving, 2 walking. */
	public int getRouteType() {
		return type;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public String getTip() {
		return tip;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}
}
