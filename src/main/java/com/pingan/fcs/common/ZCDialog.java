/*
 * Shows a filter dialog with three tabs, fanwei, xilie and jibie, each a list of option maps
 * holding a "value" and an "isSelect" flag. One shared list, adapterData, backs the list adapter.
 * A tab click restyles the three headers and refills that list from the tab's own list, and an
 * item click moves the tab's single selection and records its value. Confirm dismisses the dialog
 * and toasts the three chosen values. onCreate finds the views and wires the listeners, then
 * initData builds the lists and the adapter.
 */
package com.pingan.fcs.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZCDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ListView listView;
	/**
	 * The adapter keeps a reference to this same list, so tabs refill it with clear and addAll;
	 * assigning a new list here would leave the adapter showing the old rows.
	 */
	private List<Map<String, String>> adapterData = new ArrayList<Map<String, String>>();

	private RelativeLayout fanweiRl, xilieRl, jibieRl;
	private ImageView fanweiIv, xilieIv, jibieIv;
	private Button confirmBtn;
	private TextView fanweiTv, xilieTv, jibieTv;

	/**
	 * Each list starts with its "不限" entry selected, matching the initial values of fanweiStr,
	 * xilieStr and jibieStr.
	 */
	String[] fanweiStrs = { "不限", "500米", "1000米", "2000米", "更多" };
	String[] xilieStrs = { "不限", "集团", "产险", "寿险", "养老险" };
	String[] jibieStrs = { "不限", "总部", "二级机构", "三级机构", "其他" };
	private List<Map<String, String>> fanweiList;
	private List<Map<String, String>> xilieList;
	private List<Map<String, String>> jibieList;
	private String fanweiStr = "不限";
	private String xilieStr = "不限";
	private String jibieStr = "不限";
	/**
	 * Names the tab whose list is in adapterData; item clicks use it to pick which list and string
	 * to update. It starts as "fanwei", matching the list initData loads first.
	 */
	private String type = "fanwei";
	private ZDAdapter adapter;

	public ZCDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ZCDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * The item listener refers to the lists and adapter, which initData creates at the end; no
	 * click can arrive before onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zc_select_dialog);
		listView = (ListView) findViewById(R.id.listView1);
		fanweiRl = (RelativeLayout) this.findViewById(R.id.fanwei_rl);
		xilieRl = (RelativeLayout) this.findViewById(R.id.xilie_rl);
		jibieRl = (RelativeLayout) this.findViewById(R.id.jibie_rl);

		fanweiIv = (ImageView) this.findViewById(R.id.baoxian_bt);
		xilieIv = (ImageView) this.findViewById(R.id.imageView2);
		jibieIv = (ImageView) this.findViewById(R.id.imageView3);

		confirmBtn = (Button) this.findViewById(R.id.confirm_btn);

		fanweiTv = (TextView) this.findViewById(R.id.text_hint);
		xilieTv = (TextView) this.findViewById(R.id.textView3);
		jibieTv = (TextView) this.findViewById(R.id.textView4);

		fanweiRl.setOnClickListener(this);
		xilieRl.setOnClickListener(this);
		jibieRl.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// With one row or none the click is ignored; each tab has five rows, so normal
				// clicks pass.
				if (null != adapterData && adapterData.size() > 1) {
					if (type.equals("fanwei")) {
						// Rewrites every flag so exactly one row is "1". Example: clicking
						// position 2 on the fanwei tab marks "1000米", clears the rest and sets
						// fanweiStr to "1000米".
						for (int i = 0; i < fanweiList.size(); i++) {
							if (i == arg2) {
								fanweiList.get(i).put("isSelect", "1");
							} else {
								fanweiList.get(i).put("isSelect", "0");
							}
						}
						// Refilling and notifying redraws the rows, so the check mark moves to the
						// clicked row.
						adapterData.clear();
						adapterData.addAll(fanweiList);
						fanweiStr = fanweiList.get(arg2).get("value");
					} else if (type.equals("xilie")) {
						for (int i = 0; i < xilieList.size(); i++) {
							if (i == arg2) {
								xilieList.get(i).put("isSelect", "1");
							} else {
								xilieList.get(i).put("isSelect", "0");
							}
						}
						adapterData.clear();
						adapterData.addAll(xilieList);
						xilieStr = xilieList.get(arg2).get("value");
					} else if (type.equals("jibie")) {
						for (int i = 0; i < jibieList.size(); i++) {
							if (i == arg2) {
								jibieList.get(i).put("isSelect", "1");
							} else {
								jibieList.get(i).put("isSelect", "0");
							}
						}
						adapterData.clear();
						adapterData.addAll(jibieList);
						jibieStr = jibieList.get(arg2).get("value");
					}
					
					adapter.notifyDataSetChanged();
				}
			}
		});

		initData();
	}

	/**
	 * Builds each list with a new map per option and selects the entry equal to "不限", then shows
	 * the fanwei list first.
	 */
	private void initData() {
		fanweiList = new ArrayList<Map<String, String>>();
		xilieList = new ArrayList<Map<String, String>>();
		jibieList = new ArrayList<Map<String, String>>();
		Map<String, String> fanweiMap;
		for (int i = 0; i < fanweiStrs.length; i++) {
			fanweiMap = new HashMap<String, String>();
			fanweiMap.put("value", fanweiStrs[i]);
			if ("不限".equals(fanweiStrs[i])) {
				fanweiMap.put("isSelect", "1");
			} else {
				fanweiMap.put("isSelect", "0");
			}
			fanweiList.add(fanweiMap);
		}
		Map<String, String> xilieMap;
		for (int i = 0; i < xilieStrs.length; i++) {
			xilieMap = new HashMap<String, String>();
			xilieMap.put("value", xilieStrs[i]);
			if ("不限".equals(xilieStrs[i])) {
				xilieMap.put("isSelect", "1");
			} else {
				xilieMap.put("isSelect", "0");
			}
			xilieList.add(xilieMap);
		}
		Map<String, String> jibieMap;
		for (int i = 0; i < jibieStrs.length; i++) {
			jibieMap = new HashMap<String, String>();
			jibieMap.put("value", jibieStrs[i]);
			if ("不限".equals(jibieStrs[i])) {
				jibieMap.put("isSelect", "1");
			} else {
				jibieMap.put("isSelect", "0");
			}
			jibieList.add(jibieMap);
		}
		adapterData.addAll(fanweiList);
		adapter = new ZDAdapter(adapterData, context);
		listView.setAdapter(adapter);
	}

	/**
	 * Each tab case gives the chosen header the zc1_n drawables and white text, and the other two
	 * the plain drawables and #f4694c text, then swaps the list. Selections survive tab switches
	 * because they live in the per-tab lists and the three string fields.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.fanwei_rl:
			fanweiRl.setBackgroundResource(R.drawable.zc1_nfanwei);
			xilieRl.setBackgroundResource(R.drawable.zc1_xilie);
			jibieRl.setBackgroundResource(R.drawable.zc1_jibie);
			fanweiIv.setBackgroundResource(R.drawable.zc1_nchoses);
			xilieIv.setBackgroundResource(R.drawable.zc1_choses);
			jibieIv.setBackgroundResource(R.drawable.zc1_choses);
			fanweiTv.setTextColor(Color.parseColor("#ffffff"));
			xilieTv.setTextColor(Color.parseColor("#f4694c"));
			jibieTv.setTextColor(Color.parseColor("#f4694c"));
			type = "fanwei";
			adapterData.clear();
			adapterData.addAll(fanweiList);
			adapter.notifyDataSetChanged();
			break;
		case R.id.xilie_rl:
			fanweiRl.setBackgroundResource(R.drawable.zc1_fanwei);
			xilieRl.setBackgroundResource(R.drawable.zc1_nxilie);
			jibieRl.setBackgroundResource(R.drawable.zc1_jibie);
			fanweiIv.setBackgroundResource(R.drawable.zc1_choses);
			xilieIv.setBackgroundResource(R.drawable.zc1_nchoses);
			jibieIv.setBackgroundResource(R.drawable.zc1_choses);
			fanweiTv.setTextColor(Color.parseColor("#f4694c"));
			xilieTv.setTextColor(Color.parseColor("#ffffff"));
			jibieTv.setTextColor(Color.parseColor("#f4694c"));
			type = "xilie";
			adapterData.clear();
			adapterData.addAll(xilieList);
			adapter.notifyDataSetChanged();
			break;
		case R.id.jibie_rl:
			fanweiRl.setBackgroundResource(R.drawable.zc1_fanwei);
			xilieRl.setBackgroundResource(R.drawable.zc1_xilie);
			jibieRl.setBackgroundResource(R.drawable.zc1_njibie);
			fanweiIv.setBackgroundResource(R.drawable.zc1_choses);
			xilieIv.setBackgroundResource(R.drawable.zc1_choses);
			jibieIv.setBackgroundResource(R.drawable.zc1_nchoses);
			fanweiTv.setTextColor(Color.parseColor("#f4694c"));
			xilieTv.setTextColor(Color.parseColor("#f4694c"));
			jibieTv.setTextColor(Color.parseColor("#ffffff"));
			type = "jibie";
			adapterData.clear();
			adapterData.addAll(jibieList);
			adapter.notifyDataSetChanged();
			break;

		// Dismisses first, then shows the three current values in a long toast; a value picked on
		// any tab counts, not only on the visible one.
		case R.id.confirm_btn:
			dismiss();
			Toast.makeText(context, "范围：" + fanweiStr + ",系列：" + xilieStr + ",级别：" + jibieStr, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Reads the list it is given by reference, so changes to adapterData show after
	 * notifyDataSetChanged; getItemId returns 0 for every row.
	 */
	class ZDAdapter extends BaseAdapter {
		private List<Map<String, String>> data;
		private LayoutInflater mInflater;

		public ZDAdapter(List<Map<String, String>> data, Context context) {
			this.data = data;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the Holder tag. Visibility is set in both branches because
		 * a recycled row keeps its previous state, and INVISIBLE keeps the icon's space so the
		 * text does not shift.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.zd_list_item, null);
				holder = new Holder();
				holder.content = (TextView) convertView.findViewById(R.id.tiaojian_tv);
				holder.gogo = (ImageView) convertView.findViewById(R.id.baoxian_bt);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.content.setText(data.get(position).get("value"));
			if ("1".equals(data.get(position).get("isSelect"))) {
				holder.gogo.setVisibility(View.VISIBLE);
			} else {
				holder.gogo.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's two child views so getView looks them up only when it inflates a new row.
	 */
	class Holder {
		TextView content;
		ImageView gogo;
	}
}
