/*
 * Drives the nearby-places screen under Robolectric. setUp stores the city and writes the map
 * centre into MapViewActivity's static fields, then opens the screen and waits for the first tab's
 * two rows. rows() reads the list through its adapter, building each row fresh, and renders it as
 * a "name range" string. choose() makes the round trip to the choice screen by hand: it captures
 * the started intent, opens the choice screen from it, clicks a row there, and delivers the result
 * back to the nearby-places screen. The tests switch tabs, hold back background parses, start from
 * a zero centre, or chain filters.
 */
package com.pingan.fcs.map;

import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.map.MapScreens.clean;
import static com.pingan.fcs.map.MapScreens.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.entity.MapSearchEntity;

/** MapAroundActivity: the three tabs sorted by distance from the point, their filters, and the places on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapAroundTest {
	/**
	 * The screen under test, opened again by setUp for every test.
	 */
	private MapAroundActivity around;

	@Before
	public void setUp() throws Exception {
		// The city is committed before the screen opens, so it is already stored when the screen
		// starts.
		clean().edit().putString("currentcity", "深圳市").commit();
		// Both E6 values come from one point, and every distance the tests expect, such as 885 m,
		// is measured from it.
		MapViewActivity.sendLatitude = point(22.549383, 114.066177).getLatitudeE6(); // the map's centre
		MapViewActivity.sendLongitude = point(22.549383, 114.066177).getLongitudeE6();
		around = open(MapAroundActivity.class, new Intent());
		// The first tab's answer arrives asynchronously, so without this wait a test could start
		// on an empty list.
		Waits.until(() -> rows().size() == 2);
	}

	private ListView list() {
		return (ListView) around.findViewById(R.id.map_around_lv);
	}

	/** Each row as "name range". */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		// While no answer has arrived the adapter is null, and the loop then yields an empty list
		// that prints as "[]".
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// With no recycled view, getView builds a new row, so the texts show the adapter's
			// data at the moment of the call.
			View row = adapter.getView(i, null, list());
			rows.add(((TextView) row.findViewById(R.id.map_name_tv)).getText() + " " + ((TextView) row.findViewById(R.id.map_range_tv)).getText());
		}
		return rows;
	}

	private String label(int id) {
		return ((TextView) around.findViewById(id)).getText().toString();
	}

	/** Opens the filter row, checks what the choice screen offers, and picks a row there. */
	private void choose(int filter, String type, int choices, int pick) {
		// Under Robolectric the click only records the started intent, so the choice screen is
		// opened below from a copy of it.
		around.findViewById(filter).performClick();
		Intent asked = shadowOf(around).getNextStartedActivity();
		assertEquals(MapSearchSelectionAct.class.getName(), name(asked));
		assertEquals(type, asked.getStringExtra("type"));
		MapSearchSelectionAct choice = open(MapSearchSelectionAct.class, new Intent(asked));
		ListView options = (ListView) choice.findViewById(R.id.listView1);
		assertEquals(choices, options.getAdapter().getCount());
		View checked = options.getAdapter().getView(0, null, options).findViewById(R.id.baoxian_bt);
		String value = asked.getStringExtra("value"); // the label so far: its row is checked, the first while none is chosen
		// Only row 0 is checked. It is visible while the label still equals the filter's own name
		// or reads 不限, and invisible otherwise. For example, once 集团 is chosen the label is 集团, so
		// row 0 is invisible on the next visit.
		assertEquals(value.equals(type) || value.equals("不限") ? View.VISIBLE : View.INVISIBLE, checked.getVisibility());
		options.performItemClick(null, pick, 0);
		// The choice screen must finish with RESULT_OK, and its result intent is handed back by
		// hand so the screen can relabel and refilter.
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		assertTrue(choice.isFinishing());
		shadowOf(around).receiveResult(asked, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
	}

	@Test
	public void eachTabAsksOnce_andListsItsPlacesNearestFirst_aRowOrTheMapButtonShowsThem() throws Exception {
		assertEquals("[星河财险深圳分公司 0.9km, 星河金融中心 1.1km]", rows().toString()); // 885 m, 1081 m

		// textView2 is the second tab, and its first click starts a search, hence the wait.
		around.findViewById(R.id.textView2).performClick();
		Waits.until(() -> rows().size() == 2);
		assertEquals("[福田协议酒店 1.5km, 会展快捷酒店 1.6km]", rows().toString());
		assertEquals("星级", label(R.id.jibie_tv));
		// The series filter is hidden on this tab and shows again on the first.
		assertEquals(View.GONE, around.findViewById(R.id.xilie_rl).getVisibility());

		around.findViewById(R.id.textView3).performClick();
		Waits.until(() -> rows().size() == 1);
		assertEquals("[中心城餐厅 1.1km]", rows().toString());
		assertEquals("类别", label(R.id.jibie_tv));

		around.findViewById(R.id.textView1).performClick(); // asked before: shown at once
		assertEquals("[星河财险深圳分公司 0.9km, 星河金融中心 1.1km]", rows().toString());
		assertEquals(View.VISIBLE, around.findViewById(R.id.xilie_rl).getVisibility());

		// Clicking one row starts the map with a one-item mseList holding that row's place: row 1
		// gives 星河金融中心.
		list().getAdapter().getView(1, null, list()).performClick();
		Intent one = shadowOf(around).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), name(one));
		List<?> shown = (List<?>) one.getSerializableExtra("mseList");
		assertEquals(1, shown.size());
		assertEquals("星河金融中心", ((MapSearchEntity) shown.get(0)).getCompanyName());

		// The title's right button passes every row of the shown tab, two here.
		around.findViewById(R.id.title_right).performClick();
		assertEquals(2, ((List<?>) shadowOf(around).getNextStartedActivity().getSerializableExtra("mseList")).size());
	}

	@Test
	public void anAnswerFillsItsOwnTab_andTheShownListChangesOnTheUiThreadOnly() throws Exception {
		List<Runnable> parses = Waits.holdBackgroundTasks(); // the answers' background parses, run when the test says
		around.findViewById(R.id.textView2).performClick();
		// Both searches are under way together, so both parses are queued before either runs.
		around.findViewById(R.id.textView3).performClick(); // before the hotels came
		Waits.until(() -> parses.size() == 2);
		for (Runnable parse : parses) {
			parse.run();
		}
		// Running the parses alone leaves the list empty; the rows appear only after
		// idleMainLooper runs what the parses posted.
		assertEquals(0, list().getAdapter().getCount()); // not yet handed to the list
		ShadowLooper.idleMainLooper();
		// Both answers were parsed, but only the last tab clicked, the restaurants, is shown.
		assertEquals("[中心城餐厅 1.1km]", rows().toString());
		around.findViewById(R.id.textView2).performClick(); // the hotels came: shown at once
		assertEquals("[福田协议酒店 1.5km, 会展快捷酒店 1.6km]", rows().toString());
	}

	@Test
	public void rowsMadeBeforeMyPlaceWasKnown_showThePlacesOnceItIs() throws Exception {
		// With a zero centre the screen starts without a position of its own.
		MapViewActivity.sendLatitude = 0;
		MapViewActivity.sendLongitude = 0;
		// Built through a controller rather than open(), so the same screen can later be paused
		// and resumed.
		ActivityController<MapAroundActivity> unknown = Robolectric.buildActivity(MapAroundActivity.class, new Intent()).setup();
		ListView list = (ListView) unknown.get().findViewById(R.id.map_around_lv);
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// This row is made while the position is unknown and is kept to be passed back as
		// convertView.
		View row = list.getAdapter().getView(0, null, list);
		MapViewActivity.sendLatitude = point(22.549383, 114.066177).getLatitudeE6(); // back from the map, which has found me
		MapViewActivity.sendLongitude = point(22.549383, 114.066177).getLongitudeE6();
		// After pause and resume the screen has the new centre, and reusing the old row must
		// rewrite both its name and its range.
		unknown.pause().resume();
		row = list.getAdapter().getView(0, row, list);
		assertEquals("星河财险深圳分公司", ((TextView) row.findViewById(R.id.map_name_tv)).getText().toString());
		assertEquals("0.9km", ((TextView) row.findViewById(R.id.map_range_tv)).getText().toString());
	}

	@Test
	public void rangeSeriesAndLevelFilterTheList() throws Exception {
		// Series row 1 is 集团, which leaves only 星河金融中心.
		choose(R.id.xilie_rl, "系列", 6, 1);
		assertEquals("集团", label(R.id.xilie_tv));
		assertEquals("[星河金融中心 1.1km]", rows().toString());
		choose(R.id.jibie_rl, "级别", 5, 2); // 二级机构: none of 集团's
		assertEquals("[]", rows().toString());
		// Row 0 resets the series, but 二级机构 still applies, so only the branch remains.
		choose(R.id.xilie_rl, "系列", 6, 0);
		assertEquals("[星河财险深圳分公司 0.9km]", rows().toString());
		// Range row 3 is 1-2公里, which drops the 885 m branch; row 2 brings it back.
		choose(R.id.fanwei_rl, "范围", 6, 3);
		assertEquals("1-2公里", label(R.id.fanwei_tv));
		assertEquals("[]", rows().toString());
		choose(R.id.fanwei_rl, "范围", 6, 2);
		assertEquals("[星河财险深圳分公司 0.9km]", rows().toString());

		around.findViewById(R.id.textView2).performClick();
		Waits.until(() -> rows().size() == 2);
		// On the hotel tab the level filter is asked for as 星级 with five choices, and row 1 keeps
		// only 福田协议酒店.
		choose(R.id.jibie_rl, "星级", 5, 1);
		assertEquals("[福田协议酒店 1.5km]", rows().toString());

		around.findViewById(R.id.textView3).performClick();
		Waits.until(() -> rows().size() == 1);
		choose(R.id.jibie_rl, "类别", 5, 2);
		assertEquals("[]", rows().toString());
	}
}
