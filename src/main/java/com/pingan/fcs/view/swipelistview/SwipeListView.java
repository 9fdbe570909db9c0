package com.pingan.fcs.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pingan.fcs.R;

/**
 * A ListView whose rows hold a front view (R.id.swipelist_frontview) over a back view
 * (R.id.swipelist_backview). Dragging a row to the left, or a long press when enabled, slides the
 * front view away and reveals the back view; one row is open at a time. Taps and moves are
 * reported to a BaseSwipeListViewListener.
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;

	private int swipeMode = SWIPE_MODE_LEFT;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	/** How much of the front view stays in sight when a row is open, in pixels. */
	private float offsetLeft;
	private long animationTime;
	private boolean openOnLongPress;
	private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
	private int openedPosition = INVALID_POSITION;

	private final int touchSlop;
	private float downX, downY, startX;
	private int downPosition = INVALID_POSITION;
	private View downRow;
	/** swiping: the row follows the finger; consumed: this gesture no longer reaches the list. */
	private boolean swiping, consumed;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (canSwipe() && downRow != null && downPosition != openedPosition) {
				consumed = true;
				cancelTouch();
				listener.onStartOpen(downPosition, swipeActionLeft, false);
				open(downPosition, downRow);
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View row) {
				// An open row scrolled out of the list closes; its view is reused closed.
				View front = row.findViewById(R.id.swipelist_frontview);
				if (front != null && front.getTranslationX() != 0) {
					openedPosition = INVALID_POSITION;
					front.setTranslationX(0);
				}
				showBack(row, false);
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	public int getCountSelected() {
		return getCheckedItemCount();
	}

	public void unselectedChoiceStates() {
		clearChoices();
		invalidateViews();
	}

	public void closeOpenedItems() {
		if (openedPosition != INVALID_POSITION) {
			int position = openedPosition;
			openedPosition = INVALID_POSITION;
			View row = getChildAt(position - getFirstVisiblePosition());
			if (row != null) {
				close(position, row);
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		openedPosition = INVALID_POSITION;
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					openedPosition = INVALID_POSITION;
					listener.onListChanged();
				}
			});
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Recycled rows take the state of the position they now show.
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (!(swiping && row == downRow)) {
				boolean open = getFirstVisiblePosition() + i == openedPosition;
				View front = row.findViewById(R.id.swipelist_frontview);
				if (front != null) {
					front.setTranslationX(open ? openX(row) : 0);
				}
				showBack(row, open);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dx = dy = 0;
			swiping = consumed = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			downRow = downPosition == INVALID_POSITION ? null : getChildAt(downPosition
					- getFirstVisiblePosition());
			if (openOnLongPress) {
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				removeCallbacks(longPress);
			}
			if (!consumed && canSwipe() && downRow != null
					&& downRow.findViewById(R.id.swipelist_frontview) != null
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& (dx < 0 || downPosition == openedPosition)) {
				swiping = consumed = true;
				cancelTouch();
				startX = downRow.findViewById(R.id.swipelist_frontview).getTranslationX();
				if (downPosition != openedPosition) {
					listener.onStartOpen(downPosition, swipeActionLeft, false);
					showBack(downRow, true);
				}
			}
			if (swiping) {
				float x = Math.max(openX(downRow), Math.min(0, startX + dx));
				downRow.findViewById(R.id.swipelist_frontview).setTranslationX(x);
				listener.onMove(downPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (swiping) {
				swiping = false;
				float x = downRow.findViewById(R.id.swipelist_frontview).getTranslationX();
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && x < openX(downRow) / 2) {
					open(downPosition, downRow);
				} else {
					close(downPosition, downRow);
				}
			} else if (!consumed && downRow != null
					&& ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
				View front = downRow.findViewById(R.id.swipelist_frontview);
				if (front == null || downX < front.getRight() + front.getTranslationX()) {
					listener.onClickFrontView(downPosition);
				} else {
					listener.onClickBackView(downPosition);
				}
			}
			break;
		}
		return consumed || super.dispatchTouchEvent(ev);
	}

	private boolean canSwipe() {
		return swipeMode == SWIPE_MODE_LEFT && swipeActionLeft == SWIPE_ACTION_REVEAL;
	}

	/** The list and the row stop handling the gesture that this list took over. */
	private void cancelTouch() {
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private float openX(View row) {
		return -Math.max(0, row.getWidth() - offsetLeft);
	}

	private void showBack(View row, boolean show) {
		// A hidden back view takes no taps meant for the front view above it.
		View back = row.findViewById(R.id.swipelist_backview);
		if (back != null) {
			back.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void open(int position, View row) {
		if (openedPosition != position) {
			closeOpenedItems();
		}
		openedPosition = position;
		showBack(row, true);
		slide(row, openX(row), false);
		listener.onOpened(position, false);
	}

	private void close(int position, View row) {
		if (openedPosition == position) {
			openedPosition = INVALID_POSITION;
		}
		listener.onStartClose(position, false);
		slide(row, 0, true);
		listener.onClosed(position, false);
	}

	private void slide(final View row, float x, final boolean hideBack) {
		View front = row.findViewById(R.id.swipelist_frontview);
		Runnable end = new Runnable() {
			@Override
			public void run() {
				if (hideBack) {
					showBack(row, false);
				}
			}
		};
		if (front == null || animationTime <= 0) {
			if (front != null) {
				front.setTranslationX(x);
			}
			end.run();
		} else {
			front.animate().translationX(x).setDuration(animationTime).withEndAction(end);
		}
	}
}
