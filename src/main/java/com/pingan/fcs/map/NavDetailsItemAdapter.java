/*
 * Lists the steps of a route plan, one row per map, showing the text from "content" with an icon
 * chosen by "type". Each row is inflated once, its views are kept in a Holder stored as the view
 * tag, and the row is refilled when reused. The list is shared by reference with
 * MapNavigationDetailsActivity, which refills it in place and then calls notifyDataSetChanged. IDs
 * are positions, so they change when the list is refilled.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.fcs.R;

import java.util.List;
import java.util.Map;

/**
 * @功能  导航详情adapter
 */
public class NavDetailsItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> mdata;
	
	public NavDetailsItemAdapter(Context context, List<Map<String, String>> data) {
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
			convertView = mInflater.inflate(R.layout.nav_details_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.value = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// No toString is called here, so a missing "content" reaches TextView as null and shows as
		// empty text.
		holder.value.setText(item.get("content"));
		String type = item.get("type");
		// Only these seven types set an icon. An empty or other type leaves the icon background
		// exactly as the inflated or reused row had it. Example: "left" shows the left-turn
		// drawable, and "end" shows the end marker.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("walk")) {
				holder.icon.setBackgroundResource(R.drawable.dz_walkmileage);
			} else if (type.equals("transit")) {
				holder.icon.setBackgroundResource(R.drawable.dz_busmile);
			} else if (type.equals("left")) {
				holder.icon.setBackgroundResource(R.drawable.dz_zuozhuan);
			} else if (type.equals("right")) {
				holder.icon.setBackgroundResource(R.drawable.dz_youzhuan);
			} else if (type.equals("straight")) {
				holder.icon.setBackgroundResource(R.drawable.dz_zhizou);
			} else if (type.equals("start")) {
				holder.icon.setBackgroundResource(R.drawable.dz_item_start);
			} else if (type.equals("end")) {
				holder.icon.setBackgroundResource(R.drawable.dz_zhongdian_end);
			}
				
		}
		return convertView;
	}
	
	/**
	 * A row's icon and text views, cached so findViewById runs only when the row is inflated.
	 */
	class Holder {
		ImageView icon;
		TextView value;
	}

}
