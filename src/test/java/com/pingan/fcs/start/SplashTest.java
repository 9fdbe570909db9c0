/*
 * Drives SplashActivity under Robolectric against a StubServer. It checks where the start leads
 * from the stored preferences, how a cached festival picture hands on after its timer or a tap,
 * and how the version answer shapes the update dialog. Each test starts from the preferences
 * returned by clean in setUp, then writes the keys the splash reads, isFirstIn and GUE_PWD, before
 * opening the screen. open, next and name are chained to start a screen and compare the class it
 * started against an expected one. Dialogs and toasts only appear once a server answer is handled,
 * so they are awaited with Waits.until.
 */
package com.pingan.fcs.start;

import static com.pingan.fcs.Screens.clean;
import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.next;
import static com.pingan.fcs.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pingan.fcs.FestivalPicActivity;
import com.pingan.fcs.GuideActivity;
import com.pingan.fcs.InputGestureActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.SplashActivity;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.CApplication;

import stubserver.StubServer;

/** The start: version check, festival picture and the route to the guide, the unlock screen or the login page. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The version answer without its last value: each test appends 'N'} or 'Y'}, which both gives
	 * isForceUpdate and closes the object. downloadUrl is percent-encoded here, while
	 * assertDownloadOpens expects the decoded address.
	 */
	private static final String VERSION = "{versionType:'android',versionId:'1.1.0',downloadUrl:'http%3A%2F%2F127.0.0.1%3A18765%2Ffcs%2Fdownload%2Ffcs.apk',versionDesc:['新增股权地图','修复已知问题'],isForceUpdate:";
	/**
	 * Replaced in setUp before every test, so flags written in one test never reach another.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = clean();
	}

	@Test
	public void startGoesToTheGuideFirst_thenToUnlockWhenAGestureIsSet_elseToLogin() throws Exception {
		// An empty festival list keeps the picture step out, so on a fresh store the first open
		// goes straight to the guide.
		StubServer.start().set("festival", "[]");
		assertEquals(GuideActivity.class.getName(), name(next(open(SplashActivity.class, new Intent()))));
		// With the guide passed and a gesture stored, the splash routes to the unlock screen with
		// fromSplash set to "1", the extra that UnlockTest needs before a right pattern opens
		// home.
		prefs.edit().putBoolean("isFirstIn", false).putString("GUE_PWD", "0125").commit();
		Intent unlock = next(open(SplashActivity.class, new Intent()));
		assertEquals(InputGestureActivity.class.getName(), name(unlock));
		assertEquals("1", unlock.getStringExtra("fromSplash"));
		// Removing only the gesture leaves isFirstIn false, so the remaining route is the login
		// page in LoadHtmlActivity.
		prefs.edit().remove("GUE_PWD").commit();
		assertEquals(LoadHtmlActivity.class.getName(), name(next(open(SplashActivity.class, new Intent()))));
	}

	@Test
	public void todaysFestivalPictureIsShownOnceCached_thenGoesOnAfter3sOrATap() throws Exception {
		prefs.edit().putBoolean("isFirstIn", false).commit();
		Intent shown = next(open(SplashActivity.class, new Intent()));
		if (!name(shown).equals(FestivalPicActivity.class.getName())) { // still downloading: the next start shows it
			shown = next(open(SplashActivity.class, new Intent()));
		}
		assertEquals(FestivalPicActivity.class.getName(), name(shown));
		// The same intent is reused for every FestivalPicActivity below, so each copy shows the
		// same cached picture.
		FestivalPicActivity pic = open(FestivalPicActivity.class, shown);
		// The image view must hold a decoded bitmap, not an empty or resource drawable.
		assertTrue(((ImageView) pic.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
		// The hand-on timer is 3 s: at 2.9 s nothing has started, and the next 0.1 s reaches
		// exactly 3 s, when the login page opens because no gesture is stored yet.
		ShadowLooper.idleMainLooper(2900, MILLISECONDS);
		assertNull(shadowOf(pic).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertEquals(LoadHtmlActivity.class.getName(), name(shadowOf(pic).getNextStartedActivity()));

		// Storing a gesture before the next copy opens switches its target to the unlock screen.
		prefs.edit().putString("GUE_PWD", "0125").commit();
		FestivalPicActivity tapped = open(FestivalPicActivity.class, shown);
		// A tap goes on at once; idling the looper runs the work the click posts.
		tapped.findViewById(R.id.imageView).performClick();
		ShadowLooper.idleMainLooper();
		Intent unlock = shadowOf(tapped).getNextStartedActivity();
		assertEquals(InputGestureActivity.class.getName(), name(unlock));
		assertEquals("1", unlock.getStringExtra("fromSplash"));
		// Idling past 3 s after the tap shows the timer was dropped, so the next screen is not
		// started a second time.
		ShadowLooper.idleMainLooper(3, SECONDS);
		assertNull(shadowOf(tapped).getNextStartedActivity());

		// back before the 3 s are up closes the start for good
		ActivityController<FestivalPicActivity> left = Robolectric.buildActivity(FestivalPicActivity.class, shown).setup();
		left.get().finish(); // as back does
		// Running the lifecycle through to destroy is what must drop the pending 3 s hand-on; the
		// idle below would catch it if it still fired.
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, SECONDS);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void newerVersionAsksToUpdate_updateOpensTheDownload_laterGoesOn() throws Exception {
		// 'N' makes the update optional, and the festival list is emptied so the guide is the only
		// route once the dialog is dismissed.
		StubServer.start().set("version", VERSION + "'N'}");
		StubServer.start().set("festival", "[]");
		SplashActivity splash = open(SplashActivity.class, new Intent());
		AlertDialog dialog = dialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		// Each versionDesc entry is numbered from 1 and ends with a newline.
		assertEquals("1.新增股权地图\n2.修复已知问题\n", shadowOf(dialog).getMessage());
		// Update is pressed before later because it must leave the dialog up, so later can still
		// be pressed on the same dialog.
		assertDownloadOpens(splash, dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// Later lets the start carry on, which on a fresh store means the guide.
		assertEquals(GuideActivity.class.getName(), name(next(splash)));
	}

	@Test
	public void forcedUpdateHasNoLater_andStays() throws Exception {
		StubServer.start().set("version", VERSION + "'Y'}");
		SplashActivity splash = open(SplashActivity.class, new Intent());
		AlertDialog dialog = dialog();
		// The later button is hidden with GONE rather than removed, so getButton still returns it.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertDownloadOpens(splash, dialog);
		// Five seconds of idling with the dialog still up shows no route is taken behind it, even
		// after update has opened the download.
		ShadowLooper.idleMainLooper(5, SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aFailedRequestToastsWithoutCrashing() throws Exception {
		// Pointing the service base at a path the stub does not serve makes the splash's requests
		// through it fail with 404. That must end in the network toast rather than an exception.
		CApplication.getInstance().setWANLITONG("127.0.0.1:" + StubServer.start().port + "/gone/"); // answers 404
		SplashActivity splash = open(SplashActivity.class, new Intent());
		Waits.until(() -> "网络不太给力，请返回重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed request neither crashes nor finishes the splash.
		assertFalse(splash.isFinishing());
	}

	/**
	 * Polls until some alert dialog has been shown, since it only appears once the version answer
	 * is handled, then returns the latest one.
	 */
	private static AlertDialog dialog() throws Exception {
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 立即更新 opens the decoded download address and leaves the dialog up. */
	private static void assertDownloadOpens(SplashActivity splash, AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The address in VERSION is percent-encoded; the intent must carry it decoded, with plain
		// colons and slashes.
		assertEquals("http://127.0.0.1:18765/fcs/download/fcs.apk", view.getDataString());
		assertTrue(dialog.isShowing());
	}
}
