/*
 * Tests the home weather panel and WeatherDetailActivity against the stub's weather servers.
 * Choices and the last weather received live in shared preferences. weathercity and weathercityid
 * hold the shown city, and weathercities and weathercityids hold the menu's comma-terminated
 * lists. Every current-weather reply rewrites city and temperature, which is what noNewRequestsFor
 * watches. Choosing a city goes through a CityList started for a result, and pickCity plays that
 * part by hand.
 */
package com.pingan.fcs.home;

import static com.pingan.fcs.Screens.clean;
import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.Screens.swipeLeft;
import static com.pingan.fcs.Screens.tapRow;
import static com.pingan.fcs.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.pingan.fcs.CityList;
import com.pingan.fcs.IndexActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.WeatherDetailActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import stubserver.StubServer;

/** The home weather panel and the weather detail screen, against the stub's weather servers. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Emptied before each test, so each test sets only the cities it needs.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = clean();
	}

	/** Picks row `row` of the CityList that `host` started (hot cities from row 1: 深圳, 北京, 上海, 广州) and hands its result back. */
	private static void pickCity(Activity host, int row) {
		// The started CityList is opened by hand and its result handed back with receiveResult,
		// because Robolectric does not deliver the result of the finished activity to host by
		// itself.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(CityList.class.getName(), name(started.intent));
		assertEquals("1", started.intent.getStringExtra("fromWeatherDetail"));
		CityList cities = open(CityList.class, started.intent);
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		// Clicks with the row's freshly built view, passing row as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(host).receiveResult(started.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	/** Idles the app for about a second and says whether pref "city" (which every current-weather reply rewrites) kept the given mark. */
	private boolean noNewRequestsFor(String mark) throws Exception {
		prefs.edit().putString("city", mark).commit();
		// Twenty rounds of idling plus 50 ms sleeps give background requests about a second. Any
		// current-weather reply in that time overwrites the mark.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return mark.equals(prefs.getString("city", null));
	}

	@Test
	public void homePanelPicksACityShowsItsWeatherAndKeepsIt() throws Exception {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_top_rl).performClick();
		// Row 2 is 北京, after 深圳 in row 1. The panel fills in, and the choice is stored with its
		// city id.
		pickCity(home, 2);
		Waits.until(() -> text(home, R.id.weather_word).equals("晴") && text(home, R.id.weather_city).equals("北京"));
		assertEquals("北京", prefs.getString("weathercity", null));
		assertEquals("101010100", prefs.getString("weathercityid", null));
		assertEquals("6°", text(home, R.id.weather_temperature));
		assertEquals("北风3级", text(home, R.id.weather_wind));
		assertEquals(R.drawable.weather_qing, shadowOf(home.findViewById(R.id.weather_ico).getBackground()).getCreatedFromResId());

		// With the stub now answering an empty object, a new home screen still shows 北京's weather,
		// so the panel is drawn from what was stored.
		StubServer.start().set("weather", "{}");
		IndexActivity next = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals("北京", text(next, R.id.weather_city));
		assertEquals("6°", text(next, R.id.weather_temperature));
		assertEquals("晴", text(next, R.id.weather_word));
		assertEquals("北风3级", text(next, R.id.weather_wind));
	}

	@Test
	public void detailShowsTheCityAndASixDayChartScaledToItsTemperatures() throws Exception {
		prefs.edit().putString("weathercity", "上海").putString("weathercityid", "101020100").commit();
		WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		View today = detail.findViewById(R.id.second);
		Waits.until(() -> ((TextView) today.findViewById(R.id.weekday_tv)).getText().toString().equals("今天")
				&& text(detail, R.id.weather_temperature).equals("12°"));
		assertEquals("上海", text(detail, R.id.tvTitle));
		assertEquals("15℃~9℃", text(detail, R.id.temp_range));
		assertEquals("阴", text(detail, R.id.weather));
		assertEquals("东南风3级", text(detail, R.id.wind_range));
		assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), ((TextView) today.findViewById(R.id.date_tv)).getText().toString());
		// Today's bar draws its weekday in #ff8533.
		assertEquals(Color.parseColor("#ff8533"), ((TextView) today.findViewById(R.id.weekday_tv)).getCurrentTextColor());
		// bar 0 is yesterday: its date and weekday
		View first = detail.findViewById(R.id.first);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Date yesterday = calendar.getTime();
		assertEquals(new SimpleDateFormat("MM/dd").format(yesterday), ((TextView) first.findViewById(R.id.date_tv)).getText().toString());
		assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(yesterday), ((TextView) first.findViewById(R.id.weekday_tv)).getText().toString());

		// the seed's six days (high, low), yesterday to today + 4, entry 1 on today's bar: the chart spans 8..18 over a quarter of the screen's height
		int[][] days = { { 15, 9 }, { 14, 9 }, { 12, 8 }, { 15, 8 }, { 17, 9 }, { 18, 10 } };
		int[] ids = { R.id.first, R.id.second, R.id.third, R.id.fouth, R.id.fifth, R.id.sixth };
		// The span is 18 - 8 = 10 degrees. On a 1920 px screen, for example, unit = 1920 / 4 / 10
		// = 48 px per degree. Today's (14, 9) bar is then (14 - 9) * 48 = 240 px tall, padded (18
		// - 14) * 48 = 192 px at the top and (9 - 8) * 48 = 48 px at the bottom.
		int unit = Utils.getScreenHeight(detail) / 4 / (18 - 8);
		for (int i = 0; i < 6; i++) {
			View day = detail.findViewById(ids[i]);
			assertEquals(days[i][0] + "°C", ((TextView) day.findViewById(R.id.temp_high_tv)).getText().toString());
			assertEquals(days[i][1] + "°C", ((TextView) day.findViewById(R.id.temp_low_tv)).getText().toString());
			assertEquals((days[i][0] - days[i][1]) * unit, day.findViewById(R.id.zhuzhuangtu_iv).getLayoutParams().height);
			RelativeLayout bar = (RelativeLayout) day.findViewById(R.id.zhuzi_rl);
			assertEquals((18 - days[i][0]) * unit, bar.getPaddingTop());
			assertEquals((days[i][1] - 8) * unit, bar.getPaddingBottom());
		}

		// a volume key leaves the screen up; back closes it with RESULT_OK
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(detail.isFinishing());
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void rightMenuSelectsACityAndDeletesAnyButTheSelectedOne() throws Exception {
		// 深圳 is both first in the menu and the shown city.
		prefs.edit().putString("weathercities", "深圳,北京,").putString("weathercityids", "101280601,101010100,")
				.putString("weathercity", "深圳").putString("weathercityid", "101280601").commit();
		WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		TextView today = (TextView) detail.findViewById(R.id.second).findViewById(R.id.weekday_tv);
		Waits.until(() -> "深圳".equals(prefs.getString("city", null)) && today.getText().toString().equals("今天"));
		detail.findViewById(R.id.title_right).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) detail.findViewById(R.id.city_list);
		assertTrue(list.isShown());
		assertEquals(2, list.getChildCount());
		// default_ico marks the row of the shown city.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.default_ico).getVisibility());

		// Tapping row 1 closes the menu, makes 北京 the shown city and loads its weather. On this
		// screen the temperature text begins with a space.
		tapRow(list, 1);
		assertFalse(list.isShown());
		assertEquals("北京", prefs.getString("weathercity", null));
		Waits.until(() -> text(detail, R.id.weather_temperature).equals(" 6°") && text(detail, R.id.tvTitle).equals("北京"));

		detail.findViewById(R.id.title_right).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.default_ico).getVisibility());
		// Swiping left reveals a row's actions. Deleting the shown city only toasts, while
		// deleting any other row removes it from the adapter and from both comma-terminated
		// preferences.
		swipeLeft(list, 1);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.swipelist_backview).getVisibility());
		list.getChildAt(1).findViewById(R.id.example_row_b_action_3).performClick();
		assertEquals("默认城市不能删除", ShadowToast.getTextOfLatestToast());
		swipeLeft(list, 0);
		list.getChildAt(0).findViewById(R.id.example_row_b_action_3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北京,", prefs.getString("weathercities", null));
		assertEquals("101010100,", prefs.getString("weathercityids", null));
	}

	@Test
	public void selectButtonAddsACityOnlyWhenTheWeatherDatabaseKnowsIt() {
		// From empty preferences the menu lists a single city, 深圳, as the stored lists below show.
		WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		detail.findViewById(R.id.title_right).performClick();
		ListView list = (ListView) detail.findViewById(R.id.city_list);
		assertEquals(1, list.getAdapter().getCount());
		detail.findViewById(R.id.select_btn).performClick();
		pickCity(detail, 3);
		assertEquals(2, list.getAdapter().getCount());
		// The picked 上海 is appended to both lists together with its id.
		assertEquals("深圳,上海,", prefs.getString("weathercities", null));
		assertEquals("101280601,101020100,", prefs.getString("weathercityids", null));

		detail.findViewById(R.id.select_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		// A name the weather database does not know only toasts and adds nothing.
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("cityName", "火星"));
		assertEquals("无该城市天气信息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aFailedForecastIsNotAskedForAgainAndAgain_aFailedCurrentWeatherKeepsTheLastOne() throws Exception {
		// the weather servers know 金星's current weather but have no forecast for it, and know nothing of 火星
		StubServer.start().set("weather", "{'101999998':{city:'金星',temp:'-60',WD:'北风',WS:'3级'}}");
		// 金星 is shown and first in the menu, so it is loaded when the screen opens.
		prefs.edit().putString("weathercities", "金星,火星,").putString("weathercityids", "101999998,101999999,")
				.putString("weathercity", "金星").putString("weathercityid", "101999998").commit();
		WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		Waits.until(() -> "金星".equals(prefs.getString("city", null)));
		// Once the first load settles, no request follows: the failed forecast is not asked for
		// again.
		assertTrue(noNewRequestsFor("middle"));

		detail.findViewById(R.id.title_right).performClick();
		ShadowLooper.idleMainLooper();
		TextView temperature = (TextView) detail.findViewById(R.id.weather_temperature);
		// Clearing the text lets the wait detect the redraw that choosing 金星 again brings.
		temperature.setText("");
		ListView list = (ListView) detail.findViewById(R.id.city_list);
		tapRow(list, 0);
		Waits.until(() -> temperature.getText().length() > 0);
		assertEquals("-60°", temperature.getText().toString());
		assertTrue(noNewRequestsFor("right"));

		// both of 火星's requests fail: the saved weather and the panel stay as they were, on this screen and the next
		detail.findViewById(R.id.title_right).performClick();
		ShadowLooper.idleMainLooper();
		tapRow(list, 1);
		// Choosing 火星 makes two requests that fail, and none follows. The mark stays, and the
		// title and temperature still show 金星.
		assertTrue(noNewRequestsFor("right"));
		assertEquals("-60°", temperature.getText().toString());
		assertEquals("金星", text(detail, R.id.tvTitle));
		WeatherDetailActivity next = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		assertTrue(noNewRequestsFor("middle"));
		assertEquals("-60", prefs.getString("temperature", null));
		assertEquals("-60°", text(next, R.id.weather_temperature));
	}

	@Test
	public void repliesThatComeAfterTheScreenIsLeftAreKept() throws Exception {
		// Background tasks are held rather than run, so the screen can be destroyed before any
		// reply arrives.
		List<Runnable> held = Waits.holdBackgroundTasks();
		ActivityController<WeatherDetailActivity> detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup();
		detail.get().findViewById(R.id.title_right).performClick();
		ShadowLooper.idleMainLooper();
		tapRow((ListView) detail.get().findViewById(R.id.city_list), 0);
		assertEquals(4, held.size()); // the screen's two requests and the right menu's two
		detail.pause().stop().destroy();
		AtomicInteger done = new AtomicInteger();
		// Each held request runs on its own thread after destroy. Their replies are still kept: 18
		// is stored as the temperature and six days of data reach CApplication.
		for (Runnable request : held) {
			new Thread(() -> { request.run(); done.incrementAndGet(); }).start();
		}
		Waits.until(() -> done.get() == 4);
		ShadowLooper.idleMainLooper();
		assertEquals("18", prefs.getString("temperature", null));
		assertEquals(6, CApplication.getInstance().getWeatherData().size());
	}
}
