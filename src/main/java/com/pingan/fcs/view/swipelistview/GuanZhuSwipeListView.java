package com.pingan.fcs.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The follow list: its rows' right part holds two buttons (取消关注 and 置顶), so it is twice as
 * wide as QuestionSwipeListView's.
 */
public class GuanZhuSwipeListView extends QuestionSwipeListView {

	public GuanZhuSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs, 160);
	}
}
