/*
 * Supplies the year cells from a list of strings held by reference. The cells are plain TextViews
 * built in code, without a layout file.
 */
package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.Utils;

import java.util.List;

/**
 * The fixed year column beside the finance table: one cell per year, as wide as given and as high
 * and as coloured as the FinanceInfoAdapter row beside it.
 */
public class YearAdapter extends BaseAdapter {

	private Context context;
	private int width;
	private List<String> years;

	public YearAdapter(Context context, int width, List<String> years) {
		this.context = context;
		this.width = width;
		this.years = years;
	}

	public int getCount() {
		return years.size();
	}

	public Object getItem(int position) {
		return years.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// Size, centring and colour are set only when a cell is created, since a recycled cell
		// keeps them. The convertView cast holds because this adapter only ever returns TextViews.
		if (tv == null) {
			tv = new TextView(context);
			tv.setLayoutParams(new AbsListView.LayoutParams(width,
					Utils.dpToPx(context.getResources(), 35)));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(context.getResources().getColor(R.color.font_blue));
		}
		tv.setText(years.get(position));
		// Set on every call because a reused cell keeps its old background. Positions 0, 2, 4 get
		// zheng_jiao_qian_blue, and odd positions get zheng_jiao_shen_blue.
		tv.setBackgroundResource(position % 2 == 0 ? R.drawable.zheng_jiao_qian_blue
				: R.drawable.zheng_jiao_shen_blue);
		return tv;
	}
}
