/*
 * Turns a list of bus-plan maps into list rows, one row per map. getView inflates a row the first
 * time, keeps its child views in a Holder stored as the view tag, and refills that row from the
 * map at each position when the row is reused. The "content" value is split on underscores into a
 * chain of black text segments with a line image between each pair. The "clock", "time", "miles"
 * and "feet" values fill the summary labels, each with a fixed prefix or suffix. The list is held
 * by reference, so the caller changes it and then notifies the adapter.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.fcs.R;

import java.util.List;
import java.util.Map;

public class BusNavigationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Shared with the caller. Each map must hold "clock" and "time", because getView calls
	 * toString on both.
	 */
	private List<Map<String, Object>> mdata;
	/**
	 * Used to create the segment views and to read the text color.
	 */
	private Context mContext;
	
	public BusNavigationAdapter(Context context, List<Map<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mdata = data;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the ID, so IDs shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = mdata.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_nav_item, null);
			holder = new Holder();
			holder.contentLl = (LinearLayout) convertView.findViewById(R.id.content);
			holder.clockTv = (TextView) convertView.findViewById(R.id.textView3);
			holder.timeTv = (TextView) convertView.findViewById(R.id.textView5);
			holder.milesTv = (TextView) convertView.findViewById(R.id.textView6);
			holder.feetTv = (TextView) convertView.findViewById(R.id.textView4);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Recycled rows still hold the previous plan's segments, so they are removed before
		// rebuilding, also for a plan without "content".
		holder.contentLl.removeAllViews();
		if (item.get("content") != null) {
			// Example: "A_B_C" gives A, image, B, image, C, which is three text views and two
			// separators.
			String[] contents = item.get("content").toString().split("_");
			for (int i = 0; i < contents.length; i++) {
				TextView tv = new TextView(mContext);
				tv.setTextColor(mContext.getResources().getColor(R.color.black));
				tv.setTextSize(16);
				
				tv.setText(contents[i]);
				holder.contentLl.addView(tv);
				// Leaves the loop after the last segment, so no separator image follows it.
				if (contents.length <= i + 1) {
					break;
				}
			    
				ImageView iv = new ImageView(mContext);
				iv.setBackgroundResource(R.drawable.dz_go_line);
				holder.contentLl.addView(iv);
			}
		}
		
		holder.clockTv.setText(item.get("clock").toString() + "到达");
		holder.timeTv.setText(item.get("time").toString());
		// These two values go through string concatenation, so a null value prints as "null" and
		// does not throw.
		holder.milesTv.setText(item.get("miles") + "公里");
		holder.feetTv.setText("步行" + item.get("feet") + "米");
		return convertView;
	}
	
	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	class Holder {
		LinearLayout contentLl;
		TextView clockTv;
		TextView timeTv;
		TextView milesTv;
		TextView feetTv;
	}

}
