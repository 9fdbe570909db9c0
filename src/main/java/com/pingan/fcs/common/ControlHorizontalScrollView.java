/*
 * Both touch paths are gated on run. With run false, the scroll view never takes a touch from its
 * children and reports touches as unhandled, so taps still reach the children; scrolling from code
 * is unaffected.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose scrolling by touch can be switched off: while run is false it
 * ignores drags (the structure trees freeze a row while its child row is open).
 */
public class ControlHorizontalScrollView extends HorizontalScrollView {

	public boolean run = true;

	public ControlHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuiting skips super entirely, so no drag tracking happens while run is false.
		return run && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return run && super.onTouchEvent(ev);
	}
}
