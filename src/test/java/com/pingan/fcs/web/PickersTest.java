/*
 * Drives the page's NATIVE city and date calls end to end under Robolectric. Each test makes the
 * call through WebPages.fromPage, takes the activity the page started for a result, and builds
 * that picker from the started intent. It then acts on the picker's views and hands the picker's
 * result back to the page with answerPage. The pick is checked as the last URL the page loaded: a
 * javascript: call of adapter.callback with the callback name and the picked value.
 */
package com.pingan.fcs.web;

import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.web.WebPages.fromPage;
import static com.pingan.fcs.web.WebPages.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.CityList;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.SampleTimesSquareActivity;
import com.pingan.fcs.common.DBManager;
import com.pingan.fcs.common.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarCellView;

/** The page's city(cb) and date(start, end, default, cb): the picker opens, and the pick comes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	private LoadHtmlActivity page;

	@Before
	public void setUp() {
		// clean() must run before openPage, so the page starts from known preferences and flags
		// rather than those a previous test left.
		WebPages.clean();
		page = openPage("travel-detail.html?id=3", "参会报销");
	}

	/** The picker's result, given back to the page as the system does when the picker closes. */
	private String answerPage(IntentForResult started, Activity picker) {
		// The picker must have called finish() itself; on a device, a result that is set without
		// finishing would never reach the page.
		assertTrue(picker.isFinishing());
		// Robolectric does not pass results between activities built apart, so the picker's result
		// code and intent are fed to the page by hand. The original request intent goes with them,
		// and the request code is matched through it.
		shadowOf(page).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The page answers a pick by loading a javascript: URL, so its last loaded URL is the pick
		// as the web code receives it.
		return lastUrl(page);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void cityListEndsWithTheLastCityOfTheDatabase_thePickedNameGoesToThePage() throws Exception {
		fromPage(page, n -> n.city("setCity"));
		IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// Request code 1 is what the city call starts CityList with; the date test expects 3.
		assertEquals(1, started.requestCode);
		CityList picker = Robolectric.buildActivity(CityList.class, started.intent).setup().get();
		List<String> cities = new ArrayList<String>();
		// The expected names are read straight from the database at DBManager's path, opened
		// read-only and sorted by SPELLING, so the last entry must match the list's last row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select CITYNAME from caiku_city order by SPELLING", null)) {
			while (c.moveToNext()) cities.add(c.getString(0));
		}
		db.close();
		ListView list = (ListView) picker.findViewById(R.id.city_list);
		ListAdapter rows = list.getAdapter();
		// With 300 cities, for example, the adapter has 305 rows, and the last, index 304, must be
		// cities.get(299).
		assertEquals(1 + 4 + cities.size(), rows.getCount()); // current city, four hot cities, the database
		// Row 0 is the current city, so row 1 is the first of the four hot cities.
		assertEquals("深圳", name(rows.getView(1, null, list)));
		int last = rows.getCount() - 1;
		View lastRow = rows.getView(last, null, list);
		assertEquals(cities.get(cities.size() - 1), name(lastRow));
		// Position and id are both the last index, as a tap on that row gives; CityList must then
		// finish with the name as its result.
		list.performItemClick(lastRow, last, last);
		assertEquals("javascript:adapter.callback('setCity','" + cities.get(cities.size() - 1) + "')", answerPage(started, picker));
	}

	@Test
	public void searchBySpellingOrChinese_clearingItShowsTheWholeListAgain() throws Exception {
		fromPage(page, n -> n.city("setCity"));
		IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		CityList picker = Robolectric.buildActivity(CityList.class, started.intent).setup().get();
		EditText search = (EditText) picker.findViewById(R.id.city_name_et);
		ListView results = (ListView) picker.findViewById(R.id.result_list);
		// Typing a spelling replaces switch_ll and the full list with result_list, which for "bj"
		// holds only 北京.
		search.setText("bj");
		assertEquals(View.GONE, picker.findViewById(R.id.switch_ll).getVisibility());
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("北京", name(results.getAdapter().getView(0, null, results)));
		// An empty query must bring back switch_ll and city_list and hide the results.
		search.setText("");
		assertEquals(View.VISIBLE, picker.findViewById(R.id.switch_ll).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.city_list).getVisibility());
		assertEquals(View.GONE, results.getVisibility());

		// Chinese text matches as well, and a click on a search result is returned like a click on
		// the full list.
		search.setText("珠");
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("珠海", name(row));
		results.performItemClick(row, 0, 0);
		assertEquals("javascript:adapter.callback('setCity','珠海')", answerPage(started, picker));
	}

	@Test
	public void datePickerShowsTheDefaultAndAPickedDayGoesToThePage() throws Exception {
		// The arguments are the start, end and default day, then the callback name.
		fromPage(page, n -> n.date("2024-05-01", "2024-05-31", "2024-05-10", "setDate"));
		IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		SampleTimesSquareActivity picker = Robolectric.buildActivity(SampleTimesSquareActivity.class, started.intent).setup().get();
		CalendarPickerView calendar = (CalendarPickerView) picker.findViewById(R.id.calendar_view);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("2024-05-10", day.format(calendar.getSelectedDate()));
		// Runs the main looper's pending work so the month views hold their day cells before
		// cell() searches them.
		ShadowLooper.idleMainLooper();
		// cell() counts only days of the shown month, so a padding day of a neighbouring month
		// with the same number is never picked.
		CalendarCellView may20 = cell(calendar, "20");
		// Tapping the day selects it; the picker must then finish with the day formatted as
		// yyyy-MM-dd.
		may20.performClick();
		assertEquals("javascript:adapter.callback('setDate','2024-05-20')", answerPage(started, picker));
	}

	/** The calendar's cell of that day of the month shown. */
	private static CalendarCellView cell(View view, String dayOfMonth) {
		// This is a depth-first search. A cell matches only when isCurrentMonth() is true and its
		// day text equals dayOfMonth, and a cell that does not match returns null so the search
		// goes on.
		if (view instanceof CalendarCellView) {
			CalendarCellView cell = (CalendarCellView) view;
			return cell.isCurrentMonth() && dayOfMonth.equals(cell.getDayOfMonthTextView().getText().toString()) ? cell : null;
		}
		// Views that are not groups fail the loop condition at once. The first match in child
		// order wins, so of two matching cells the earlier one in the layout is returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CalendarCellView found = cell(((ViewGroup) view).getChildAt(i), dayOfMonth);
			if (found != null) return found;
		}
		return null;
	}
}
