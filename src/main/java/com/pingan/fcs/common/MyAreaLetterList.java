/*
 * Draws the keys as a column of equal cells and maps a touch's y position to one of them. The
 * protected constructor and label let a subclass supply its own keys and displayed text, while
 * touches still report the key. While touched, the background darkens and the chosen cell is drawn
 * highlighted; lifting or cancelling clears both. The listener hears a key only when the touched
 * cell changes, so sliding within one cell reports once.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index bar for the equity module's city list: 全国, 历史, 热门 and the letters that
 * start city spellings. Touching or sliding over an entry reports its key to the listener.
 */
public class MyAreaLetterList extends View {

	public interface OnTouchingAreaLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * The letters I, O, U and V are not in the list.
	 */
	private static final String[] AREA_KEYS = { "全国", "历史", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "J",
			"K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	private final String[] keys;
	private OnTouchingAreaLetterChangedListener listener;
	/**
	 * -1 means no cell is chosen and none is highlighted.
	 */
	private int chosen = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyAreaLetterList(Context context, AttributeSet attrs) {
		this(context, attrs, AREA_KEYS);
	}

	protected MyAreaLetterList(Context context, AttributeSet attrs, String[] keys) {
		super(context, attrs);
		this.keys = keys;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingAreaLetterChangedListener(OnTouchingAreaLetterChangedListener listener) {
		this.listener = listener;
	}

	/** The text shown for a key. */
	protected String label(String key) {
		return key;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: 25 keys in 500 px give 20 px cells.
		float cell = (float) getHeight() / keys.length;
		// Text is 70% of the cell height, but no more than width / 2.5, so two-character labels
		// fit the bar's width.
		paint.setTextSize(Math.min(cell * 0.7f, getWidth() / 2.5f));
		for (int i = 0; i < keys.length; i++) {
			paint.setColor(i == chosen ? Color.parseColor("#f4694c") : Color.parseColor("#7B7B7B"));
			// The baseline sits three quarters down the cell: cell 1 of 20 px draws at y = 35.
			canvas.drawText(label(keys[i]), getWidth() / 2f, cell * i + cell * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y = 250 of 500 with 25 keys gives 12, which is "K".
		int index = (int) (event.getY() / getHeight() * keys.length);
		// Clamped because a drag can go above or below the view.
		index = Math.max(0, Math.min(keys.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			if (index != chosen) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(keys[index]);
				}
				invalidate();
			}
			break;
		// Up, cancel and every other action end the selection.
		default:
			setBackgroundColor(Color.TRANSPARENT);
			chosen = -1;
			invalidate();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
