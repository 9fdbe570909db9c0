/*
 * Lets the user pick one option for a search filter and returns the choice to the caller. The
 * intent extras give a filter type, the current value and a title. initAdapter loads the string
 * array for that type, plus a matching key array for every type except fanwei_str, then marks the
 * current value and fills the list. A tap marks only that row, writes the chosen value, key and
 * distanceIndex into the caller's extras, and finishes with RESULT_OK. If any of the three extras
 * is empty, no adapter is set and the list stays blank.
 */
package com.pingan.fcs.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapSearchSelectionAct extends BaseActivity {
	/**
	 * The launching intent, also used as the result, so the caller's own extras come back along
	 * with the choice.
	 */
	private Intent getIntent;
	/**
	 * The extras of the launching intent. Changes to it are put back on getIntent before
	 * setResult.
	 */
	private Bundle bundle;
	private ListView listView;
	private List<Map<String, String>> mdata;
	private ZDAdapter adapter;
	/**
	 * Keys that line up with the displayed array by index. Set only for the xilie_str, jibie_str,
	 * xingji_str and leibie_str types, and null otherwise.
	 */
	private String[] keyset;
	private String titleStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_select_act);
		initView();
		initListener();
		initdata();

	}

	@Override
	public void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.listView1);
	}

	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapSearchSelectionAct.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> item = mdata.get(position);
				// 设置变量选中状态
				for (int i = 0; i < mdata.size(); i++) {
					if (position == i) {
						mdata.get(i).put("isSelect", "1"); // 设置选中
					} else {
						mdata.get(i).put("isSelect", "0");
					}
				}
				adapter.notifyDataSetChanged();

				if (bundle != null) {
					bundle.putString("value", item.get("value"));
					bundle.putInt("distanceIndex", position);
					if (titleStr.equals(getString(R.string.xilie_str))) {
						// Position 0 sends an empty key, and any other position sends the key at
						// the same index. A missing or too-short key array leaves any earlier
						// "key" in the bundle unchanged.
						if (position == 0) {
							bundle.putString("key", "");
						} else if (keyset != null && keyset.length > position) {
							bundle.putString("key", keyset[position]);
						}
					}

					if (titleStr.equals(getString(R.string.jibie_str))
							|| titleStr.equals(getString(R.string.xingji_str))
							|| titleStr.equals(getString(R.string.leibie_str))) {
						if (position == 0) {
							bundle.putString("key", "");
						} else if (keyset != null && keyset.length > position) {
							bundle.putString("key", keyset[position]);
						}
					}

					// Only fanwei_str keeps the tapped position. Every other type overwrites the
					// distanceIndex written above with 0.
					if (titleStr.equals(getString(R.string.fanwei_str))) {
						bundle.putInt("distanceIndex", position);
					} else {
						bundle.putInt("distanceIndex", 0);
					}
					
					if (getIntent != null)
						getIntent.putExtras(bundle);
				}
				setResult(RESULT_OK, getIntent);
				MapSearchSelectionAct.this.finish();

			}

		});
	}

	private void initdata() {
		getIntent = getIntent();
		bundle = getIntent.getExtras();
		initAdapter();
	}

	private void initAdapter() {
		mdata = new ArrayList<Map<String, String>>();
		if (getIntent != null) {
			String title = Utils.GetBundleValue(this, "title");
			titleStr = Utils.GetBundleValue(this, "type");
			String value = Utils.GetBundleValue(this, "value");
			String[] strs = null;
			// Any empty value among the three stops setup before the adapter is created.
			if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(value)
					|| TextUtils.isEmpty(title)) {
				return;
			}
			// The type string, not title, becomes the screen title. title is only checked for
			// emptiness.
			setTitle(titleStr);

			if (titleStr.equals(getString(R.string.fanwei_str))) {
				strs = getResources()
						.getStringArray(R.array.fanwei_array);
			} else if (titleStr.equals(getString(R.string.xilie_str))) {
				strs = getResources().getStringArray(R.array.xilie_array);
				keyset = getResources().getStringArray(R.array.xilie_array_key);
			} else if (titleStr.equals(getString(R.string.jibie_str))) {
				strs = getResources().getStringArray(R.array.jibie_array);
				keyset = getResources().getStringArray(R.array.jibie_array_key);
			} else if (getString(R.string.xingji_str).equals(titleStr)) {
				strs = getResources().getStringArray(R.array.xingji_array);
				keyset = getResources()
						.getStringArray(R.array.xingji_array_key);
			} else if (getString(R.string.leibie_str).equals(titleStr)) {
				strs = getResources().getStringArray(R.array.leibie_array);
				keyset = getResources()
						.getStringArray(R.array.leibie_array_key);
			}

			// An unmatched type, or an array with fewer than two entries, leaves the list empty.
			if (strs != null && strs.length > 1) {
				for (int i = 0; i < strs.length; i++) {
					Map<String, String> item = new HashMap<String, String>();

					// If value equals one of these five literal strings, the first entry is
					// selected. Otherwise the entry whose text equals value is selected: for
					// example, value "B" with entries A, B, C marks only index 1. If nothing
					// matches, no row is checked.
					if (value.equals("范围") || value.equals("系列")
							|| value.equals("级别") || value.equals("星级")
							|| value.equals("类别")) {
						if (i == 0) {
							item.put("isSelect", "1");
						} else
							item.put("isSelect", "0");
					} else {
						if (value.equals(strs[i])) {
							item.put("isSelect", "1");
						} else
							item.put("isSelect", "0");
					}
					item.put("value", strs[i]);
					mdata.add(item);
				}
			}

			adapter = new ZDAdapter(mdata, this);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Draws each option's text and shows the check image only when "isSelect" is "1". INVISIBLE
	 * keeps the image's space in the row.
	 */
	class ZDAdapter extends BaseAdapter {
		public ZDAdapter(List<Map<String, String>> data, Context context) {
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		private List<Map<String, String>> data;
		private LayoutInflater mInflater;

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
			// Every item reports ID 0, so the click listener relies on position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.zd_list_item, null);
				holder = new Holder();
				holder.content = (TextView) convertView
						.findViewById(R.id.tiaojian_tv);
				holder.gogo = (ImageView) convertView
						.findViewById(R.id.baoxian_bt);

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
	 * A row's child views, kept as the row's tag so lookups run only at inflation.
	 */
	class Holder {
		ImageView gogo;
		TextView content;
	}
}
