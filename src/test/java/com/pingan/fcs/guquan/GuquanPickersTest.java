/*
 * Tests the two pickers against the seed that GuquanEntryTest.load brings in before each test.
 * CompanySelectionActivity receives a type and the current subtype, ticks that subtype's row and
 * returns the tapped one with RESULT_OK. AreaCityList lists an all-areas row, recent picks, hot
 * cities and then cities grouped by letter. It adds a letter bar, a header that follows the
 * scroll, and a search box whose results open CompanyListActivity.
 */
package com.pingan.fcs.guquan;

import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.Screens.tap;
import static com.pingan.fcs.Screens.tapRow;
import static com.pingan.fcs.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.entity.CityModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/** The pickers: CompanySelectionActivity (category or property) and AreaCityList (the cities). */
@RunWith(RobolectricTestRunner.class)
public class GuquanPickersTest {

	@Before
	public void setUp() throws Exception {
		GuquanEntryTest.load();
	}

	/**
	 * Joins the names of every adapter item in order, section rows included, separated by single
	 * spaces.
	 */
	static String cities(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			sb.append(((CityModel) lv.getItemAtPosition(i)).getCityName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void selectionTicksTheCurrentValueAndATapReturnsAnother() {
		CompanySelectionActivity a = open(CompanySelectionActivity.class,
				new Intent().putExtra("type", "category").putExtra("subtype", "银行类"));
		assertEquals("公司类别选择", text(a, R.id.tvTitle));
		assertEquals(View.GONE, a.findViewById(R.id.explain).getVisibility());
		ListView lv = (ListView) a.findViewById(R.id.selections);
		// Six category rows, and only row 2, the subtype passed in, carries the ticked drawable.
		assertEquals(6, lv.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 2 ? R.drawable.neiye_dchose : R.drawable.neiye_chose,
					GuquanEntryTest.drawableRes(lv.getChildAt(i).findViewById(R.id.select)));
		}
		tapRow(lv, 3);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("投资类", shadowOf(a).getResultIntent().getStringExtra("subtype"));

		// With no subtype the property picker ticks row 0 and shows its explanation.
		a = open(CompanySelectionActivity.class, new Intent().putExtra("type", "property"));
		assertEquals("股权性质选择", text(a, R.id.tvTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.explain).getVisibility());
		lv = (ListView) a.findViewById(R.id.selections);
		assertEquals(R.drawable.neiye_dchose, GuquanEntryTest.drawableRes(lv.getChildAt(0).findViewById(R.id.select)));
		tapRow(lv, 2);
		assertEquals("联营合营公司", shadowOf(a).getResultIntent().getStringExtra("subtype"));
	}

	@Test
	public void areaListHasItsSectionsAndLetterBarAndRemembersTheCitiesPicked() {
		AreaCityList a = open(AreaCityList.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.city_list);
		assertEquals("全国 暂无 深圳 上海 北京 天津 北京 成都 重庆 广州 杭州 南京 上海 深圳 太原 天津 桐乡 武汉 香港 西双版纳",
				cities(lv));
		View bar = a.findViewById(R.id.cityLetterListView);
		// The bar is split into 25 equal slots and y lands in the middle of slot 19 counting from
		// 0, the S slot. This scrolls the list to 上海 at position 12 and shows S in a window
		// overlay that is hidden within 1.5 s.
		tap(bar, 5, bar.getHeight() / 25f * 19.5f); // S
		assertEquals("上海", ((CityModel) lv.getItemAtPosition(lv.getFirstVisiblePosition())).getCityName());
		assertEquals(12, lv.getFirstVisiblePosition());
		ShadowWindowManagerImpl windows = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
		TextView overlay = (TextView) windows.getViews().stream().filter(v -> v instanceof TextView).findFirst().get();
		assertEquals("S", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, overlay.getVisibility());
		lv.setSelection(0);
		ShadowLooper.idleMainLooper();
		// Row 0 returns the subtype 全部.
		tapRow(lv, 0);
		assertEquals("全部", shadowOf(a).getResultIntent().getStringExtra("subtype"));

		String[] picked = { "广州", "上海" };
		// Position 9 - 6 * i gives 9 and then 3: 广州 among the grouped cities, then 上海 among the
		// hot ones. Both picks then head the recent row, newest first.
		for (int i = 0; i < picked.length; i++) {
			a = open(AreaCityList.class, new Intent());
			((ListView) a.findViewById(R.id.city_list)).performItemClick(null, 9 - 6 * i, 0); // a city, then a hot one
			assertEquals(picked[i], shadowOf(a).getResultIntent().getStringExtra("subtype"));
		}
		a = open(AreaCityList.class, new Intent());
		assertTrue(cities((ListView) a.findViewById(R.id.city_list)).startsWith("全国 上海 广州 深圳"));
	}

	/**
	 * Builds the row view again for position, so rows that are off screen can be read too.
	 */
	static String header(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.mainlist_item_tv01)).getText().toString();
	}

	@Test
	public void areaHeadersAndTheBarNameTheirOwnGroupPastGroupsWithoutCities() {
		AreaCityList a = open(AreaCityList.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.city_list);
		TextView bar = (TextView) a.findViewById(R.id.main_tv01);
		// no city under A, D, E or F: 北京 (6) heads B, 广州 (9) heads G
		assertEquals("B", header(lv, 6));
		assertEquals("G", header(lv, 9));
		// The bar text follows the first visible position and names its group, whether the list
		// scrolls down or back up.
		lv.setSelection(9);
		ShadowLooper.idleMainLooper();
		assertEquals("G", bar.getText().toString());
		lv.setSelection(8); // upward onto 重庆, in C
		ShadowLooper.idleMainLooper();
		assertEquals("C", bar.getText().toString());
	}

	@Test
	public void searchFindsCitiesByLettersOrChinese() {
		AreaCityList a = open(AreaCityList.class,
				new Intent().putExtra("type", "area").putExtra("subtype", "全国"));
		EditText et = (EditText) a.findViewById(R.id.city_name_et);
		ListView results = (ListView) a.findViewById(R.id.result_list);
		// Letters match by pinyin start (sh gives 上海 and 深圳) and Chinese by substring (州). A mix
		// of the two matches nothing, and empty text brings back the full list.
		et.setText("sh");
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.city_list).getVisibility());
		assertEquals("上海 深圳", cities(results));
		et.setText("州");
		assertEquals("广州 杭州", cities(results));
		et.setText("sh州");
		assertEquals("", cities(results));
		et.setText("");
		assertEquals(View.VISIBLE, a.findViewById(R.id.city_list).getVisibility());
		assertEquals(View.GONE, results.getVisibility());

		et.setText("杭");
		results.performItemClick(null, 0, 0);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(CompanyListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("area 杭州", list.getStringExtra("type") + " " + list.getStringExtra("subtype"));
	}
}
