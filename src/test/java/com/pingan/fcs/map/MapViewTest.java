/*
 * Drives MapViewActivity under Robolectric. openMap starts the screen and keeps it and its
 * MyMapView in fields, search types a keyword and presses the search button, and the reflection
 * helpers read the markers the map shows. Each test starts from clean(), opens the map with or
 * without places handed over, then acts on buttons, taps or listeners. It checks views, started
 * intents, toasts and the map's saved zoom and centre. getNextStartedActivity hands out started
 * intents one at a time, so checks read them in the order the clicks ran.
 */
package com.pingan.fcs.map;

import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.map.MapScreens.centre;
import static com.pingan.fcs.map.MapScreens.clean;
import static com.pingan.fcs.map.MapScreens.point;
import static com.pingan.fcs.map.MapScreens.poi;
import static com.pingan.fcs.map.MapScreens.tap;
import static com.pingan.fcs.map.MapScreens.zoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.entity.MapSearchEntity;

/** MapViewActivity: my place, the keyword search (server, then POI), its history, the buttons and a tapped marker. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private MapViewActivity map;
	private MyMapView view;

	@Before
	public void setUp() throws Exception {
		clean();
	}

	@After
	public void tearDown() {
		MapScreens.standAtTheCentre(); // for whoever runs next
	}

	private void openMap(Intent intent) {
		map = open(MapViewActivity.class, intent);
		// Each call replaces both fields, so the helpers always act on the screen opened last.
		view = (MyMapView) map.findViewById(R.id.bmapView);
	}

	private void search(String keyword) {
		((AutoCompleteTextView) map.findViewById(R.id.searchkey)).setText(keyword);
		map.findViewById(R.id.search_btn).performClick();
	}

	/**
	 * Returns the first ItemizedOverlay on the map, or null while nothing has been marked; tests
	 * wait on that null and assert it.
	 */
	private ItemizedOverlay<?> markers() {
		for (Object o : view.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) o;
			}
		}
		return null;
	}

	/** The overlay's items and an item's marker, read from the stand-in's fields (the app reads neither back). */
	private static List<?> items(ItemizedOverlay<?> markers) throws Exception {
		return (List<?>) field(ItemizedOverlay.class, "items").get(markers);
	}

	private static int drawableOf(ItemizedOverlay<?> markers, int i) throws Exception {
		// getCreatedFromResId gives the drawable resource the marker was made from, which tells
		// ss2_hongpao from ss2_lanpao.
		return shadowOf((Drawable) field(OverlayItem.class, "marker").get(items(markers).get(i))).getCreatedFromResId();
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		// getDeclaredField finds only fields declared by owner itself, and setAccessible lets the
		// private field be read.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void opensAtMyPlace_aKeywordShowsTheServersPlaces_andATappedOneLeadsOn() throws Exception {
		// Set before openMap so that the first location fix lands here rather than at the default
		// centre.
		System.setProperty("baidu.location.lat", "22.5401");
		System.setProperty("baidu.location.lon", "114.0602");
		openMap(new Intent());
		assertEquals(16, zoom(view));
		// The city is saved once the fix has arrived, so waiting on it makes sure my place is set
		// before it is read.
		Waits.until(() -> "深圳".equals(map.getSharedPreferences("config", 0).getString("currentcity", null)));
		GeoPoint me = CApplication.getInstance().getMyPlace();
		assertEquals(point(22.5401, 114.0602).getLatitudeE6(), me.getLatitudeE6());
		assertEquals(me.getLongitudeE6(), centre(view).getLongitudeE6());

		search("星河");
		// Waits for the search to finish and mark the two places the server has for this keyword.
		Waits.until(() -> markers() != null && items(markers()).size() == 2);
		assertEquals(R.drawable.ss2_hongpao, drawableOf(markers(), 0));
		assertEquals(R.drawable.ss2_hongpao, drawableOf(markers(), 1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Aims at the second marker, using the saved zoom and centre.
		tap(view, point(22.5437, 114.0722)); // 星河财险深圳分公司
		// Only the tapped marker turns to ss2_lanpao; the other keeps ss2_hongpao.
		assertEquals(R.drawable.ss2_lanpao, drawableOf(markers(), 1));
		assertEquals(R.drawable.ss2_hongpao, drawableOf(markers(), 0));
		assertEquals(View.VISIBLE, map.findViewById(R.id.bottom2).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.bottom1).getVisibility());
		assertEquals("星河财险深圳分公司", text(R.id.name_tv));
		assertEquals("福田区深南大道7002号", text(R.id.address_tv));

		map.findViewById(R.id.phone_rl).performClick();
		// Each getNextStartedActivity consumes its intent, so the next click's intent is the one
		// read next.
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-95511", call.getDataString());

		map.findViewById(R.id.there_rl).performClick();
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(MapNavigationActivity.class.getName(), name(route));
		assertEquals("星河财险深圳分公司", route.getStringExtra("endPlace"));
		assertEquals(point(22.5437, 114.0722).getLatitudeE6(), route.getIntExtra("latitude", 0));
		assertEquals(point(22.5437, 114.0722).getLongitudeE6(), route.getIntExtra("longitude", 0));

		map.findViewById(R.id.around_rl).performClick();
		assertEquals(MapAroundActivity.class.getName(), name(shadowOf(map).getNextStartedActivity()));
		// MapAroundActivity gets the point through the static sendLatitude, not through an extra.
		assertEquals(point(22.5437, 114.0722).getLatitudeE6(), MapViewActivity.sendLatitude);

		map.findViewById(R.id.search_around_rl).performClick(); // from the default bar: around my place
		// This button overwrites the same static, now with my place's latitude.
		assertEquals(me.getLatitudeE6(), MapViewActivity.sendLatitude);
	}

	@Test
	public void aKeywordTheServerDoesNotKnow_goesToThePoiSearch_andNothingFoundIsToasted_whatIsFoundIsMarked() throws Exception {
		openMap(new Intent());
		search("咖啡");
		// The server has nothing for this keyword and the POI search finds nothing either, so the
		// toast shows; the dialog must be hidden again afterwards.
		Waits.until(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, markers());

		MKPoiResult found = new MKPoiResult(); // the search stand-in finds nothing: an answer that did
		found.getAllPoi().add(poi("咖啡外卖", null)); // no point: no marker
		found.getAllPoi().add(poi("会展咖啡", point(22.5350, 114.0689)));
		found.getAllPoi().add(poi("中心城咖啡", point(22.5427, 114.0581)));
		// Calls the activity's inner listener directly with error 0, as the POI search does on
		// success.
		map.new SearchListener().onGetPoiResult(found, 0, 0);
		// Three places give two markers: the one with a null point is left out.
		assertEquals(2, items(markers()).size());
		tap(view, point(22.5427, 114.0581));
		assertEquals("中心城咖啡", text(R.id.name_tv));
	}

	@Test
	public void theLastFiveKeywordsDropDown_aTapSearchesAgain_andTheFooterClearsThem() throws Exception {
		openMap(new Intent());
		// Six searches, so the oldest keyword, 一, falls out of the five that are kept.
		for (String k : new String[] { "一", "二", "三", "四", "五", "六" }) {
			search(k);
		}
		// The toast together with the hidden dialog marks the last search as finished before the
		// screen is closed.
		Waits.until(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		map.finish();

		openMap(new Intent()); // the keywords are kept
		AutoCompleteTextView key = (AutoCompleteTextView) map.findViewById(R.id.searchkey);
		ListAdapter history = key.getAdapter();
		// Newest first: 六 at 0 down to 二 at 4, with the footer at 5.
		assertEquals(6, history.getCount()); // five and the footer
		assertEquals("六", history.getItem(0));
		assertEquals("二", history.getItem(4));

		// Picks position 3, which is 三, as a tap in the drop-down would; it fills the box and
		// moves to the top, pushing 六 to 1.
		key.getOnItemClickListener().onItemClick(null, null, 3, 3);
		assertEquals("三", key.getText().toString());
		assertEquals("三", history.getItem(0));
		assertEquals("六", history.getItem(1));

		// The footer's view is built with no convertView or parent and clicked, which clears the
		// history.
		history.getView(5, null, null).performClick();
		// Only the footer is left.
		assertEquals(1, history.getCount());
		Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		map.finish();
		openMap(new Intent());
		// The reopened screen also reads an empty history, so the clearing reached the stored
		// keywords.
		assertEquals(1, ((AutoCompleteTextView) map.findViewById(R.id.searchkey)).getAdapter().getCount());
	}

	@Test
	public void zoomAndLocateButtons() throws Exception {
		openMap(new Intent());
		map.findViewById(R.id.plus_btn).performClick();
		// Zoom starts at 16, and each button moves it one level.
		assertEquals(17, zoom(view));
		map.findViewById(R.id.reduce_btn).performClick();
		map.findViewById(R.id.reduce_btn).performClick();
		assertEquals(15, zoom(view));

		// Lets the work posted at opening run first, so the fix the button asks for comes after
		// it.
		ShadowLooper.idleMainLooper();
		System.setProperty("baidu.location.lat", "22.5500");
		System.setProperty("baidu.location.lon", "114.0500");
		map.findViewById(R.id.location_btn).performClick();
		// The button moves the centre to the new fix and also updates my place.
		Waits.until(() -> centre(view).getLongitudeE6() == point(22.55, 114.05).getLongitudeE6());
		assertEquals(point(22.55, 114.05).getLatitudeE6(), CApplication.getInstance().getMyPlace().getLatitudeE6());
	}

	@Test
	public void placesHandedOverAreMarked_andListGoesBack() throws Exception {
		List<MapSearchEntity> places = new ArrayList<MapSearchEntity>();
		places.add(place("福田协议酒店", "22.5371", "114.0598", "福田区福华三路88号", "0755-88889999"));
		// A single place handed over is chosen at once: its name and bottom bar show, and the map
		// centres on it.
		openMap(new Intent().putExtra("mseList", (Serializable) places)); // one place: it is shown at once
		assertEquals("福田协议酒店", text(R.id.name_tv));
		assertEquals(View.VISIBLE, map.findViewById(R.id.bottom2).getVisibility());
		assertEquals(point(22.5371, 114.0598).getLatitudeE6(), centre(view).getLatitudeE6());
		ShadowLooper.idleMainLooper(); // a location fix does not move the map away
		assertEquals(point(22.5371, 114.0598).getLatitudeE6(), centre(view).getLatitudeE6());

		// The list is the same object, so the second screen gets both places; the second phone is
		// the text "null".
		places.add(place("会展快捷酒店", "22.5350", "114.0689", "福田区金田路3038号", "null"));
		openMap(new Intent().putExtra("mseList", (Serializable) places));
		// With two places, both are marked.
		assertEquals(2, items(markers()).size());
		tap(view, point(22.5350, 114.0689));
		assertEquals("会展快捷酒店", text(R.id.name_tv));
		// Index 1 is the tapped place, so it turns to ss2_lanpao.
		assertEquals(R.drawable.ss2_lanpao, drawableOf(markers(), 1));
		map.findViewById(R.id.liebiao_tv).performClick();
		// The list button finishes the screen.
		assertTrue(map.isFinishing());
	}

	private static MapSearchEntity place(String name, String lat, String lon, String address, String phone) {
		// Latitude and longitude are passed as strings, as MapSearchEntity takes them.
		MapSearchEntity p = new MapSearchEntity();
		p.setCompanyName(name);
		p.setLatitude(lat);
		p.setLongitude(lon);
		p.setAddress(address);
		p.setPhone(phone);
		return p;
	}
}
