/*
 * Calls LoadHtmlActivity's page bridge directly through WebPages.fromPage and checks what each
 * navigation call starts, with which request code, and whether the page closes. The request codes
 * seen are 10 for redirect, 9 for the booking sites and 11 for outside sites, while toIndex("2")
 * sets result 10 instead of starting anything. Several calls also write shared state: atLoginAct
 * and inGuquan in CApplication, showGuquan in the preferences.
 */
package com.pingan.fcs.web;

import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.web.WebPages.fromPage;
import static com.pingan.fcs.web.WebPages.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pingan.fcs.IndexActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.guquan.WelcomeActivity;
import com.pingan.fcs.map.MapViewActivity;

/** The page's navigation calls on NATIVE: each opens its screen (or closes the page) as the page asks. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNavigationTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = WebPages.clean();
	}

	@Test
	public void redirectOpensTheServerPageAndClosesThisOne_toLoginOnlyOnce() throws Exception {
		LoadHtmlActivity login = open(LoadHtmlActivity.class, new Intent());
		// redirect takes a server path, a flag and a title; the page it starts loads the path
		// under the host name and shows the title in its header.
		fromPage(login, n -> n.redirect("mine.html", "1", "我的"));
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		assertTrue(login.isFinishing());
		// Opening the started intent plays the next screen, so its address and title can be read.
		LoadHtmlActivity mine = open(LoadHtmlActivity.class, started.intent);
		assertEquals(CApplication.getInstance().getHOST_NAME() + "mine.html", lastUrl(mine));
		assertEquals("我的", ((TextView) mine.findViewById(R.id.tvTitle)).getText().toString());

		// toLogin starts a bare LoadHtmlActivity, whose default mode is the login page, and closes
		// the current page.
		fromPage(mine, n -> n.toLogin());
		Intent toLogin = shadowOf(mine).getNextStartedActivity();
		assertEquals(LoadHtmlActivity.class.getName(), toLogin.getComponent().getClassName());
		// No extras means the login mode rather than a server page or registration.
		assertNull(toLogin.getExtras());
		assertTrue(mine.isFinishing());
		LoadHtmlActivity other = openPage("orders.html", "订单");
		fromPage(other, n -> n.toLogin()); // the login page is already open
		// Nothing is started and the page is kept, so only one login screen is stacked at a time.
		assertNull(shadowOf(other).getNextStartedActivity());
		assertFalse(other.isFinishing());
	}

	@Test
	public void toIndexOneOpensTheHomeScreen_twoClosesThePageWithResult10() throws Exception {
		// atLoginAct is set by hand so the test can see toIndex("1") clear it.
		CApplication.getInstance().setAtLoginAct(true);
		LoadHtmlActivity login = open(LoadHtmlActivity.class, new Intent());
		fromPage(login, n -> n.toIndex("1"));
		assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(CApplication.getInstance().isAtLoginAct());
		assertTrue(login.isFinishing());

		LoadHtmlActivity page = openPage("travel-query.html", "报销查询");
		// "2" does not start home: it returns result 10 to whatever opened the page and closes it.
		fromPage(page, n -> n.toIndex("2"));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(10, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void bookingAndOutsideSitesOpenInTheWebContainer() throws Exception {
		LoadHtmlActivity page = openPage("index.html", "首页");
		// Hotel and air both open a LoadHtmlActivity with type mangguo and request code 9,
		// differing only in inittype, and this page stays open under them.
		fromPage(page, n -> n.toHotel());
		IntentForResult hotel = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(9, hotel.requestCode);
		assertEquals("mangguo", hotel.intent.getStringExtra("type"));
		assertEquals("hotel", hotel.intent.getStringExtra("inittype"));
		fromPage(page, n -> n.toAirplane());
		IntentForResult air = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(9, air.requestCode);
		assertEquals("air", air.intent.getStringExtra("inittype"));
		assertFalse(page.isFinishing());

		// toURL passes the outside address and the page to come back to; the new screen gets type
		// waiwang, backurl and request code 11, and this page closes.
		fromPage(page, n -> n.toURL("http://pay.example/bind?a=1", "mine.html", "我的", "cancel"));
		IntentForResult site = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(11, site.requestCode);
		assertEquals("waiwang", site.intent.getStringExtra("type"));
		assertEquals("mine.html", site.intent.getStringExtra("backurl"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void equityModuleAndMapOpen_showStockShowsTheEquityShortcut() throws Exception {
		LoadHtmlActivity page = openPage("index.html", "首页");
		fromPage(page, n -> n.toStockRight());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(CApplication.getInstance().isInGuquan());
		// Cleared straight after the check, so the flag does not carry into the calls below.
		CApplication.getInstance().setInGuquan(false);

		fromPage(page, n -> n.toMap());
		assertEquals(MapViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// showStock stores "0" as false and "1" as true under showGuquan.
		fromPage(page, n -> n.showStock("0"));
		assertFalse(prefs.getBoolean("showGuquan", false));
		fromPage(page, n -> n.showStock("1"));
		assertTrue(prefs.getBoolean("showGuquan", false));
	}
}
