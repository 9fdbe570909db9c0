/*
 * Turns touch events into a string of point digits, draws it, and on finger-up hands it to
 * finishPattern, which stores or checks it in the "config" preferences and reports the outcome
 * through tell(). The pattern builder is the only state shared between onTouchEvent and onDraw.
 * Every event ends with invalidate(), so the drawing always shows the current builder. In setting
 * mode FIRST_PWD holds the first draw between two gestures and is cleared on both success and
 * mismatch. The host context must be an Activity, because finishPattern casts it.
 */
package com.pingan.fcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pingan.fcs.GesturePasswordActivity;
import com.pingan.fcs.IndexActivity;

/**
 * The 3x3 gesture pad. Points are numbered 0..8 row by row; the pad is the largest square that
 * fits the view, centred, and point n sits at the centre of cell (row n / 3, column n % 3). A
 * finger that goes down and moves over points joins them in order; lifting it ends the pattern
 * (its digits, e.g. "0482"), which the pad handles itself in prefs "config":
 * - in GesturePasswordActivity (setting): a pattern of at least 4 points is kept as FIRST_PWD and
 *   LAST_PWD, then must be drawn again; a match stores GUE_PWD, names the page's callback (the
 *   screen's extra "type") in gCallback for LoadHtmlActivity, and closes the screen.
 * - elsewhere (InputGestureActivity, unlocking): a pattern equal to GUE_PWD lets the user in: to
 *   the home screen when opened from the start (extra fromSplash "1"), else back to the screen
 *   underneath.
 * Every result goes to the listener as a message, isWrongMsg marking the errors.
 */
public class NinePointLineView extends View {

	public interface GetGestureListener {
		void onGetGestureMsg(String msg, boolean isWrongMsg);
	}

	private final boolean setting;
	private final SharedPreferences spf;
	private GetGestureListener listener;
	private StringBuilder pattern = new StringBuilder();
	/**
	 * fingerX of -1 means no finger is down, so onDraw skips the line to the finger; fingerY is
	 * read only while fingerX >= 0.
	 */
	private float fingerX = -1, fingerY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NinePointLineView(Context context) {
		super(context);
		setting = context instanceof GesturePasswordActivity;
		spf = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		if (setting) {
			// Clears any callback name left from an earlier setting run, so gCallback is non-null
			// only after a pattern has been confirmed.
			spf.edit().putString("gCallback", null).commit();
		}
	}

	public void onGetGestureMsg(GetGestureListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width falls back to the screen width, and the height never exceeds the
		// width, so the pad is square unless the parent allows less height.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? width : Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centreX(int point) {
		// Centres the three-cell square, e.g. width 900 and height 600 give cell 200 and offset
		// 150, so point 4 sits at x = 150 + 1.5 * 200 = 450.
		return (getWidth() - cell() * 3) / 2 + cell() * (point % 3 + 0.5f);
	}

	private float centreY(int point) {
		return (getHeight() - cell() * 3) / 2 + cell() * (point / 3 + 0.5f);
	}

	/** The point within a third of a cell of (x, y), or -1. */
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			// With cell 200 the hit radius is about 66.7 px; twice that is less than one cell, so
			// two points never match the same touch.
			if (Math.hypot(x - centreX(i), y - centreY(i)) < cell() / 3) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cell() / 6;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(Color.parseColor("#f4694c"));
		for (int i = 1; i < pattern.length(); i++) {
			int a = pattern.charAt(i - 1) - '0', b = pattern.charAt(i) - '0';
			canvas.drawLine(centreX(a), centreY(a), centreX(b), centreY(b), paint);
		}
		if (pattern.length() > 0 && fingerX >= 0) {
			int last = pattern.charAt(pattern.length() - 1) - '0';
			canvas.drawLine(centreX(last), centreY(last), fingerX, fingerY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = pattern.indexOf(String.valueOf(i)) >= 0;
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(on ? Color.parseColor("#f4694c") : Color.parseColor("#7B7B7B"));
			canvas.drawCircle(centreX(i), centreY(i), radius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pattern.setLength(0);
			// falls through: the point under the finger starts the pattern
		case MotionEvent.ACTION_MOVE:
			// Index getHistorySize() stands for the current position, so the batched history is
			// walked first and a fast swipe over a point between events still adds it.
			for (int h = 0; h <= event.getHistorySize(); h++) {
				boolean now = h == event.getHistorySize();
				int point = pointAt(now ? event.getX() : event.getHistoricalX(h), now ? event.getY() : event.getHistoricalY(h));
				// A point is added only once; crossing it again adds nothing, and points a
				// straight swipe passes between are not filled in.
				if (point >= 0 && pattern.indexOf(String.valueOf(point)) < 0) {
					pattern.append(point);
				}
			}
			fingerX = event.getX();
			fingerY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			fingerX = -1;
			// A tap that touched no point leaves the pattern empty and is dropped without a
			// message.
			if (pattern.length() > 0) {
				finishPattern(pattern.toString());
			}
			pattern.setLength(0);
			break;
		case MotionEvent.ACTION_CANCEL:
			fingerX = -1;
			pattern.setLength(0);
			break;
		}
		invalidate();
		return true;
	}

	private void finishPattern(String pwd) {
		Activity act = (Activity) getContext();
		if (setting) {
			String first = spf.getString("FIRST_PWD", null);
			// No first draw is stored, so this gesture is step one and must join at least four
			// points.
			if (first == null || first.length() == 0) {
				if (pwd.length() < 4) {
					tell("至少连接4个点，请重新绘制", true);
				} else {
					spf.edit().putString("FIRST_PWD", pwd).putString("LAST_PWD", pwd).commit();
					tell("请再次绘制解锁图案", false);
				}
			} else if (first.equals(pwd)) {
				// The confirmed pattern becomes GUE_PWD and FIRST_PWD is cleared, so a later
				// setting run starts again at step one.
				spf.edit().putString("GUE_PWD", pwd).putString("LAST_PWD", pwd).putString("FIRST_PWD", null)
						.putString("gCallback", act.getIntent().getStringExtra("type")).commit();
				tell("手势密码设置成功", false);
				act.finish();
			} else {
				// A mismatch discards the first draw, so the user restarts from step one rather
				// than retrying only the confirmation.
				spf.edit().putString("FIRST_PWD", null).commit();
				tell("与上次绘制不一致，请重新绘制", true);
			}
		} else if (pwd.equals(spf.getString("GUE_PWD", null))) {
			// Only the exact text "1" opens the home screen; any other or missing extra just
			// closes this screen.
			if ("1".equals(act.getIntent().getStringExtra("fromSplash"))) {
				act.startActivity(new Intent(act, IndexActivity.class));
			}
			act.finish();
		} else {
			tell("手势密码错误，请重新绘制", true);
		}
	}

	private void tell(String msg, boolean isWrongMsg) {
		if (listener != null) {
			listener.onGetGestureMsg(msg, isWrongMsg);
		}
	}
}
