/*
 * Drives the company-structure tree of GuquanMainActivity under Robolectric, using the helpers
 * shared from CompanyDetailsTest (loadCompanies, start, tearDownAll). The test opens the tree tab
 * and checks the headquarters and the first-level rows, which it finds by name through firstLevel.
 * It then follows a tap on a row to the details intent and a tap on a child box to the
 * ShowNextCompany menu. Each of the menu's three buttons is tried on its own fresh
 * ShowNextCompany, all started from the same captured intent, so every choice begins from an
 * unused menu.
 */
package com.pingan.fcs.guquan;

import static com.pingan.fcs.Screens.click;
import static com.pingan.fcs.Screens.text;
import static com.pingan.fcs.guquan.CompanyDetailsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GongSiJiaGouTest {

	@After
	public void tearDown() {
		tearDownAll();
	}

	/** The first-level row of the tree showing this company. */
	static View firstLevel(ViewGroup tree, String name) {
		// Scans only the direct children of the tree and compares the whole text of
		// tvCompanySortName. It assumes every child holds that TextView.
		for (int i = 0; i < tree.getChildCount(); i++) {
			if (((TextView) tree.getChildAt(i).findViewById(R.id.tvCompanySortName)).getText().toString().equals(name)) {
				return tree.getChildAt(i);
			}
		}
		// No row has that name, so callers that chain findViewById on the result would throw a
		// NullPointerException.
		return null;
	}

	static String company(Intent intent, String extra) {
		// Reads the CompanyEntity serialized under the given key and returns its index code; a
		// missing extra gives null and a NullPointerException here.
		return ((CompanyEntity) intent.getSerializableExtra(extra)).getIndexCompany();
	}

	@Test
	public void treeFromHeadquartersExpandsAndOpensTheNextLevel() throws Exception {
		loadCompanies();
		GuquanMainActivity main = start(GuquanMainActivity.class, new Intent());
		click(main, R.id.gongsijiagou_rl);
		assertEquals("集团总部", text(main, R.id.tvGroupName));
		ViewGroup tree = (ViewGroup) main.findViewById(R.id.firstViewGroup);
		// The headquarters' tree holds eight first-level rows.
		assertEquals(8, tree.getChildCount());
		assertEquals("58.48%", ((TextView) firstLevel(tree, "星河银行").findViewById(R.id.tvCapital)).getText().toString());
		// This row's expander is hidden, so it can't be opened.
		assertEquals(View.GONE, firstLevel(tree, "星河创投").findViewById(R.id.rlexp).getVisibility());

		firstLevel(tree, "星河银行").findViewById(R.id.tvCompanySortName).performClick();
		// getNextStartedActivity removes the intent it returns from the recorded starts, so every
		// later check sees only starts made after this one.
		assertEquals("0003", company(shadowOf(main).getNextStartedActivity(), "ce"));

		View row = firstLevel(tree, "星河资管");
		ViewGroup below = (ViewGroup) row.findViewById(R.id.llFirst);
		// Opening the expander shows the boxes in llFirst; before the click they are not checked.
		row.findViewById(R.id.rlexp).performClick();
		assertEquals(View.VISIBLE, below.getChildAt(0).getVisibility());
		TextView box = (TextView) below.getChildAt(0).findViewById(R.id.tvCompanySortName);
		assertEquals("星河香港\n60%", box.getText().toString());

		box.performClick(); // a box with children
		Intent menu = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowNextCompany.class.getName(), menu.getComponent().getClassName());
		// Robolectric records the start without running it, so the menu is started by hand from
		// the captured intent.
		ShowNextCompany show = start(ShowNextCompany.class, menu);
		click(show, R.id.tvShow);
		assertTrue(show.isFinishing());
		// Choosing tvShow closes the menu, and the tree in the main activity now shows the second
		// child box.
		assertEquals(View.VISIBLE, below.getChildAt(1).getVisibility());
		assertEquals("星河置业\n100%", ((TextView) below.getChildAt(1).findViewById(R.id.tvCompanySortName)).getText().toString());

		ShowNextCompany check = start(ShowNextCompany.class, menu);
		click(check, R.id.tvCheck);
		// tvCheck starts the details of the box's company from the menu itself, not from the main
		// activity.
		assertEquals("0010", company(shadowOf(check).getNextStartedActivity(), "ce"));

		ShowNextCompany outside = start(ShowNextCompany.class, menu);
		click(outside, R.id.tvfill);
		assertTrue(outside.isFinishing());
		// A tap on tvfill outside the menu closes it and starts nothing.
		assertNull(shadowOf(outside).getNextStartedActivity());
	}
}
