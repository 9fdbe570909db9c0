/*
 * Shows the details of one route plan taken from the navigation results stored on the application
 * object. onCreate binds the views, hooks up both title buttons, and then reads "index" and
 * "planType" from the intent. It copies the chosen plan's "detail" list into mdata and fills
 * either the bus header or the drive/walk header. The right title button opens the map screen for
 * the same plan. A matching result re-reads the stored plans, rebuilds the header and refreshes
 * the list through the shared mdata.
 */
package com.pingan.fcs.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @功能 导航详情activity
 */
public class MapNavigationDetailsActivity extends BaseActivity implements View.OnClickListener {
	private ListView detailList;
	/**
	 * Shared by reference with the adapter, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<Map<String, String>> mdata = new ArrayList<Map<String, String>>();
	private NavDetailsItemAdapter adapter;
	/**
	 * Request code for the map screen; onActivityResult reloads only for this code with RESULT_OK,
	 * or with 100, which the map returns after a bus search has replaced the stored plans.
	 */
	private static final int TO_MAP = 88;
	/**
	 * Selects a bus plan within the stored list. Drive and walk plans read position 0 whatever
	 * this holds.
	 */
	private int index = 0;
	private int planType = 0; //方案类型（0：公交  1：自驾  2：步行）

	// 公交
	private LinearLayout contentLl;
	private TextView clockTv;
	private TextView timeTv;
	private TextView milesTv;
	private TextView feetTv;

	// 自驾，步行
	private TextView valueTv; //自驾方案还是步行方案
	private TextView priceTv; //时间，距离
	private View busView;
	private RelativeLayout taxiView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_nav_details_layout);
		initView();
		initListener();
		// Must run after initView, because it attaches the adapter to detailList and writes into
		// the header views.
		initdata();
	}

	@Override
	public void initView() {
		super.initView();
		detailList = (ListView) findViewById(R.id.listView1);

		contentLl = (LinearLayout) findViewById(R.id.content);
		clockTv = (TextView) findViewById(R.id.textView3);
		timeTv = (TextView) findViewById(R.id.textView5);
		milesTv = (TextView) findViewById(R.id.textView6);
		feetTv = (TextView) findViewById(R.id.textView4);
		valueTv = (TextView) findViewById(R.id.value);
		priceTv = (TextView) findViewById(R.id.price);
		busView = findViewById(R.id.bus_include);
		taxiView = (RelativeLayout) findViewById(R.id.top);
	}

	@Override
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
	}

	private void initdata() {
		if (getIntent() != null){
			index = getIntent().getIntExtra("index", 0);
			planType = getIntent().getIntExtra("planType", 0);
			initRouteData();
		}
		adapter = new NavDetailsItemAdapter(this, mdata);
		detailList.setAdapter(adapter);
	}

	/**
	 * Returns at once when no plans are stored. For planType 0 it reads the plan at index, and for
	 * 1 or 2 it reads the first plan. Any other planType leaves mdata and the header untouched.
	 * Example: index 2 with planType 0 reads the third plan, while index 2 with planType 1 reads
	 * the first.
	 */
	private void initRouteData() {
		List<Map<String, Object>> navDetails = app.getNavDetails();
		if (navDetails == null) return;
		Map<String, Object> item = null;
		if (planType == 0) {
			item = navDetails.get(index);
			mdata.clear();
			// The "detail" value is cast without a check, so each entry must be a map of strings
			// for NavDetailsItemAdapter.
			mdata.addAll((List<Map<String, String>>)navDetails.get(index).get("detail"));
		} else if (planType == 1 || planType == 2) { // 步行，自驾只有一个
			item = navDetails.get(0);
			mdata.clear();
			mdata.addAll((List<Map<String, String>>)navDetails.get(0).get("detail"));
		}
		
		if (item == null) return;
		
		switch (planType) {
		case 0:
			busView.setVisibility(View.VISIBLE);
			taxiView.setVisibility(View.GONE);
			
			if (item.get("clock") != null) {
				clockTv.setText(item.get("clock").toString() + "到达");
			}
			if (item.get("time") != null) {
				timeTv.setText(item.get("time").toString());
			}
			if (item.get("miles") != null) {
				milesTv.setText(item.get("miles").toString() + "公里");
			}
			if (item.get("feet") != null) {
				feetTv.setText("步行" + item.get("feet").toString() + "米");
			}
			
			// Unlike the other bus fields, "content" is read with no null check, so a bus plan
			// must carry it. "A_B" renders as A, separator image, B.
			String[] contents = item.get("content").toString().split("_");
			// Clearing first stops a reload from onActivityResult from adding to the previous
			// plan's segments.
			contentLl.removeAllViews();
			for (int i = 0; i < contents.length; i++) {
				TextView tv = new TextView(MapNavigationDetailsActivity.this);
				tv.setTextColor(MapNavigationDetailsActivity.this.getResources().getColor(R.color.black));
				tv.setTextSize(16);
				tv.setText(contents[i]);
				contentLl.addView(tv);
				if (contents.length <= i + 1) {
					break;
				}

				ImageView iv = new ImageView(MapNavigationDetailsActivity.this);
				iv.setBackgroundResource(R.drawable.dz_go_line);
				contentLl.addView(iv);
			}
			break;
		case 1:
			busView.setVisibility(View.GONE);
			taxiView.setVisibility(View.VISIBLE);
			
			if (item.get("time") != null && item.get("miles") != null) { // 这是给自驾设置的标题
				valueTv.setText("自驾方案");
			}
			if (item.get("price") != null) {
				priceTv.setText(item.get("time").toString() + "/" + item.get("miles").toString() + "公里");
			}
			break;
		case 2:
			busView.setVisibility(View.GONE);
			taxiView.setVisibility(View.VISIBLE);
			
			if (item.get("time") != null && item.get("miles") != null) {
				valueTv.setText("步行方案");
			}
			if (item.get("price") != null) {
				priceTv.setText(item.get("time").toString() + "/" + item.get("miles").toString() + "公里");
			}
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_MAP && (resultCode == RESULT_OK || resultCode == 100)) {
			if (data != null) {
				// If the result has no planType, the value becomes -1, and initRouteData then
				// leaves the current list and header as they are.
				planType = data.getIntExtra("planType", -1); // 这是为了重新载入数据
				initRouteData();
				// Needed because mdata was refilled in place, and the ListView does not watch the
				// list itself.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		case R.id.title_right:
			// Started with TO_MAP so the reply reaches onActivityResult. It passes on the current
			// index and planType.
			Intent intent = new Intent(this, MapNavigationMapActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("planType", planType);
			intent.putExtra("fromDetails", true);
			startActivityForResult(intent, TO_MAP);
			break;
		}

	}

}
