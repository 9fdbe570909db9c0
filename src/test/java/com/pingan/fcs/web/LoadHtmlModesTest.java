/*
 * Opens LoadHtmlActivity with each set of extras it reads and checks the address it loads, the
 * header it shows, and what back and link loading do. No extras means the login page, fromGuide
 * means registration, and a server path loads under the host name. Type mangguo opens a booking
 * site and type waiwang an outside site. Both partner modes carry an app-home address; when the
 * partner loads it, shouldOverrideUrlLoading catches it and closes the screen. The helpers drive
 * the key and the web view client directly instead of a real page.
 */
package com.pingan.fcs.web;

import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.web.WebPages.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Screens;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.entity.RedirectEntity;

/** LoadHtmlActivity's modes, from the extras it is opened with, and its back key in each. */
@RunWith(RobolectricTestRunner.class)
public class LoadHtmlModesTest {
	/**
	 * The app-home address both partner modes append percent-encoded and then catch when the
	 * partner loads it.
	 */
	private static final String BACK_HOME = "http://apphome.example/backhome";
	/**
	 * Read from CApplication in setUp, so expected addresses follow whatever host it is configured
	 * with.
	 */
	private String host;

	@Before
	public void setUp() {
		WebPages.clean();
		host = CApplication.getInstance().getHOST_NAME();
	}

	private static String title(LoadHtmlActivity page) {
		return ((TextView) page.findViewById(R.id.tvTitle)).getText().toString();
	}

	/**
	 * Idling after the key runs anything the page posts, such as the javascript back call.
	 */
	private static void back(LoadHtmlActivity page) {
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Calls the web view client the way a WebView does before a navigation; true means the
	 * activity took the address over itself.
	 */
	private static boolean overrideUrl(LoadHtmlActivity page, String url) {
		WebView webView = Screens.webView(page);
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void loginByDefaultAndRegisterAfterTheGuide_backOnceAsksForASecond() {
		LoadHtmlActivity login = open(LoadHtmlActivity.class, new Intent());
		assertEquals(host + "login.html", lastUrl(login));
		assertEquals("登录", title(login));
		// On the login page the first back only shows a toast and keeps the page open.
		back(login);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		LoadHtmlActivity register = open(LoadHtmlActivity.class, new Intent().putExtra("fromGuide", true));
		// Registration after the guide loads reg.html with n=1 in its query.
		assertEquals(host + "reg.html?n=1", lastUrl(register));
		assertEquals("注册", title(register));
	}

	@Test
	public void serverPageWithItsTitle_firstOpenOfOrdersShowsTheGuideOnce_backAsksThePage() {
		LoadHtmlActivity orders = openPage("travel-orders.html", "机票订单");
		assertEquals(host + "travel-orders.html", lastUrl(orders));
		assertEquals("机票订单", title(orders));
		// The orders guide has two pictures: the first tap moves to the second, and the second tap
		// hides it.
		View guide = orders.findViewById(R.id.tv_guide_tishi_dingdan_baoxiao);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick(); // the second picture of the guide
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		back(orders);
		// On a server page back is handed to the page script as APP.onBack() instead of closing
		// the activity.
		assertEquals("javascript:APP.onBack()", lastUrl(orders));

		// Once seen, the guide stays hidden on the next orders page. The detail page below still
		// shows it, so orders and detail do not share the seen flag.
		LoadHtmlActivity again = openPage("travel-orders.html", "机票订单");
		assertEquals(View.GONE, again.findViewById(R.id.tv_guide_tishi_dingdan_baoxiao).getVisibility());
		LoadHtmlActivity detail = openPage("travel-detail.html?id=3", "参会报销");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_guide_tishi_dingdan_baoxiao).getVisibility());
	}

	@Test
	public void serverLinksStayInTheBridgedPage_otherSitesOpenInTheBrowser() {
		LoadHtmlActivity page = openPage("mine.html", "我的");
		// Links under the host load in the same view, so no browser starts and lastUrl moves to
		// them.
		assertTrue(overrideUrl(page, host + "orders.html"));
		assertEquals(host + "orders.html", lastUrl(page));
		assertNull(shadowOf(page).getNextStartedActivity());
		// Other sites are overridden too, but they go to an ACTION_VIEW browser intent and leave
		// the view on the last server page.
		assertTrue(overrideUrl(page, "http://www.example.com/news"));
		Intent outside = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.example.com/news", outside.getDataString());
		assertEquals(host + "orders.html", lastUrl(page));
	}

	@Test
	public void bookingSite_splashAndTabBar_backHomeClosesWithResult9() {
		// inittype air becomes type=flight in the partner address, and the app-home address is
		// added percent-encoded.
		LoadHtmlActivity air = open(LoadHtmlActivity.class, new Intent().putExtra("type", "mangguo").putExtra("inittype", "air"));
		assertEquals("http://" + CApplication.getInstance().getWANLITONG()
				+ "do/travel/GoToWLT?type=flight&appHomeUrl=http%3A%2F%2Fapphome.example%2Fbackhome", lastUrl(air));
		// A splash dialog covers the partner page and is gone after 10 s of idling.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		// The app's own header is hidden and the tab bar shown, as in the outside mode.
		assertEquals(View.GONE, air.findViewById(R.id.top_inside_rl).getVisibility());
		assertEquals(View.VISIBLE, air.findViewById(R.id.tab_bar).getVisibility());
		assertNull(Screens.nativeOf(air)); // the partner's pages get no bridge
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(splash.isShowing());
		// Loading the app-home address ends the booking mode with result 9, the request code the
		// bridge opens it with.
		assertTrue(overrideUrl(air, BACK_HOME));
		assertEquals(9, shadowOf(air).getResultCode());
		assertTrue(air.isFinishing());

		LoadHtmlActivity hotel = open(LoadHtmlActivity.class, new Intent().putExtra("type", "mangguo").putExtra("inittype", "hotel"));
		assertTrue(lastUrl(hotel).contains("do/travel/GoToWLT?type=hotel&appHomeUrl="));
		back(hotel); // on its first page
		// With no history to go back through, back closes the booking page.
		assertTrue(hotel.isFinishing());
	}

	@Test
	public void outsideSite_backHomeReturnsToTheGivenPage_orToTheHomeScreenWithResult11() {
		String wallet = "http://pay.example/bind?from=fcs";
		LoadHtmlActivity site = open(LoadHtmlActivity.class, new Intent().putExtra("type", "waiwang").putExtra("tourl", wallet)
				.putExtra("backurl", "mine.html").putExtra("title", "我的").putExtra("cancelUrl", "cancelUrl"));
		// Given a cancelUrl extra, the outside address gains a cancelUrl parameter carrying the
		// app-home address, joined with & because the address already has a query.
		assertEquals(wallet + "&cancelUrl=http%3A%2F%2Fapphome.example%2Fbackhome", lastUrl(site));
		assertEquals(View.VISIBLE, site.findViewById(R.id.tab_bar).getVisibility());
		assertNull(Screens.nativeOf(site)); // the partner's pages get no bridge, but their own links stay in the view
		// The site's own links load in the view.
		overrideUrl(site, "http://pay.example/confirm");
		assertEquals("http://pay.example/confirm", lastUrl(site));
		overrideUrl(site, BACK_HOME);
		// The app-home address leads back to backurl: a new screen gets a RedirectEntity holding
		// the back page and its title, and this one closes.
		Intent next = shadowOf(site).getNextStartedActivity();
		RedirectEntity entity = (RedirectEntity) next.getSerializableExtra("entity");
		assertEquals("mine.html", entity.getToUrl());
		assertEquals("我的", entity.getTitle());
		assertTrue(site.isFinishing());

		LoadHtmlActivity fromHome = open(LoadHtmlActivity.class, new Intent().putExtra("type", "waiwang").putExtra("tourl", wallet)
				.putExtra("backurl", "index.html").putExtra("title", "首页").putExtra("cancelUrl", "cancelUrl"));
		// With backurl index.html, back on the first page returns result 11 instead of opening a
		// page.
		back(fromHome); // on its first page
		assertEquals(11, shadowOf(fromHome).getResultCode());
		assertTrue(fromHome.isFinishing());
	}
}
