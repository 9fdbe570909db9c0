/*
 * Walks the first-run guide once. The buttons stay hidden until the third page, register finishes
 * the guide and stores isFirstIn as false, and the page it starts loads reg.html?n=1 from the
 * host. A second guide's login intent carries no fromGuide extra, and a new splash now goes
 * straight to LoadHtmlActivity.
 */
package com.pingan.fcs.start;

import static com.pingan.fcs.Screens.clean;
import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.next;
import static com.pingan.fcs.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pingan.fcs.GuideActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.SplashActivity;
import com.pingan.fcs.common.CApplication;

import stubserver.StubServer;

/** The first-run guide: its last page leads to registering or logging in, and the start skips it afterwards. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void lastPageLeadsToRegisterOrLogin_andTheStartSkipsTheGuideAfterwards() throws Exception {
		SharedPreferences prefs = clean();
		// The festival reply is set to an empty JSON list before any screen starts.
		StubServer.start().set("festival", "[]");
		GuideActivity guide = open(GuideActivity.class, new Intent());
		View buttons = guide.findViewById(R.id.guide_buttons);
		assertEquals(View.GONE, buttons.getVisibility());
		((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2, false);
		// Runs the page change the pager posted, which is what shows the buttons.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, buttons.getVisibility());
		guide.findViewById(R.id.guide_register).performClick();
		Intent register = shadowOf(guide).getNextStartedActivity();
		assertTrue(guide.isFinishing());
		// The flag defaults to true, so false proves the guide stored it.
		assertFalse(prefs.getBoolean("isFirstIn", true));
		LoadHtmlActivity page = open(LoadHtmlActivity.class, register);
		assertEquals(CApplication.getInstance().getHOST_NAME() + "reg.html?n=1", lastUrl(page));

		GuideActivity again = open(GuideActivity.class, new Intent());
		again.findViewById(R.id.guide_login).performClick();
		Intent login = shadowOf(again).getNextStartedActivity();
		assertEquals(LoadHtmlActivity.class.getName(), name(login));
		assertFalse(login.hasExtra("fromGuide"));
		// next follows the intent the splash started.
		assertEquals(LoadHtmlActivity.class.getName(), name(next(open(SplashActivity.class, new Intent()))));
	}
}
