/*
 * Holds the drawing helper the start tests share: draw turns a string of digits into one touch
 * stroke across a three by three grid and lets the main looper settle afterwards.
 */
package com.pingan.fcs.start;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pingan.fcs.R;

/** What the start tests share: a pattern drawn on the gesture pad. */
final class StartScreens {
	private StartScreens() {
	}

	/** Draws a pattern ("0125": points row by row) on the screen's gesture pad with one finger, then lifts it. */
	static void draw(Activity act, String pattern) {
		// The pad is the first child of nine_con and must already be laid out; a zero size would
		// make cell 0 and put every point at 0,0.
		View pad = ((ViewGroup) act.findViewById(R.id.nine_con)).getChildAt(0);
		// Cells are square, sized from the pad's shorter side, and the grid is centred: on a 300
		// by 360 pad each cell is 100 and the grid starts 30 down.
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f, x = 0, y = 0;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			// Digit p lies in column p % 3 and row p / 3 and is touched at its cell's centre; for
			// "0125", 5 is column 2, row 1.
			int p = pattern.charAt(i) - '0';
			x = (pad.getWidth() - cell * 3) / 2 + cell * (p % 3 + 0.5f);
			y = (pad.getHeight() - cell * 3) / 2 + cell * (p / 3 + 0.5f);
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The lift reuses the last point so the stroke ends on the final cell; the idle then runs
		// whatever the pad posts on completion.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
