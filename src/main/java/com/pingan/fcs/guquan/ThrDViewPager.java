/*
 * Adds a cube-turn effect to page scrolling. On every scroll step it finds the two pages in view
 * through the objects map and the adapter, and rotates them about their shared edge. It then lets
 * ViewPager do its own scroll handling. Pages turn only when CubeOut is set and the adapter has
 * registered their objects.
 */
package com.pingan.fcs.guquan;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager whose pages turn like the outside of a cube (CubeOut) while they scroll. The adapter
 * registers each page's object with setObjectForPosition so that the two pages in view can be
 * found.
 */
public class ThrDViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, CubeOut
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	/**
	 * Maps each page position to the adapter's object for it; entries are only added or replaced,
	 * never removed.
	 */
	private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

	public ThrDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// position is the left page and offset runs from 0 to 1. At offset 0.25 the left page
		// turns to -22.5° and the right page to 67.5°, so they stay 90° apart like cube faces.
		if (effect == TransitionEffect.CubeOut) {
			// The left page turns about its right edge, the right page about its left edge.
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				turn(left, left.getMeasuredWidth(), -90f * offset);
			}
			// Keeps one view from being rotated twice when both positions map to the same child.
			if (right != null && right != left) {
				turn(right, 0, 90f * (1 - offset));
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void turn(View page, float pivotX, float degrees) {
		page.setPivotX(pivotX);
		page.setPivotY(page.getMeasuredHeight() * 0.5f);
		page.setRotationY(degrees);
	}

	private View findViewFromObject(int position) {
		Object object = objects.get(position);
		if (object == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, object)) {
				return child;
			}
		}
		return null;
	}
}
