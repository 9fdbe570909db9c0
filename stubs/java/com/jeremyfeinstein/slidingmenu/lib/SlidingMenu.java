// Stand-in for the SlidingMenu library's SlidingMenu (not served): a FrameLayout holding the left menu
// (setMenu), the right menu (setSecondaryMenu) and the content above them. Showing a menu makes it visible
// and moves the content aside by the menus' width; a tap on the moved content, or showContent(), brings the
// content back. A horizontal swipe opens a menu (touch mode). No animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a menu by showing it and shifting the content aside by the menu width in one step, with no
 * sliding animation, unlike the SlidingMenu library, which scrolls the content across smoothly.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;
	private static final int SHOWING_CONTENT = 0, SHOWING_LEFT = 1, SHOWING_RIGHT = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout left, right, content;
	private final List<View> ignoredViews = new ArrayList<View>();
	private int mode = LEFT, touchMode = TOUCHMODE_MARGIN, showing = SHOWING_CONTENT, behindWidth;
	private int shadowWidth, shadowDrawable, secondaryShadowDrawable;
	private float fadeDegree, behindScrollScale;
	private OnOpenListener openListener, secondaryOpenListener;
	private OnCloseListener closeListener;
	private float downX;
	private boolean dragging, closing;

	public SlidingMenu(Context context) {
		super(context);
		left = new FrameLayout(context);
		right = new FrameLayout(context);
		content = new FrameLayout(context);
		addView(left, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(right, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBehindWidth(getResources().getDisplayMetrics().widthPixels);
		left.setVisibility(GONE);
		right.setVisibility(GONE);
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setMenu(View view) {
		left.removeAllViews();
		left.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setSecondaryMenu(int layoutRes) {
		right.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, right, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		left.getLayoutParams().width = width;
		right.getLayoutParams().width = width;
		requestLayout();
	}

	/** The menus leave this much of the content showing: their width is the screen's less the offset. */
	public void setBehindOffsetRes(int dimenRes) {
		setBehindWidth(getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(dimenRes));
	}

	/**
	 * The shadow width and drawables, the fade degree and the behind scroll scale are only stored
	 * in this stub and never drawn or applied. The library draws the shadow beside the content,
	 * fades the menu as it opens, and scrolls the menu at that scale.
	 */
	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
	}

	public void setShadowDrawable(int drawableRes) {
		shadowDrawable = drawableRes;
	}

	public void setSecondaryShadowDrawable(int drawableRes) {
		secondaryShadowDrawable = drawableRes;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	/** A swipe that starts on this view does not open a menu. */
	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		secondaryOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void showMenu() {
		if (mode != RIGHT) {
			show(SHOWING_LEFT);
		}
	}

	public void showSecondaryMenu() {
		if (mode != LEFT) {
			show(SHOWING_RIGHT);
		}
	}

	public void showContent() {
		show(SHOWING_CONTENT);
	}

	private void show(int which) {
		if (which == showing) {
			return;
		}
		showing = which;
		left.setVisibility(which == SHOWING_LEFT ? VISIBLE : GONE);
		right.setVisibility(which == SHOWING_RIGHT ? VISIBLE : GONE);
		content.setTranslationX(which == SHOWING_LEFT ? behindWidth : which == SHOWING_RIGHT ? -behindWidth : 0);
		if (which == SHOWING_CONTENT) {
			if (closeListener != null) {
				closeListener.onClose();
			}
		} else {
			OnOpenListener listener = which == SHOWING_LEFT ? openListener : secondaryOpenListener;
			if (listener != null) {
				listener.onOpen();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	/** A tap on the moved content closes the open menu; a swipe right or left opens the left or right menu. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			float contentLeft = content.getLeft() + content.getTranslationX();
			closing = showing != SHOWING_CONTENT && downX >= contentLeft && downX < contentLeft + content.getWidth();
			float margin = 24 * getResources().getDisplayMetrics().density;
			dragging = showing == SHOWING_CONTENT && !onIgnoredView(ev)
					&& (touchMode == TOUCHMODE_FULLSCREEN || downX < margin || downX > getWidth() - margin);
			return closing;
		case MotionEvent.ACTION_MOVE:
			if (dragging && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = false;
				if (ev.getX() > downX) {
					showMenu();
				} else {
					showSecondaryMenu();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (closing) {
				showContent();
			}
			closing = false;
			return false;
		default:
			return false;
		}
	}

	private boolean onIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View view : ignoredViews) {
			if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
