/*
 * Tests InputGestureActivity, the gesture unlock screen, for the routes it takes depending on its
 * fromSplash and fromBackground extras. setUp stores the gesture "0125" and a user name before
 * each test, and StartScreens.draw plays patterns onto the pad. A right pattern opened from the
 * splash starts IndexActivity, while one opened only from the background just finishes. The
 * forgotten-gesture and other-account links both wipe GUE_PWD and open the login page, and the
 * screen also redraws on screen-on and guards the back key.
 */
package com.pingan.fcs.start;

import static com.pingan.fcs.Screens.clean;
import static com.pingan.fcs.Screens.name;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.start.StartScreens.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.fcs.IndexActivity;
import com.pingan.fcs.InputGestureActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;

/** The unlock screen, from the start or on coming back from the background. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
	/**
	 * Cleaned and refilled in setUp; tests read GUE_PWD back from it to see whether a link cleared
	 * the gesture.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = clean();
		// The stored name is what the info line shows until a pattern is drawn.
		prefs.edit().putString("GUE_PWD", "0125").putString("username", "张三").commit();
	}

	@Test
	public void showsTheUser_wrongPatternIsRed_rightOneFromTheStartOpensHome() {
		InputGestureActivity lock = open(InputGestureActivity.class, new Intent().putExtra("fromBackground", "1").putExtra("fromSplash", "1"));
		TextView info = (TextView) lock.findViewById(R.id.show_set_info);
		assertEquals("张三", info.getText().toString());
		ImageView avatar = (ImageView) lock.findViewById(R.id.touxiang_iv);
		// The avatar must come from somewhere other than the defaultico resource.
		assertNotEquals(R.drawable.defaultico, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// 0124 differs from the stored 0125 only in its last point, so the whole pattern is
		// compared, not just its start.
		draw(lock, "0124");
		assertEquals("手势密码错误，请重新绘制", info.getText().toString());
		assertEquals(Color.RED, info.getCurrentTextColor());
		// A wrong pattern keeps the screen open for another try.
		assertFalse(lock.isFinishing());
		draw(lock, "0125");
		// fromSplash "1" is what sends the right pattern on to the home screen.
		assertEquals(IndexActivity.class.getName(), name(shadowOf(lock).getNextStartedActivity()));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void rightPatternFromTheBackgroundUncoversTheScreenUnderneath() {
		InputGestureActivity lock = open(InputGestureActivity.class, new Intent().putExtra("fromBackground", "1"));
		draw(lock, "0125");
		// Without fromSplash nothing is started: finishing alone uncovers the screen beneath.
		assertNull(shadowOf(lock).getNextStartedActivity());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void forgottenGestureAfterConfirming_andOtherAccount_clearItAndOpenLogin() {
		InputGestureActivity lock = open(InputGestureActivity.class, new Intent().putExtra("fromBackground", "1"));
		lock.findViewById(R.id.forget_pwd_tv).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("忘记手势密码，需重新登录", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
		ShadowLooper.idleMainLooper();
		// Cancelling keeps the stored gesture and starts nothing.
		assertEquals("0125", prefs.getString("GUE_PWD", ""));
		assertNull(shadowOf(lock).getNextStartedActivity());
		lock.findViewById(R.id.forget_pwd_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 重新登录
		ShadowLooper.idleMainLooper();
		// Read with "" as default, so this passes whether the key was emptied or removed.
		assertEquals("", prefs.getString("GUE_PWD", ""));
		assertEquals(LoadHtmlActivity.class.getName(), name(shadowOf(lock).getNextStartedActivity()));

		// The gesture is stored again so the other-account link can be seen clearing it on its
		// own.
		prefs.edit().putString("GUE_PWD", "0125").commit();
		lock.findViewById(R.id.other_login_tv).performClick();
		assertEquals("", prefs.getString("GUE_PWD", ""));
		assertEquals(LoadHtmlActivity.class.getName(), name(shadowOf(lock).getNextStartedActivity()));
	}

	@Test
	public void screenOnRedrawsThePad_andTheFirstBackOnlyWarns() {
		InputGestureActivity lock = open(InputGestureActivity.class, new Intent().putExtra("fromBackground", "1"));
		View pad = ((ViewGroup) lock.findViewById(R.id.nine_con)).getChildAt(0);
		// Idle first so invalidations from the first layout are done before the flag is cleared;
		// otherwise wasInvalidated would be true without the broadcast.
		ShadowLooper.idleMainLooper();
		shadowOf(pad).clearWasInvalidated();
		// The screen-on broadcast goes to the app's registered receivers, and the screen must
		// invalidate the pad in answer.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(pad).wasInvalidated());

		// onKeyDown returns true, so back is consumed and the default finish never runs.
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing()); // a second back within 2 s ends the process (System.exit), which a test cannot take
	}
}
