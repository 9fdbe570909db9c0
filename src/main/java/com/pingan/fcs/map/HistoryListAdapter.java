/*
 * Shows a list of start and end pairs, one row per map, with two labels filled from the "start"
 * and "end" keys. Each row is inflated once, its labels are kept in a Holder stored as the view
 * tag, and the labels are refilled when the row is reused. The list is held by reference, so the
 * caller's changes show after the adapter is notified.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.fcs.R;

import java.util.List;
import java.util.Map;

public class HistoryListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> mdata;
	public HistoryListAdapter(Context context, List<Map<String, String>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mdata = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> item = mdata.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_item_layout, null);
			holder = new Holder();
			holder.startTv = (TextView) convertView.findViewById(R.id.start);
			holder.endTv = (TextView) convertView.findViewById(R.id.end);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Every map must carry both keys, because toString on a missing value throws
		// NullPointerException.
		holder.startTv.setText(item.get("start").toString());
		holder.endTv.setText(item.get("end").toString());
		return convertView;
	}

	class Holder {
		TextView startTv;
		TextView endTv;
	}
}
