/*
 * Opens the server switcher with emptied preferences, an empty festival list and WANLITONG aimed
 * at a path the stub server does not serve. Tests type a page host and an API address and check
 * where CApplication now points and what the restarted start shows. Tapping the label six times
 * opens the map.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.pingan.fcs.GuideActivity;
import com.pingan.fcs.LoadUrlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.SplashActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.map.MapViewActivity;

import stubserver.StubServer;

/** LoadUrlActivity, the server switcher: the typed addresses become the app's server, and its label hides the map. */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchTest {
	/**
	 * Built from the port of the running stub server, so the typed addresses reach it.
	 */
	private final String stub = "127.0.0.1:" + StubServer.start().port + "/fcs/";
	private LoadUrlActivity switcher;

	@Before
	public void setUp() {
		clean();
		StubServer.start().set("festival", "[]");
		CApplication.getInstance().setWANLITONG(stub + "gone/"); // a server that knows none of the app's requests
		switcher = open(LoadUrlActivity.class, new Intent());
	}

	@Test
	public void typedAddressesBecomeTheServer_andTheStartTalksToIt() throws Exception {
		EditText page = (EditText) switcher.findViewById(R.id.load_et), api = (EditText) switcher.findViewById(R.id.wanlitong_et);
		// An empty host is refused with a toast, and the switcher stays open.
		page.setText("");
		switcher.findViewById(R.id.load_btn).performClick();
		assertEquals("请输入host", ShadowToast.getTextOfLatestToast());
		assertFalse(switcher.isFinishing());

		page.setText(stub + "fCloud/");
		api.setText(stub);
		switcher.findViewById(R.id.load_btn).performClick();
		assertEquals("http://" + stub + "fCloud/", CApplication.getInstance().getHOST_NAME());
		assertEquals(stub, CApplication.getInstance().getWANLITONG());
		assertTrue(switcher.isFinishing());
		Intent restart = shadowOf(switcher).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), name(restart));
		// With preferences emptied the start reaches the guide, which it can only do through the
		// new server, since the old one answers nothing.
		assertEquals(GuideActivity.class.getName(), name(next(open(SplashActivity.class, restart))));
	}

	@Test
	public void theSixthTapOnTheLabelOpensTheMap() {
		for (int tap = 1; tap <= 5; tap++) {
			switcher.findViewById(R.id.jituan_zong_tv).performClick();
		}
		// Runs posted work, so a delayed start after five taps would be caught.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(switcher).getNextStartedActivity());
		switcher.findViewById(R.id.jituan_zong_tv).performClick();
		// The sixth tap starts the map.
		assertEquals(MapViewActivity.class.getName(), name(shadowOf(switcher).getNextStartedActivity()));
	}
}
