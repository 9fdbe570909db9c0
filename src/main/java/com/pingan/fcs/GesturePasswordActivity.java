/*
 * Shows a nine-point gesture pad above a nine-cell preview grid. mdata holds one "isFill" flag per
 * cell and is the same list the adapter renders. When the pad reports a non-empty message,
 * getLastPwd reads the gesture stored under LAST_PWD in the "config" preferences and fills the
 * cells whose digits it contains. The message is then shown in red when it marks an error and in
 * white otherwise. The title's left button closes the screen.
 */
package com.pingan.fcs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.NinePointLineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GesturePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout nine_con = null;
	private TextView showInfo = null;
	private GridView reviewView = null;
	private SharedPreferences shareDate;
	NinePointLineView nv = null;
	private MyGridViewAdapter adapter = null;
	/**
	 * Entry k matches digit k of a stored gesture. Edits to these maps reach the grid only after
	 * adapter.notifyDataSetChanged().
	 */
	private List<Map<String, Boolean>> mdata = new ArrayList<Map<String, Boolean>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_pwd_act);
		initView();
		initListener();
		initdata();
	}

	@Override
	public void initView() {
		super.initView();
		showInfo = (TextView) findViewById(R.id.show_set_info);
		nine_con = (LinearLayout) findViewById(R.id.nine_con);
		reviewView = (GridView) findViewById(R.id.review_gv);
		button_left = (Button)findViewById(R.id.title_Left);
	}

	@Override
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
	}

	private void initdata() {
		shareDate = getSharedPreferences("config", MODE_PRIVATE);
		// Exactly nine unfilled cells are created before the adapter is attached, so getLastPwd
		// can index cells 0 to 8.
		for (int i = 0; i < 9; i++) {
			Map<String, Boolean> mapData = new HashMap<String, Boolean>();
			mapData.put("isFill", false);
			mdata.add(mapData);
		}
		adapter = new MyGridViewAdapter(this, mdata);
		reviewView.setAdapter(adapter);

		nv = new NinePointLineView(GesturePasswordActivity.this);
		nine_con.addView(nv);
		getSetPwd();
		shareDate.getBoolean("IS_SET_FIRST", false);

		// Empty messages are ignored, so neither the text nor the grid changes for them.
		nv.onGetGestureMsg(new NinePointLineView.GetGestureListener() {
			@Override
			public void onGetGestureMsg(String msg, boolean isWrongMsg) {
				if (!TextUtils.isEmpty(msg)) {
					getLastPwd();
					showInfo.setText(msg);
					if (isWrongMsg) {
						showInfo.setTextColor(Color.parseColor("#ff0000"));
					} else {
						showInfo.setTextColor(Color.parseColor("#ffffff"));
					}
				}
			}
		});
	}

	public void getSetPwd() {
		showInfo.setText("请绘制解锁图案");
	}

	/**
	 * 读取最近一次绘制的手势，将其中包含的点在预览网格中标记为已填充
	 * */

	private void getLastPwd() {
		// Every cell is cleared first, so cells from an earlier gesture do not stay lit when
		// nothing is stored.
		for (int i = 0; i < mdata.size(); i++) {
			Map<String, Boolean> map = mdata.get(i);
			map.put("isFill", false);
		}
		String mpwd = shareDate.getString("LAST_PWD", "-1");
		// "-1" is the default that means no gesture was saved. In that case the parsing and
		// filling below are skipped.
		if (mpwd.length() > 0 && !mpwd.equals("-1")) {
			int temp[] = new int[mpwd.length()];
			for (int i = 0; i < temp.length; i++) {
				// Each character is parsed as one digit, so "0476" gives [0,4,7,6]. A non-digit
				// character throws NumberFormatException.
				temp[i] = Integer.parseInt(mpwd.substring(i, i + 1));
			}
			// Sorting ascending lets a single pass over the cells match the digits in order, so
			// [0,4,7,6] becomes [0,4,6,7].
			int temp2[] = sortArray(temp);
			int j = 0;
			// This is a merge-style walk where j advances only when the cell index equals the next
			// digit. For [0,4,6,7], cells 0, 4, 6 and 7 are filled, and the loop stops at k=8
			// because j has reached 4.
			for (int k = 0; k < mdata.size(); k++) {
				if (temp2.length == j) {
					break;
				}
				if (temp2[j] == k) {
					j++;
					mdata.get(k).put("isFill", true);
				} else {
					mdata.get(k).put("isFill", false);
				}

			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Bubble sort that moves the smallest remaining value to position i on each outer pass. It
	 * sorts the given array in place and returns that same array.
	 */
	private int[] sortArray(int[] arr) {
		int len = arr.length;
		for (int i = 0; i < len - 1; i++) {
			for (int j = len - 1; j > i; j--) {
				if (arr[j] < arr[j - 1]) {
					int temp = arr[j];
					arr[j] = arr[j - 1];
					arr[j - 1] = temp;
				}
			}
		}
		return arr;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_Left:
			finish();
			break;
		}
	}

	/**
	 * Renders each map in the shared list as a filled or blank point image.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Boolean>> data;

		public MyGridViewAdapter(Context context,
				List<Map<String, Boolean>> data) {
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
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
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Boolean> mapdata = data.get(position);
			Holder holder = null;
			// Views handed back by the GridView are reused through the Holder in their tag, so
			// only new views inflate the layout.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gesture_item, null);
				holder = new Holder();
				holder.gesItemIv = (ImageView) convertView
						.findViewById(R.id.gesture_iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (mapdata.get("isFill")) {
				holder.gesItemIv.setImageResource(R.drawable.password_point);
			} else {
				holder.gesItemIv.setImageResource(R.drawable.password_blank);
			}

			return convertView;
		}
	}

	class Holder {
		ImageView gesItemIv;
	}

}
