// Stand-in for the Baidu map SDK's MKSearch (the SDK is not served; it stands for Baidu's search servers). A
// transit, driving or walking search between two MKPlanNodes that both carry a pt answers one plan worked out
// from the two points: the straight-line (haversine) distance, a time at 20 km/h (transit), 40 km/h (driving)
// or 5 km/h (walking), and one route from start to end (for transit: a walk to the stop a tenth of the way
// along, one bus line to the stop at nine tenths, a walk to the end). A node without a pt, a POI search and a
// suggestion search answer "no result" (error 100) with a null result. Answers reach the listener later, on
// the main thread; none after destory().
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final double WALK_KMH = 5, DRIVE_KMH = 40, TRANSIT_KMH = 20;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int drivingPolicy;
	private boolean destroyed;

	/** false (and no answers) when the manager is missing or was not initialised. */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		if (manager == null || !manager.isInitialised()) {
			Log.w("MKSearch", "init without an initialised BMapManager: searches will not answer");
			this.listener = null;
			return false;
		}
		this.listener = listener;
		return true;
	}

	public void setDrivingPolicy(int policy) {
		drivingPolicy = policy;
	}

	public void destory() {
		destroyed = true;
	}

	private interface Answer {
		void to(MKSearchListener listener);
	}

	private void answer(final Answer answer) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && !destroyed) {
					answer.to(listener);
				}
			}
		});
	}

	public void poiSearchInCity(String city, String key) {
		answer(l -> l.onGetPoiResult(null, 0, ERROR_RESULT_NOT_FOUND));
	}

	public void suggestionSearch(String key, String city) {
		answer(l -> l.onGetSuggestionResult(null, ERROR_RESULT_NOT_FOUND));
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		if (start.pt == null || end.pt == null) {
			answer(l -> l.onGetTransitRouteResult(null, ERROR_RESULT_NOT_FOUND));
			return;
		}
		String from = name(start, "起点"), to = name(end, "终点"), title = from + "—" + to + "专线";
		MKPoiInfo onStop = stop(from + "站", start.pt, end.pt, 0.1), offStop = stop(to + "站", start.pt, end.pt, 0.9);
		int distance = distance(start.pt, end.pt);
		MKTransitRoutePlan plan = new MKTransitRoutePlan(distance, seconds(distance, TRANSIT_KMH), title);
		plan.routes.add(new MKRoute(MKRoute.TYPE_WALKING, start.pt, onStop.pt, from, onStop.name));
		plan.routes.add(new MKRoute(MKRoute.TYPE_WALKING, offStop.pt, end.pt, offStop.name, to));
		plan.lines.add(new MKLine(title, onStop, offStop));
		MKTransitRouteResult result = new MKTransitRouteResult(start, end, plan);
		answer(l -> l.onGetTransitRouteResult(result, 0));
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKRoutePlan plan = routePlan(MKRoute.TYPE_DRIVING, start, end, DRIVE_KMH);
		MKDrivingRouteResult result = plan == null ? null : new MKDrivingRouteResult(start, end, plan);
		answer(l -> l.onGetDrivingRouteResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0));
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKRoutePlan plan = routePlan(MKRoute.TYPE_WALKING, start, end, WALK_KMH);
		MKWalkingRouteResult result = plan == null ? null : new MKWalkingRouteResult(start, end, plan);
		answer(l -> l.onGetWalkingRouteResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0));
	}

	private static MKRoutePlan routePlan(int type, MKPlanNode start, MKPlanNode end, double kmh) {
		if (start.pt == null || end.pt == null) {
			return null;
		}
		MKRoute route = new MKRoute(type, start.pt, end.pt, name(start, "起点"), name(end, "终点"));
		MKRoutePlan plan = new MKRoutePlan(route.getDistance(), seconds(route.getDistance(), kmh));
		plan.routes.add(route);
		return plan;
	}

	private static String name(MKPlanNode node, String otherwise) {
		return node.name != null && !node.name.isEmpty() ? node.name : otherwise;
	}

	/** A stop named name, the given fraction of the way from a to b. */
	private static MKPoiInfo stop(String name, GeoPoint a, GeoPoint b, double fraction) {
		MKPoiInfo stop = new MKPoiInfo();
		stop.name = name;
		stop.pt = new GeoPoint((int) Math.round(a.getLatitudeE6() + (b.getLatitudeE6() - a.getLatitudeE6()) * fraction),
				(int) Math.round(a.getLongitudeE6() + (b.getLongitudeE6() - a.getLongitudeE6()) * fraction));
		return stop;
	}

	private static int seconds(int metres, double kmh) {
		return (int) Math.round(metres / (kmh / 3.6));
	}

	/** The great-circle (haversine) distance in metres. */
	static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6), lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1, dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
