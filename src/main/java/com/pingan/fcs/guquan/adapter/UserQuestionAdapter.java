/*
 * Shows a list of users with their names, a question count badge and the date and time of their
 * newest entry, each row split into a left and a right clickable area. getView binds one UserInfo
 * into a recycled row and sizes the left area to the parent and the right area to the width given
 * in the constructor. Taps on each area go to the matching listener along with the row position.
 * Listeners may be set at any time, since each click checks for them only when it happens.
 */
package com.pingan.fcs.guquan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.guquan.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserQuestionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<UserInfo> mData;
	/**
	 * Fixed pixel width given to each row's right area, applied on every bind.
	 */
	private int mRightWidth = 0;

	public UserQuestionAdapter(Context context, List<UserInfo> data,
			int rightWidth) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		mData = data;
		mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// An empty list gets no view here, and a null UserInfo also leads to a null return further
		// down.
		if (mData == null || mData.size() == 0) {
			return null;
		}
		final UserInfo user = mData.get(position);

		if (user != null) {
			Holder holder;

			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.question_list_item,
						null);
				holder.customer_umname_tv = (TextView) convertView
						.findViewById(R.id.customer_umname_tv);
				holder.customer_um_tv = (TextView) convertView
						.findViewById(R.id.customer_um_tv);
				holder.question_count_tv = (TextView) convertView
						.findViewById(R.id.question_count_tv);
				holder.question_date_tv = (TextView) convertView
						.findViewById(R.id.question_date_tv);
				holder.question_time_tv = (TextView) convertView
						.findViewById(R.id.question_time_tv);
				holder.item_left = (RelativeLayout) convertView
						.findViewById(R.id.item_left);
				holder.item_right = (RelativeLayout) convertView
						.findViewById(R.id.item_right);
				holder.question_count_layout = (FrameLayout) convertView
						.findViewById(R.id.question_count_layout);
				holder.user = user;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (user.getUmName() != null) {
				holder.customer_umname_tv.setText(user.getUmName());
			}

			if (user.getUm() != null) {
				holder.customer_um_tv.setText(user.getUm());
			}
			// The count is compared as text, so only the exact string 0 hides the badge; 00 or an
			// empty count still shows it.
			if("0".equals(user.getCount())){
				holder.question_count_layout.setVisibility(View.GONE);
			}else{
				holder.question_count_layout.setVisibility(View.VISIBLE);
				holder.question_count_tv.setText(user.getCount());
			}
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
			// getDateNew must be a numeric string of epoch milliseconds, otherwise Long.valueOf
			// throws NumberFormatException; both formats use the default time zone, so 0 shows
			// 1970-01-01 and 00:00 when that zone is UTC.
			String date = sdfDate.format(new Date(Long.valueOf(user
					.getDateNew())));
			String time = sdfTime.format(new Date(Long.valueOf(user
					.getDateNew())));
			holder.question_date_tv.setText(date);
			holder.question_time_tv.setText(time);

			// Layout params are rebuilt on each bind: the left area takes the parent's full width
			// and height, and the right area is exactly mRightWidth wide.
			android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);
			android.widget.LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);

			// A new listener is made on each bind and captures this position, so taps on a
			// recycled row report its current index.
			holder.item_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mleftListener != null) {
						mleftListener.onLeftItemClick(v, position);
					}

				}
			});

			holder.item_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}

				}
			});

			convertView.setTag(holder);

			return convertView;
		}
		return null;

	}

	/**
	 * Both stay null until their setters run, and until then taps on that area do nothing.
	 */
	private onRightItemClickListener mListener = null;
	private onLeftItemClickListener mleftListener = null;

	public interface onRightItemClickListener {
		public void onRightItemClick(View v, int position);
	}
	
	public interface onLeftItemClickListener {
		public void onLeftItemClick(View v, int position);
	}

	public void setOnLeftItemClickListener(onLeftItemClickListener leftListener) {
		mleftListener = leftListener;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public class Holder {
		TextView customer_umname_tv;
		TextView customer_um_tv;
		TextView question_count_tv;
		TextView question_date_tv;
		TextView question_time_tv;
		RelativeLayout item_left;
		RelativeLayout item_right;
		FrameLayout question_count_layout;
		public UserInfo user;
	}

}
