/*
 * Sets a gesture the way a web page asks for one: setUp opens the page, calls its native bridge
 * with the callback name gestureSet, and opens the gesture screen with the intent the page started
 * for a result. Tests draw patterns with StartScreens.draw, using digit strings for pad cells 0 to
 * 8, and check the prompt text and colour. The screen's result is then handed back to the page by
 * hand, and the page's last loaded url shows whether the callback ran.
 */
package com.pingan.fcs.start;

import static com.pingan.fcs.Screens.clean;
import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.nativeOf;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.start.StartScreens.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.fcs.GesturePasswordActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;

/** Setting a gesture from a page: drawn twice on the pad, stored, and the page called back when the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingTest {
	private SharedPreferences prefs;
	private LoadHtmlActivity page;
	private IntentForResult started;
	private GesturePasswordActivity setting;

	@Before
	public void setUp() {
		prefs = clean();
		page = open(LoadHtmlActivity.class, new Intent());
		nativeOf(page).setGesture("gestureSet");
		// Started for a result, so the test can route the screen's result back to the page.
		started = shadowOf(page).getNextStartedActivityForResult();
		setting = open(GesturePasswordActivity.class, started.intent);
	}

	@Test
	public void patternDrawnTwiceIsStored_andThePageIsCalledBack() {
		draw(setting, "0125");
		assertMessage("请再次绘制解锁图案", Color.WHITE);
		GridView preview = (GridView) setting.findViewById(R.id.review_gv);
		for (int cell = 0; cell < 9; cell++) {
			ImageView dot = (ImageView) preview.getAdapter().getView(cell, null, preview).findViewById(R.id.gesture_iv);
			// '0' + cell is the digit's char code, so indexOf looks for that digit in "0125"; cell
			// 5 finds '5' and expects a point, while cell 3 expects a blank.
			assertEquals("cell " + cell, "0125".indexOf('0' + cell) >= 0 ? R.drawable.password_point : R.drawable.password_blank,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
		assertFalse(setting.isFinishing());
		draw(setting, "0125");
		assertTrue(setting.isFinishing());
		// The same pattern is stored both as the current gesture and as the last one.
		assertEquals("0125", prefs.getString("GUE_PWD", ""));
		assertEquals("0125", prefs.getString("LAST_PWD", ""));
		// Results are not delivered between the separately built activities, so the test hands
		// this one over itself.
		shadowOf(page).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		// The page calls back into its script with the callback name it passed.
		assertEquals("javascript:adapter.callback('gestureSet')", lastUrl(page));
	}

	@Test
	public void tooFewPointsOrAMismatchShowRed_andStoreNothing() {
		// Three points are rejected as too few.
		draw(setting, "012");
		assertMessage("至少连接4个点，请重新绘制", Color.RED);
		draw(setting, "0125");
		draw(setting, "0124");
		assertMessage("与上次绘制不一致，请重新绘制", Color.RED);
		draw(setting, "0124"); // starts over: this is a first drawing again
		assertMessage("请再次绘制解锁图案", Color.WHITE);
		// After a rejection and a new first drawing, nothing has been stored yet.
		assertEquals("", prefs.getString("GUE_PWD", ""));
		assertFalse(setting.isFinishing());

		setting.findViewById(R.id.title_Left).performClick(); // leaving unset calls the page back with nothing
		shadowOf(page).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		// The page loaded no javascript callback.
		assertFalse(lastUrl(page).startsWith("javascript:"));
	}

	private void assertMessage(String text, int color) {
		TextView info = (TextView) setting.findViewById(R.id.show_set_info);
		assertEquals(text, info.getText().toString());
		assertEquals(color, info.getCurrentTextColor());
	}
}
