package com.pingan.fcs;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.os.Looper;

/** Lets the main looper and the stub server's replies run until a condition holds (bounded). */
public final class Waits {
	private Waits() {
	}

	/** Idles the main looper (running due and delayed messages, 100 ms of app time a step) until the condition holds; fails after 10 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}

	/**
	 * Holds the background part of each AsyncTask that the main thread starts, to be run when the test says. One started
	 * on another thread runs at once on a thread of its own: a poll of a screen an earlier test left open answers there.
	 */
	public static List<Runnable> holdBackgroundTasks() {
		List<Runnable> held = new CopyOnWriteArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				held.add(task);
			} else {
				new Thread(task).start();
			}
		});
		return held;
	}
}
