/*
 * Supplies this fixed key order to the base index view and overrides only how a key is drawn. The
 * narrower listener interface adds no methods, so a listener set here is the same object the base
 * class calls.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The city list's index bar: "热" (the popular cities, reported as ".") and A to Z.
 */
public class MyLetterListView extends MyAreaLetterList {

	public interface OnTouchingLetterChangedListener extends OnTouchingAreaLetterChangedListener {
	}

	/**
	 * Keys in the order given to the base class; the "." entry must match the key tested in
	 * label().
	 */
	private static final String[] KEYS = { ".", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs, KEYS);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		setOnTouchingAreaLetterChangedListener(listener);
	}

	@Override
	protected String label(String key) {
		return ".".equals(key) ? "热" : key;
	}
}
