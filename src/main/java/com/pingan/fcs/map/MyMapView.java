/*
 * Tells a tap from a drag on the map, and on a tap that no marker took, swaps the place bar for
 * the default bar. The bars, pop and isFromAround are static, so whatever sets them before touches
 * arrive shares them with every instance.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.pingan.fcs.common.Utils;

/**
 * The map of MapViewActivity. A marker tap shows the tapped place's bar (bottom2, see
 * MapViewActivity.MyOverlay.onTap); a tap on the map that hits no marker puts the default bar
 * (bottom1) back, unless the map shows places passed in from a nearby list.
 */
public class MyMapView extends MapView {

	public static View bottom1, bottom2;
	/**
	 * The overlay whose marker took the current tap (set by its onTap); null when none did.
	 */
	public static ItemizedOverlay<?> pop;
	public static boolean isFromAround = false;

	private float downX, downY;

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			// Cleared before the map sees the touch. A marker's onTap during this gesture can then
			// set it again, and the ACTION_UP check sees only this gesture's taps.
			pop = null;
		}
		boolean handled = super.onTouchEvent(event);
		// A tap moves no farther than the touch slop. If the slop were 16 px, a lift 3 px right
		// and 4 px down of the press moves 5 px and swaps the bars, while a 30 px drag only pans.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && pop == null && !isFromAround
				&& bottom2 != null && bottom2.getVisibility() == View.VISIBLE
				&& Math.hypot(event.getX() - downX, event.getY() - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			Utils.hideBottomBar(bottom2);
			Utils.showBottomBar(bottom1);
		}
		return handled;
	}
}
