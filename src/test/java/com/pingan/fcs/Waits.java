package com.pingan.fcs;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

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
}
