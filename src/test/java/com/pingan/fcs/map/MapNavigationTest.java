/*
 * Tests the route screens, from my place to a place passed in as E6 extras, with the map library's
 * classes answering the searches. openTo fills the main screen's intent; mode buttons choose bus,
 * car or walk, and the title's right button searches. A bus search lists plans in place, while car
 * and walk start the map screen. Intents between the list, steps and map screens are opened by
 * hand and results returned with receiveResult. Some tests build route answers by reflection and
 * call the screens' search listeners directly. The shared state lives in CApplication and in the
 * saved history, and setUp calls clean() before each test.
 */
package com.pingan.fcs.map;

import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.next;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.map.MapScreens.clean;
import static com.pingan.fcs.map.MapScreens.point;
import static com.pingan.fcs.map.MapScreens.poi;
import static com.pingan.fcs.map.MapScreens.zoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.CApplication;

/**
 * Routes from my place to a place the map's marker chose (884 m away: bus 159 s, car 80 s, walk 636 s): the bus
 * plans and their steps, the car and walk routes on the map, the mode buttons there, the history and the swap.
 */
@RunWith(RobolectricTestRunner.class)
public class MapNavigationTest {
	/**
	 * The end of most routes, also used as the end node of the hand-built answers.
	 */
	private static final GeoPoint PLACE = point(22.5437, 114.0722);
	private MapNavigationActivity nav;

	@Before
	public void setUp() throws Exception {
		clean();
	}

	private void openTo(String place, GeoPoint p) {
		// No start is passed, so the screen fills the start with 我的位置.
		nav = open(MapNavigationActivity.class, new Intent().putExtra("endPlace", place)
				.putExtra("latitude", p.getLatitudeE6()).putExtra("longitude", p.getLongitudeE6()));
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Arrival time as a plan row shows it: now plus the plan's seconds, formatted HH:mm with 到达
	 * appended. For example, 159 s after 10:58:30 gives 11:01到达.
	 */
	private static String clock(int seconds) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + seconds * 1000L)) + "到达";
	}

	/**
	 * Builds every row fresh and reads one text view from each; the list must already have an
	 * adapter.
	 */
	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), textId));
		}
		return rows;
	}

	@Test
	public void busPlansListTimeDistanceAndWalking_aRowOpensItsSteps_andTheMapShowsThem() throws Exception {
		openTo("星河财险深圳分公司", PLACE);
		assertEquals("我的位置", text(nav, R.id.start));
		nav.findViewById(R.id.title_right).performClick();
		// The progress dialog is up while the search runs, and it is gone by the time the plans
		// list shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView plans = (ListView) nav.findViewById(R.id.listView1);
		Waits.until(() -> plans.getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, nav.findViewById(R.id.history_list).getVisibility());
		assertEquals(1, plans.getAdapter().getCount());
		View plan = plans.getAdapter().getView(0, null, plans);
		assertEquals(clock(159), text(plan, R.id.textView3));
		// Minutes are rounded up: 159 s is 2.65 minutes, shown as 3分钟, and 884 m reads 0.9公里.
		assertEquals("3分钟", text(plan, R.id.textView5));
		assertEquals("0.9公里", text(plan, R.id.textView6));
		assertEquals("步行176米", text(plan, R.id.textView4));

		plans.performItemClick(plan, 0, 0);
		Intent asked = shadowOf(nav).getNextStartedActivity();
		// planType 0 marks the bus plan, and the car route carries 1.
		assertEquals(0, asked.getIntExtra("planType", -1));
		MapNavigationDetailsActivity details = open(MapNavigationDetailsActivity.class, new Intent(asked));
		assertEquals("3分钟", text(details, R.id.textView5));
		ListView steps = (ListView) details.findViewById(R.id.listView1);
		List<String> texts = rows(steps, R.id.textView1);
		// The five steps are start, walk, bus line, walk and end, and the icons below follow the
		// same order.
		assertEquals(5, texts.size());
		assertEquals("起点(我的位置)", texts.get(0));
		assertTrue(texts.get(2), texts.get(2).contains("专线"));
		assertEquals("终点(星河财险深圳分公司)", texts.get(4));
		int[] icons = { R.drawable.dz_item_start, R.drawable.dz_walkmileage, R.drawable.dz_busmile, R.drawable.dz_walkmileage,
				R.drawable.dz_zhongdian_end };
		for (int i = 0; i < icons.length; i++) {
			View icon = steps.getAdapter().getView(i, null, steps).findViewById(R.id.imageView1);
			// getCreatedFromResId gives the drawable resource each step's icon background was made
			// from.
			assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
		}

		details.findViewById(R.id.title_right).performClick(); // 地图
		Intent toMap = shadowOf(details).getNextStartedActivity();
		// fromDetails marks a map opened from the steps screen, whose bottom button then finishes
		// with RESULT_OK instead of opening the steps.
		assertTrue(toMap.getBooleanExtra("fromDetails", false));
		MapNavigationMapActivity map = open(MapNavigationMapActivity.class, new Intent(toMap));
		assertTrue(((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0) instanceof TransitOverlay);
		assertEquals("0.9公里", text(map, R.id.miles));
		map.findViewById(R.id.bottom).performClick(); // back to the steps
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertTrue(map.isFinishing());
	}

	@Test
	public void carAndWalkOpenTheRouteOnTheMap_whoseModeButtonsSearchAgain() throws Exception {
		openTo("星河财险深圳分公司", PLACE);
		// taxi selects the car mode, so the search starts the map screen itself with planType 1.
		nav.findViewById(R.id.taxi).performClick();
		nav.findViewById(R.id.title_right).performClick();
		Intent asked = next(nav);
		assertEquals(MapNavigationMapActivity.class.getName(), name(asked));
		assertEquals(1, asked.getIntExtra("planType", -1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		MapNavigationMapActivity map = open(MapNavigationMapActivity.class, new Intent(asked));
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		assertTrue(view.getOverlays().get(0) instanceof RouteOverlay);
		assertEquals(14, zoom(view));
		assertEquals("自驾方案", text(map, R.id.value));
		// 80 s rounds up to 2分钟.
		assertEquals("2分钟/0.9公里", text(map, R.id.price));

		// feet searches again on the map screen: the walk's 636 s is 10.6 minutes, shown as 11分钟.
		map.findViewById(R.id.feet).performClick();
		Waits.until(() -> "步行方案".equals(text(map, R.id.value)));
		assertEquals("11分钟/0.9公里", text(map, R.id.price));

		// The bus button finishes the map with result code 100, and the main screen, given that
		// result, shows its plan list.
		map.findViewById(R.id.bus).performClick();
		Waits.until(() -> map.isFinishing());
		assertEquals(100, shadowOf(map).getResultCode());
		shadowOf(nav).receiveResult(asked, 100, shadowOf(map).getResultIntent());
		ListView plans = (ListView) nav.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, plans.getVisibility());
		assertEquals("3分钟", text(plans.getAdapter().getView(0, null, plans), R.id.textView5));
		plans.performItemClick(null, 0, 0);
		MapNavigationDetailsActivity details = open(MapNavigationDetailsActivity.class, new Intent(shadowOf(nav).getNextStartedActivity()));
		assertEquals(5, ((ListView) details.findViewById(R.id.listView1)).getAdapter().getCount()); // start, walk, bus, walk, end
	}

	/** A part of a route answer built by hand (the route stand-in always plans a walk first), through the stand-in's own constructor. */
	private static <T> T make(Class<T> type, Object... args) throws Exception {
		// Takes the first declared constructor whatever its parameters, so args must match it
		// exactly; getDeclaredConstructors promises no order.
		Constructor<?> made = type.getDeclaredConstructors()[0];
		made.setAccessible(true);
		return type.cast(made.newInstance(args));
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> pieces(Object plan, Class<?> owner, String name) throws Exception {
		// Reads a private list field so the test can add parts to the plan it belongs to.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return (List<T>) field.get(plan);
	}

	private static MKPlanNode node(GeoPoint p) {
		// A plan node located only by its point.
		MKPlanNode node = new MKPlanNode();
		node.pt = p;
		return node;
	}

	@Test
	public void aPlanBoardingAtTheStartChainsItsRideOnBothScreens_andItsRowShowsNoRideForACarPlan() throws Exception {
		openTo("星河财险深圳分公司", PLACE);
		GeoPoint me = point(22.549383, 114.066177);
		// A bus plan of 884 m and 159 s whose single line runs from my place to PLACE, so there is
		// no walk on either side of the ride.
		MKTransitRoutePlan bus = make(MKTransitRoutePlan.class, 884, 159, "1路");
		pieces(bus, MKTransitRoutePlan.class, "lines").add(make(MKLine.class, "1路", poi("起点站", me), poi("终点站", PLACE))); // no walk
		MKTransitRouteResult rides = make(MKTransitRouteResult.class, node(me), node(PLACE), bus);
		// The listener is called directly with this answer and error code 0, so no search runs.
		nav.new SearchListener().onGetTransitRouteResult(rides, 0);
		ListView plans = (ListView) nav.findViewById(R.id.listView1);
		View row = plans.getAdapter().getView(0, null, plans);
		// The row's content holds one child, the ride, with no walking piece.
		assertEquals(1, ((LinearLayout) row.findViewById(R.id.content)).getChildCount());
		plans.performItemClick(row, 0, 0);
		MapNavigationDetailsActivity details = open(MapNavigationDetailsActivity.class, new Intent(shadowOf(nav).getNextStartedActivity()));
		// Without walks the steps are start, ride and end, and the ride names the boarding stop,
		// the line and the stop to get off.
		assertEquals("[起点(我的位置), 在起点站上车，乘坐1路，到终点站下车, 终点(星河财险深圳分公司)]",
				rows((ListView) details.findViewById(R.id.listView1), R.id.textView1).toString());

		MapNavigationMapActivity map = open(MapNavigationMapActivity.class, new Intent().putExtra("planType", 0));
		// The map screen answers a bus result by storing the steps in CApplication and finishing
		// with 100.
		map.new MyMKSearchListener().onGetTransitRouteResult(rides, 0); // its bus button's answer
		assertEquals(100, shadowOf(map).getResultCode());
		@SuppressWarnings("unchecked")
		List<Map<String, String>> steps = (List<Map<String, String>>) CApplication.getInstance().getNavDetails().get(0).get("detail");
		assertEquals(3, steps.size());
		assertEquals("transit", steps.get(1).get("type"));

		MKRoutePlan drive = make(MKRoutePlan.class, 884, 80);
		pieces(drive, MKRoutePlan.class, "routes").add(make(MKRoute.class, 1, me, PLACE, "我的位置", "星河财险深圳分公司"));
		nav.new SearchListener().onGetDrivingRouteResult(make(MKDrivingRouteResult.class, node(me), node(PLACE), drive), 0);
		// The car answer reuses the bus row as convertView, which must be emptied so the ride does
		// not linger.
		row = plans.getAdapter().getView(0, row, plans); // the bus plan's row for the car plan
		assertEquals(0, ((LinearLayout) row.findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void aLongWalkReadsInHours() throws Exception {
		// 54000 E6 units north is 0.054° of latitude, about 6005 m.
		GeoPoint far = new GeoPoint(point(22.549383, 114.066177).getLatitudeE6() + 54000, point(22.549383, 114.066177).getLongitudeE6());
		openTo("远处", far); // 6005 m north: 4324 s on foot
		nav.findViewById(R.id.feet).performClick();
		nav.findViewById(R.id.title_right).performClick();
		MapNavigationMapActivity map = open(MapNavigationMapActivity.class, new Intent(next(nav)));
		// 4324 s is 72.07 minutes, rounded up to 73 and shown as 1小时13分钟, while 6005 m reads
		// 6.0公里.
		assertEquals("1小时13分钟/6.0公里", text(map, R.id.price));
		// Opened from the main screen without fromDetails, the bottom button starts the steps
		// screen rather than finishing.
		map.findViewById(R.id.bottom).performClick();
		MapNavigationDetailsActivity details = open(MapNavigationDetailsActivity.class, new Intent(shadowOf(map).getNextStartedActivity()));
		assertEquals("1小时13分钟/6.0公里", text(details, R.id.price));
		assertEquals(4, ((ListView) details.findViewById(R.id.listView1)).getAdapter().getCount()); // start, 2 steps, end

		details.findViewById(R.id.title_right).performClick(); // 地图, where the bus is chosen
		Intent toMap = shadowOf(details).getNextStartedActivity();
		MapNavigationMapActivity busMap = open(MapNavigationMapActivity.class, new Intent(toMap));
		busMap.findViewById(R.id.bus).performClick();
		Waits.until(() -> busMap.isFinishing());
		// The bus result is delivered to the steps screen, which switches to its bus layout.
		shadowOf(details).receiveResult(toMap, shadowOf(busMap).getResultCode(), shadowOf(busMap).getResultIntent());
		assertEquals(View.VISIBLE, details.findViewById(R.id.bus_include).getVisibility()); // the bus plan's steps now
		details.findViewById(R.id.title_right).performClick();
		// The steps screen now asks the map for the bus plan.
		assertEquals(0, shadowOf(details).getNextStartedActivity().getIntExtra("planType", -1));
	}

	@Test
	public void theHistorySearchesAgain_andItsFooterClearsIt() throws Exception {
		openTo("星河财险深圳分公司", PLACE);
		nav.findViewById(R.id.title_right).performClick();
		// The dialog going away means the search finished, and the test relies on it being saved
		// to the history by then.
		Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());

		nav = open(MapNavigationActivity.class, new Intent()); // from the map's 路线
		ListView history = (ListView) nav.findViewById(R.id.history_list);
		assertEquals(2, history.getAdapter().getCount()); // the search and the footer
		assertEquals("星河财险深圳分公司", text(history.getAdapter().getView(0, null, history), R.id.end));
		// Picking a history row fills the end and searches again.
		history.performItemClick(null, 0, 0);
		assertEquals("星河财险深圳分公司", text(nav, R.id.end));
		ListView plans = (ListView) nav.findViewById(R.id.listView1);
		Waits.until(() -> plans.getVisibility() == View.VISIBLE);
		assertEquals("0.9公里", text(plans.getAdapter().getView(0, null, plans), R.id.textView6));

		// Position 1 is the footer: it clears the history, leaving only itself, and a new screen
		// sees the same.
		history.performItemClick(null, 1, 1);
		assertEquals(1, history.getAdapter().getCount());
		nav = open(MapNavigationActivity.class, new Intent());
		assertEquals(1, ((ListView) nav.findViewById(R.id.history_list)).getAdapter().getCount());
	}

	@Test
	public void swapExchangesStartAndEndWithTheirPoints_andASearchWithoutAnswerPutsTheDialogAway() throws Exception {
		openTo("星河财险深圳分公司", PLACE);
		((TextView) nav.findViewById(R.id.start)).setText("会展中心"); // typed: no point
		// change swaps the texts together with their points: the start takes PLACE's point, and
		// the end is the typed name with no point.
		nav.findViewById(R.id.change).performClick();
		assertEquals("星河财险深圳分公司", text(nav, R.id.start));
		assertEquals("会展中心", text(nav, R.id.end));

		nav.findViewById(R.id.title_right).performClick();
		CApplication app = CApplication.getInstance();
		assertEquals(PLACE.getLatitudeE6(), app.getStartPoint().getLatitudeE6());
		assertNull(app.getEndPoint()); // searched by its name, which the route service does not know
		// Idling the main looper delivers the answer-less search, which dismisses the dialog and
		// keeps the plans hidden.
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, nav.findViewById(R.id.listView1).getVisibility());
	}
}
