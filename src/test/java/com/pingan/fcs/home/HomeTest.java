/*
 * Tests IndexActivity, a bottom page and two slide-in menu pages, each a WebView. home() reaches
 * it the way the login page does, through toIndex on LoadHtmlActivity's NATIVE bridge, and every
 * test starts from preferences emptied by Screens.clean. Tests drive the screen by clicks, by the
 * bridge and by calling WebViewClient callbacks directly. They read back last loaded URLs, started
 * Intents, toasts and dialogs.
 */
package com.pingan.fcs.home;

import static com.pingan.fcs.Screens.clean;
import static com.pingan.fcs.Screens.click;
import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.pingan.fcs.IndexActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.JavaScriptInterface;
import com.pingan.fcs.guquan.WelcomeActivity;
import com.pingan.fcs.map.MapViewActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/** The home screen: its three pages, the menus, the shortcuts, the guide, the badge, back and the page time-out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Emptied before each test; tests write uid or GUE_PWD into it to stand for a stored user or
	 * gesture.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = clean();
	}

	/** The login page's toIndex("1") (after showStock("1") when asked) opens the home screen. */
	private IndexActivity home(boolean showStock) {
		LoadHtmlActivity login = open(LoadHtmlActivity.class, new Intent());
		// showStock("1") is what makes the module shortcut visible on the home screen (see
		// shortcutsOpenTheirScreensOrCallTheBottomPage).
		JavaScriptInterface js = nativeOf(login, R.id.load_html_wv);
		if (showStock) {
			js.showStock("1");
		}
		js.toIndex("1");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), name(next));
		IndexActivity home = open(IndexActivity.class, next);
		ShadowLooper.idleMainLooper();
		return home;
	}

	/**
	 * The page's bridge object is the one registered under the name NATIVE on the WebView.
	 */
	private static JavaScriptInterface nativeOf(android.app.Activity act, int webViewId) {
		return (JavaScriptInterface) shadowOf((WebView) act.findViewById(webViewId)).getJavascriptInterface("NATIVE");
	}

	private static String url(android.app.Activity act, int webViewId) {
		return shadowOf((WebView) act.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void homeHoldsThreePagesAndTitleButtonsOpenMenusThatInitThePages() {
		prefs.edit().putString("uid", "u1").commit();
		IndexActivity home = home(false);
		String host = CApplication.getInstance().getHOST_NAME();
		assertEquals(host + "index.html", url(home, R.id.bottom_wv));
		assertEquals(host + "nav.html", url(home, R.id.index_left_wv));
		assertEquals(host + "msg.html", url(home, R.id.index_right_wv));
		assertFalse(home.findViewById(R.id.left_menu).isShown());

		// Opening the left menu inits that page with javascript:APP.init(), and closing it again
		// inits the bottom page. The right menu works the same way.
		click(home, R.id.title_Left);
		assertTrue(home.findViewById(R.id.index_left_wv).isShown());
		assertEquals("javascript:APP.init()", url(home, R.id.index_left_wv));
		home.sm.showContent();
		assertFalse(home.findViewById(R.id.index_left_wv).isShown());
		assertEquals("javascript:APP.init()", url(home, R.id.bottom_wv));

		click(home, R.id.title_right);
		assertTrue(home.findViewById(R.id.index_right_wv).isShown());
		assertEquals("javascript:APP.init()", url(home, R.id.index_right_wv));
	}

	@Test
	public void menusInitThePagesOnlyWithAStoredUserOrGesture() {
		// With neither uid nor GUE_PWD stored, the menus open and close but every page keeps its
		// first URL. A stored gesture alone is enough for the next close to init the bottom page.
		IndexActivity home = home(false);
		click(home, R.id.title_Left);
		home.sm.showContent();
		click(home, R.id.title_right);
		assertTrue(url(home, R.id.index_left_wv).endsWith("nav.html"));
		assertTrue(url(home, R.id.bottom_wv).endsWith("index.html"));
		assertTrue(url(home, R.id.index_right_wv).endsWith("msg.html"));

		prefs.edit().putString("GUE_PWD", "1,2,3,6").commit();
		home.sm.showContent();
		assertEquals("javascript:APP.init()", url(home, R.id.bottom_wv));
	}

	@Test
	public void shortcutsOpenTheirScreensOrCallTheBottomPage() {
		IndexActivity plain = home(false);
		assertEquals(View.GONE, plain.findViewById(R.id.item_guquan).getVisibility());

		IndexActivity home = home(true);
		assertEquals(View.VISIBLE, home.findViewById(R.id.item_guquan).getVisibility());
		// The module shortcut opens WelcomeActivity and sets the in-module flag.
		click(home, R.id.item_guquan);
		assertEquals(WelcomeActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
		assertTrue(CApplication.getInstance().isInGuquan());

		String[] inittypes = { "air", "hotel" };
		int[] bookings = { R.id.item_air, R.id.item_hotel };
		// The booking shortcuts open LoadHtmlActivity with type mangguo and inittype air or hotel.
		for (int i = 0; i < bookings.length; i++) {
			click(home, bookings[i]);
			Intent booking = shadowOf(home).getNextStartedActivity();
			assertEquals(LoadHtmlActivity.class.getName(), name(booking));
			assertEquals("mangguo", booking.getStringExtra("type"));
			assertEquals(inittypes[i], booking.getStringExtra("inittype"));
		}

		// These three do not start a screen; each runs its JavaScript call in the bottom page.
		int[] calls = { R.id.item_inventory, R.id.item_check, R.id.item_account };
		String[] js = { "APP.travelOrders()", "APP.travelQuery()", "APP.myOrder()" };
		for (int i = 0; i < calls.length; i++) {
			click(home, calls[i]);
			assertEquals("javascript:" + js[i], url(home, R.id.bottom_wv));
		}

		click(home, R.id.item_map);
		assertEquals(MapViewActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void guideStepsThroughTwoPicturesOnlyOnce() {
		// Two taps step through the two guide pictures. A later home screen no longer shows the
		// guide.
		IndexActivity home = home(false);
		TextView guide = (TextView) home.findViewById(R.id.tv_huadong_xuanze);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(R.drawable.guide_huadong, shadowOf(guide.getBackground()).getCreatedFromResId());
		guide.performClick();
		assertEquals(R.drawable.guide_xuanze, shadowOf(guide.getBackground()).getCreatedFromResId());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		assertEquals(View.GONE, home(false).findViewById(R.id.tv_huadong_xuanze).getVisibility());
	}

	@Test
	public void badgeFollowsThePagesMessageCount() {
		IndexActivity home = home(false);
		TextView badge = (TextView) home.findViewById(R.id.msg_num_tv);
		// Either page can set the count. 0 or an empty value hides the badge, and any other value
		// is shown as given.
		nativeOf(home, R.id.bottom_wv).setMsgNum("5");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("5", badge.getText().toString());
		nativeOf(home, R.id.index_right_wv).setMsgNum("0");
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, badge.getVisibility());
		nativeOf(home, R.id.index_right_wv).setMsgNum("2");
		ShadowLooper.idleMainLooper();
		assertEquals("2", badge.getText().toString());
		nativeOf(home, R.id.bottom_wv).setMsgNum("");
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void firstBackOnlyToasts() {
		IndexActivity home = home(false);
		// The first back only toasts and keeps the screen open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void slowPageOffersRefreshAndAFinishedPageDoesNot() throws Exception {
		IndexActivity home = home(false);
		int[] frames = { R.id.content_frame, R.id.menu_frame, R.id.menu_frame_two };
		int[] pages = { R.id.bottom_wv, R.id.index_left_wv, R.id.index_right_wv };
		// Each fragment's private timeout is cut to 50 ms. Starting twice and then finishing must
		// cancel every pending time-out, so no dialog appears after 200 ms.
		for (int i = 0; i < pages.length; i++) {
			Fragment fragment = home.getSupportFragmentManager().findFragmentById(frames[i]);
			Field timeout = fragment.getClass().getDeclaredField("timeout");
			timeout.setAccessible(true);
			timeout.setLong(fragment, 50); // the page's 20 s, shortened
			WebView page = (WebView) home.findViewById(pages[i]);
			String url = url(home, pages[i]);
			shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
			shadowOf(page).getWebViewClient().onPageStarted(page, url, null); // a redirect starts it again
			shadowOf(page).getWebViewClient().onPageFinished(page, url);
		}
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A start with no finish brings up the time-out dialog, and its positive button reloads
		// the page exactly once.
		WebView page = (WebView) home.findViewById(R.id.bottom_wv);
		String url = url(home, R.id.bottom_wv);
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("连接超时", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("刷新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void homePageAndMenusOpenOtherHostsOutside() {
		IndexActivity home = home(false);
		String same = CApplication.getInstance().getHOST_NAME() + "msg-detail.html";
		// A URL under the app's host loads inside the page and starts nothing. Any other host goes
		// to an ACTION_VIEW Intent while the page keeps its URL.
		for (int id : new int[] { R.id.bottom_wv, R.id.index_left_wv, R.id.index_right_wv }) {
			WebView page = (WebView) home.findViewById(id);
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, same));
			assertEquals(same, url(home, id));
			assertNull(shadowOf(home).getNextStartedActivity());

			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/news"));
			Intent outside = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals("http://www.example.com/news", outside.getDataString());
			assertEquals(same, url(home, id));
		}
	}
}
