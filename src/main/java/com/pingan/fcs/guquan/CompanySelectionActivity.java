/*
 * Lets the user pick one option from a list: company categories when the intent extra "type" is
 * "category", or ownership properties when it is "property". mData is one list of maps keyed
 * "value" (label text) and "select" (Boolean), and the activity and SelectionAdapter share it by
 * reference. bindAdapter marks the row whose label equals the incoming "subtype" extra. A row
 * click returns that label as "subtype", with "isSearch" false, under RESULT_OK. initView must run
 * before initListener because the item listener is attached to selectionsList.
 */
package com.pingan.fcs.guquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanySelectionActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView selectionsList;
	private SelectionAdapter adapter;
	private List<Map<String, Object>> mData;
	
	private LinearLayout explainLayout;
	
	/**
	 * String resource ids for the category rows, in display order. The first entry is the "all"
	 * option.
	 */
	int[] companyCategoryStrRes = {
			R.string.all, 
			R.string.baoxianlei, 
			R.string.yinhanglei,
			R.string.touzilei, 
			R.string.chuangxinlei, 
			R.string.pingtailei};
	
	/**
	 * String resource ids for the rows shown when "type" is "property".
	 */
	int[] ownershipProperty = {
			R.string.all,
			R.string.zigongsi, 
			R.string.lianyingheyinggongsi, 
			R.string.cangu_gongsi};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_selection_act);
		initView();
		initListener();
		initData();
	}
	
	@Override
	public void initView() {
		super.initView();
		selectionsList = (ListView) findViewById(R.id.selections);
		explainLayout = (LinearLayout) findViewById(R.id.explain);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		// Marks only the clicked row as selected and refreshes the list. It then closes the screen
		// and returns the row's label.
		selectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setBackgroundColor(Color.WHITE);
				
				for (int i = 0; i < mData.size(); i++) {
					if (position == i) {
						mData.get(i).put("select", true);
					} else {
						mData.get(i).put("select", false);
					}
				}
				adapter.notifyDataSetChanged();
				
				// Reuses the launching intent, so its original extras such as "type" go back with
				// the result alongside the new ones.
				Intent intent = getIntent();
				String value = (String) mData.get(position).get("value");
				intent.putExtra("subtype", value);
				intent.putExtra("isSearch", false);
				setResult(Activity.RESULT_OK, intent);
				finish();
				
				
			}
		});
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// "category" hides the explanation panel. Any other value, null included, uses the
		// ownership title and shows it. bindAdapter builds rows only for "category" or "property",
		// so any other type yields an empty list.
		String type = getIntent().getStringExtra("type");
		
		if ("category".equals(type)) {
			title_txt.setText(getString(R.string.gongsi_leibie_str)+"选择");
			explainLayout.setVisibility(View.GONE);
		} else {
			title_txt.setText(getString(R.string.guquan_xingzhi_str)+"选择");
			explainLayout.setVisibility(View.VISIBLE);
		}
		
		button_middle.setVisibility(View.INVISIBLE);
		button_right.setVisibility(View.INVISIBLE);
		newMsgIv.setVisibility(View.INVISIBLE);
		
		bindAdapter();
		
	}
	
	/**
	 * Clearing rather than replacing mData keeps the same list object the adapter already holds,
	 * so notifyDataSetChanged picks up the new rows.
	 */
	private void bindAdapter() {
		if (mData == null) {
			mData = new ArrayList<Map<String,Object>>();
		} else {
			mData.clear();
		}
		
		if (this.getIntent() != null) {
			String type = this.getIntent().getStringExtra("type");
			String subtype = this.getIntent().getStringExtra("subtype");
			// A missing or empty subtype falls back to a fixed label string. The row whose text
			// equals it starts selected; if no label matches, no row is selected.
			if (subtype == null || "".equals(subtype)) {
				subtype = "全部";
			}
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("category")) {
					for (int i = 0, len = companyCategoryStrRes.length; i < len; i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("value", getString(companyCategoryStrRes[i]));
						// Selection is matched on the resolved label text, not on the resource id.
						// For example, an incoming subtype equal to the second category label
						// marks only that row.
						if (getString(companyCategoryStrRes[i]).equals(subtype)) {
							item.put("select", true);
						} else {
							item.put("select", false);
						}
						
						mData.add(item);
					}
					
				} else if (type.equals("property")) {
					for (int i = 0, len = ownershipProperty.length; i < len; i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("value", getString(ownershipProperty[i]));
						
						if (getString(ownershipProperty[i]).equals(subtype)) {
							item.put("select", true);
						} else {
							item.put("select", false);
						}
						
						mData.add(item);
					}
				}
			}
		}
		
		// The first call creates the adapter on mData; later calls only notify it.
		if (adapter == null) {
			adapter = new SelectionAdapter(this, mData);
			selectionsList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	class SelectionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;
		
		public SelectionAdapter(Context context, List<Map<String, Object>> data) {
			this.mInflater = LayoutInflater.from(context);
			this.mData = data;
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
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The cast holds because bindAdapter only adds HashMap instances.
			final HashMap<String, Object> item = (HashMap<String, Object>) mData.get(position);
			final Holder holder;
			
			// Inflates a row once and caches its two views in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.selection_item, null);
				
				holder = new Holder();
				holder.value = (TextView) convertView.findViewById(R.id.value);
				holder.selection = (ImageView) convertView.findViewById(R.id.select);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			if (!TextUtils.isEmpty(item.get("value").toString())) {
				holder.value.setText(item.get("value").toString());
			}
			
			// Unboxing relies on every row built by bindAdapter having "select" set to true or
			// false.
			Boolean flag = (Boolean) item.get("select");
			if (flag) {
				holder.selection.setImageResource(R.drawable.neiye_dchose);
			} else {
				holder.selection.setImageResource(R.drawable.neiye_chose);
			}
			
			// The touch listener is set again on each bind, so a recycled view always refers to
			// its current position.
			final int p = position;
			// Touch-down marks this row as the only selected one and highlights it
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						for (int i = 0; i < mData.size(); i++) {
							if (p == i) {
								mData.get(i).put("select", true);
							} else {
								mData.get(i).put("select", false);
							}
						}
						adapter.notifyDataSetChanged();
						
						v.setBackgroundColor(Color.parseColor("#fff3f3f3"));
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundColor(Color.WHITE);
					}
					// false leaves the tap to the list, whose item listener picks the row and puts
					// the white background back.
					return false;
				}
			});
			
			return convertView;
		}
		class Holder {
			TextView value;
			ImageView selection;
		}
	}
	/**
	 * Same as the other screens: clears the inherited run flag and keeps newMsgIv hidden each time
	 * the screen resumes.
	 */
	protected void onResume() {
		super.onResume();
		run = false;
		newMsgIv.setVisibility(View.INVISIBLE);
	};
}
