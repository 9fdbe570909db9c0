/*
 * Provides empty default callbacks, so a listener subclass overrides only the events it reacts to,
 * and callers can invoke any of them without checking.
 */
package com.pingan.fcs.view.swipelistview;

/**
 * The events of a SwipeListView. Each does nothing here; a listener overrides the ones it needs.
 */
public class BaseSwipeListViewListener {

	/** The row at position is open (its back view shows). */
	public void onOpened(int position, boolean toRight) {
	}

	/**
	 * Counterpart of onOpened: the row at position is closed again, and its front view covers the
	 * back.
	 */
	public void onClosed(int position, boolean fromRight) {
	}

	/** The adapter's data changed. */
	public void onListChanged() {
	}

	/** The row's front view is dragged to x. */
	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	/** Rows dismissed by a swipe; this list reveals rows only, so it never dismisses any. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
