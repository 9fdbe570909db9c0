/*
 * Checks what a screen starts when it resumes after the app was in the background. awayAndBack
 * fakes a trip away: it reports the process as cached to the shadow activity manager, pauses and
 * stops the screen, moves CApplication's last date back by the given minutes, reports the process
 * as foreground again, drains intents started earlier, and restarts the screen. The only intent
 * left is then the one the return itself caused, which the tests compare against LoadHtmlActivity,
 * InputGestureActivity or nothing, depending on GUE_PWD and the camera-or-phone flag. polls finds
 * BaseActivity's poll threads by their stack frames.
 */
package com.pingan.fcs.start;

import static com.pingan.fcs.Screens.clean;
import static com.pingan.fcs.Screens.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pingan.fcs.IndexActivity;
import com.pingan.fcs.InputGestureActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.Waits;
import com.pingan.fcs.WeatherDetailActivity;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.guquan.GuquanMainActivity;

/** Coming back from the background: the login page after 30 minutes, the unlock screen sooner, neither after the camera or a call. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(LoadHtmlActivity.class, IndexActivity.class,
			GuquanMainActivity.class, WeatherDetailActivity.class);
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Each test starts from emptied preferences, so GUE_PWD is present only where a test
		// stores it.
		prefs = clean();
	}

	@Test
	public void afterMoreThan30MinutesAwayTheLoginPageOpens() {
		// A gesture is stored, so the test shows that the login page takes precedence over
		// unlocking once 31 minutes exceed the 30-minute limit.
		prefs.edit().putString("GUE_PWD", "0125").commit();
		for (Class<? extends Activity> cls : SCREENS) {
			Activity screen = awayAndBack(Robolectric.buildActivity(cls).setup(), 31);
			// The screen's class name is the message, so a failure names the screen.
			assertEquals(cls.getName(), LoadHtmlActivity.class.getName(), name(shadowOf(screen).getNextStartedActivity()));
			assertTrue(cls.getName(), screen.isFinishing());
		}
	}

	@Test
	public void soonerTheUnlockScreenOpensWhenAGestureIsSet() {
		for (Class<? extends Activity> cls : SCREENS) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
			// With no gesture stored, 29 minutes away starts nothing.
			prefs.edit().remove("GUE_PWD").commit();
			assertNull(cls.getName(), shadowOf(awayAndBack(screen, 29)).getNextStartedActivity());
			prefs.edit().putString("GUE_PWD", "0125").commit();
			// The same controller goes away again, now with a gesture: the unlock screen opens
			// with fromBackground "1", and the screen underneath stays.
			Intent unlock = shadowOf(awayAndBack(screen, 29)).getNextStartedActivity();
			assertEquals(cls.getName(), InputGestureActivity.class.getName(), name(unlock));
			assertEquals("1", unlock.getStringExtra("fromBackground"));
			assertFalse(screen.get().isFinishing());
		}
	}

	@Test
	public void notRightAfterTheCameraOrAPhoneCall() {
		prefs.edit().putString("GUE_PWD", "0125").commit();
		for (Class<? extends Activity> cls : SCREENS.subList(0, 3)) { // the screens that open the camera or call
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
			// Set as it would be when a screen opens the camera or places a call.
			CApplication.getInstance().setFromCameraOrPhone(true);
			// The first return starts nothing and clears the flag, so a second one-minute absence
			// unlocks as usual.
			assertNull(cls.getName(), shadowOf(awayAndBack(screen, 1)).getNextStartedActivity());
			assertFalse(CApplication.getInstance().isFromCameraOrPhone());
			assertEquals(cls.getName(), InputGestureActivity.class.getName(), name(shadowOf(awayAndBack(screen, 1)).getNextStartedActivity()));
		}
	}

	@Test
	public void aScreenLeftAndBackWithinItsPollKeepsOnePoll() throws Exception {
		// Threads already running, so that polls counts only threads this test started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<LoadHtmlActivity> screen = Robolectric.buildActivity(LoadHtmlActivity.class).setup();
		// A pause and resume well within the poll's 5 s interval.
		screen.pause().resume();
		// the poll the pause stopped ends after its 5 s sleep, though the screen is back
		Waits.until(() -> polls(before).size() == 1);
		// Pausing stops the remaining poll so it does not outlive the test.
		screen.pause();
	}

	/** The threads started since before that run BaseActivity's 5 s poll. */
	private static Set<Thread> polls(Set<Thread> before) {
		// A thread counts as a poll if it is new and one of its frames is a run method of a nested
		// class of BaseActivity, whose names start with BaseActivity$.
		return Thread.getAllStackTraces().entrySet().stream().filter(t -> !before.contains(t.getKey()) && Arrays.stream(t.getValue())
				.anyMatch(f -> f.getClassName().startsWith(BaseActivity.class.getName() + "$") && f.getMethodName().equals("run")))
				.map(t -> t.getKey()).collect(Collectors.toSet());
	}

	/** Another app comes to the front for the given minutes, then this screen again. */
	private static Activity awayAndBack(ActivityController<? extends Activity> screen, int minutes) {
		foreground(false);
		screen.pause().stop();
		// The absence is backdated instead of slept; the long constant keeps minutes times 60000
		// from overflowing an int.
		CApplication.getInstance().setLastDate(new Date(System.currentTimeMillis() - minutes * 60000L));
		foreground(true);
		// getNextStartedActivity removes each intent it returns, so this loop empties the queue.
		while (shadowOf(screen.get()).getNextStartedActivity() != null) {
			// what the screen started before going away is not its answer
		}
		screen.restart().resume();
		// Runs what the resume posted, so whatever it started is recorded before the caller reads
		// it.
		ShadowLooper.idleMainLooper();
		return screen.get();
	}

	private static void foreground(boolean front) {
		// A single process named after the app's package, with pid 1 and no package list.
		RunningAppProcessInfo app = new RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		app.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		// Whether the app counts as foreground depends only on this importance.
		shadowOf(CApplication.activityManager).setProcesses(Collections.singletonList(app));
	}
}
