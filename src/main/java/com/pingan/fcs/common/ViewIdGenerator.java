/*
 * Returns a fresh view id: from View.generateViewId on API 17 and above, otherwise from an atomic
 * counter kept between 1 and 0x00FFFFFF.
 */
package com.pingan.fcs.common;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static int generateViewId() {
		if (Build.VERSION.SDK_INT < 17) {
			for (;;) {
				final int result = sNextGeneratedId.get();
				// Keep generated ids within 0x00FFFFFF.
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				// Retries when another thread moved the counter first; for example, 0x00FFFFFF is
				// returned and the counter resets to 1.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		} else {
			return View.generateViewId();
		}

	}
}
