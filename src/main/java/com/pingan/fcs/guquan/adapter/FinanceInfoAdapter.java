package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FinanceInfoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HashMap<String, String>> mData;
	private List<HashMap<String, String>> segmentList;
	private Context context;
	private int width;

	public FinanceInfoAdapter(Context context, int intwidth,
			List<HashMap<String, String>> mData,
			List<HashMap<String, String>> segmentList) {
		this.context = context;
		this.width = intwidth;
		this.mData = mData;
		mInflater = LayoutInflater.from(context);
		this.segmentList = segmentList;
		initData();
	}

	private void initData() {

	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.finance_list_item, null);
		LinearLayout finance_info_layout = (LinearLayout) convertView
				.findViewById(R.id.finance_info_layout);
		holder.tvList = new ArrayList<TextView>();
		finance_info_layout.removeAllViews();
		for (int i = 0; i < segmentList.size(); i++) {
			TextView tv = new TextView(context);
			String con = segmentList.get(i).get("continue");
			if (TextUtils.isEmpty(con) || !"continue".equals(con)) {
				String key = segmentList.get(i).get("KEY");
				String value = mData.get(position).get(key);
				if (!TextUtils.isEmpty(value)) {
					tv.setText(value);
				}
				tv.setWidth(width);
				tv.setTextColor(context.getResources().getColor(
						R.color.font_blue));
				tv.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				tv.setLayoutParams(lp);
				if (position % 2 == 0) {
					tv.setBackground(context.getResources().getDrawable(
							R.drawable.zheng_jiao_qian_blue));
				} else {
					tv.setBackground(context.getResources().getDrawable(
							R.drawable.zheng_jiao_shen_blue));
				}

				holder.tvList.add(tv);
				finance_info_layout.addView(tv);
			}
		}
		LayoutParams lilp = finance_info_layout.getLayoutParams();
		lilp.height = Utils.dpToPx(context.getResources(), 35);
		finance_info_layout.setLayoutParams(lilp);
		convertView.setTag(holder);
		return convertView;

	}

	public final class ViewHolder {
		public TextView totalassets;
		public TextView netasset;
		public TextView netmargin;

		List<TextView> tvList;
	}

}
