/*
 * Lays out one year's profit figures as a grid of gain items by six period columns: first quarter,
 * second quarter, first half, third quarter, fourth quarter and second half. The constructor runs
 * initData, which filters the input rows by year, sorts them by their period label, drops repeated
 * labels and places each row in its column slot in hangListSort, filling gaps with blank rows.
 * getView then draws one gain item per list row, reading index position + 2 from each column's row
 * and tinting the half-year columns and the summary items.
 */
package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiRunAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Input rows: index 0 is the year, index 1 a period label from q1 to q6, and from index 2 on
	 * there is one value per gain item in list order.
	 */
	private List<List<String>> fiList = new ArrayList<List<String>>();
	/**
	 * Holds up to six column rows in display order q1, q2, q5, q3, q4, q6; an unfilled slot is a
	 * blank row, and the last slot may be absent altogether.
	 */
	private List<List<String>> hangListSort = new ArrayList<List<String>>();//排序后符合要求的写入到此集合中，以供显示
	private int width; // 根据屏幕分成的块
	private String year; // 显示年份
	/**
	 * Only its length is read, which gives 11 list rows in getCount and blank rows 14 entries
	 * long.
	 */
	private	String[] gainNames = new String[]{
			"insuranceAll",
			"ciOperation",//车险                 
			"lifeOperation",//寿险                 
			"bankOperationAll",//银行                 
			"bankOperation",//银行保险               
			"investOperation",//投资收益             
			"paperOperation",//有价证券               
			"affianceOperation",//成长性保证金放大倍数     
			"otherOperation",//其他业务收入             
			"gainAll",//业务收入小计               
			"gainDormantpartner" };//潜亏挂账       
	
	/**
	 * Indexed by list position in getView, so it needs at least as many entries as gainNames.
	 */
	private List<Integer> yewuList; // 显示业务的id集合

	/**
	 * Only stores the year; initData has to run again before getView shows that year's figures.
	 */
	public void setYear(String year) {
		this.year = year;
	}

	public LiRunAdapter(Context mContext, List<List<String>> fiList, int width,
			String year, List<Integer> yewuList) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.fiList = fiList;
		this.width = width;
		this.year = year;
		this.yewuList = yewuList;

		// Columns are built only here; later changes to fiList or year need another initData call.
		initData();
	}

	

	@Override
	public int getCount() {
		return gainNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw input row at this position, not one of the displayed columns.
		return fiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 通过条件进行筛选
	public void initData() {
		List<List<String>> hangList = new ArrayList<List<String>>();
		// With a null fiList nothing is rebuilt; on first use hangListSort stays empty and every
		// cell shows blank.
		if(fiList != null){
			for (int i = 0; i < fiList.size(); i++) {

				// 按照年份进行筛选
				if (year.equals(fiList.get(i).get(0))) {
					List<String> ls = fiList.get(i);
					hangList.add(ls);
				}
			}
			hangListSort = new ArrayList<List<String>>();
			
			// Sorting by label puts q1 to q6 in order and makes repeated labels adjacent, which
			// the duplicate loop below relies on.
			Collections.sort(hangList, SORT_BY_QUARTER);
			
			// 对hangList进行排序,query中有重复的要删除
			String q = "";
			if (hangList.size() > 0) {
				q = hangList.get(0).get(1);
				for (int i = 1; i < hangList.size(); i++) {
					String tempQ = hangList.get(i).get(1);
					// Empty labels never count as repeats; for q1, q1, q2 the second q1 is removed
					// and i steps back so the row shifted into its place is checked.
					if (!TextUtils.isEmpty(q) && q.equals(tempQ)) {
						hangList.remove(i);
						i--;
						continue;
					}
					q = hangList.get(i).get(1);
				}
			}
			// Index of the next sorted row still waiting for a slot.
			int j = 0;
			// j advances only when a record fills a slot; once records run out the remaining slots
			// (the half-year ones included) get placeholders, so each column keeps its period.
			for (int i = 0; i < 6; i++) {
				q = j < hangList.size() ? hangList.get(j).get(1) : "";
				List<String> nullList = new ArrayList<String>();
				// Blank rows are getCount() + 3 long, so index position + 2 exists for every gain
				// item.
				for (int k = 0; k < getCount() + 3; k++) {
					nullList.add("");
				}
				// Each earlier pass adds one row, so at i == 4 the list already holds four and the
				// padding loop adds nothing; the q5 row goes in at index 2, shifting q3 and q4 to
				// 3 and 4.
				if (i ==4) {
					while (hangListSort.size() < 2) {
						hangListSort.add(nullList);
						nullList = new ArrayList<String>();
						for (int k = 0; k < getCount() + 3; k++) {
							nullList.add("");
						}
					}
					
					if (("q" + (i + 1)).equalsIgnoreCase(q)) {
						// 第一季和第一半年要合并显示
						String s1 = hangListSort.get(0).get(0);
						String s2 = hangListSort.get(1).get(0);

						// 若q1 和q2 里面都没有数据。则第一半年就为空不显示
						if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
							hangListSort.add(2, nullList);
						} else {
							hangListSort.add(2, hangList.get(j));
						}
						// j moves on even when q5 is replaced by a blank, so q6 is still the next
						// row matched.
						j++;
					} else {
						hangListSort.add(2, nullList);
					}
					continue;
				}

				if (i == 5) {
					while (hangListSort.size() < 5) {
						hangListSort.add(nullList);
						nullList = new ArrayList<String>();
						for (int k = 0; k < getCount() + 3; k++) {
							nullList.add("");
						}
					}
					
					if (("q" + (i + 1)).equalsIgnoreCase(q)) {
						// 第三、四季和下半年要合并显示
						String s3 = hangListSort.get(3).get(0);
						String s4 = hangListSort.get(4).get(0);

						// 若q3 和q4 里面都没有数据。则下半年就为空不显示
						if (TextUtils.isEmpty(s3) && TextUtils.isEmpty(s4)) {
							// Nothing is added here, so hangListSort keeps five rows and getView's
							// size check leaves the last column empty.
							continue;
						} else {
							hangListSort.add(5, hangList.get(j));
							
						}
					} else {
						hangListSort.add(nullList);
					}
					continue;
				}

				// For sorted rows q1, q3, q5: i=0 takes q1, i=1 gets a blank, i=2 takes q3, i=3 a
				// blank, i=4 inserts q5 at index 2 because q1 had data, and i=5 appends a blank,
				// giving q1, blank, q5, q3, blank, blank.
				if (("q" + (i + 1)).equalsIgnoreCase(q)) {
					hangListSort.add(hangList.get(j));
					j++;
				} else {
					hangListSort.add(nullList);
				}
			}
			

		}
	}

	/**
	 * True when every entry is empty or the literal text null.
	 */
	private boolean isListNull(List<String> list) {
		boolean isNull = true;
		for (int i = 0; i < list.size(); i++) {
			String str = list.get(i);
			if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
				isNull = false;
			}
		}
		return isNull;
	}

	/**
	 * Compares the labels at index 1 as strings, so q1 to q6 sort in order; a row without a usable
	 * label throws, and the exception is printed and turned into -1.
	 */
	private final Comparator<List<String>> SORT_BY_QUARTER = new Comparator<List<String>>() {

		@Override
		public int compare(List<String> fi1, List<String> fi2) {
			int i =-1;
			try {
				i = fi1.get(1).compareTo(fi2.get(1));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
			
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The six cells are added in code, each with the fixed column width, only when no
			// recycled view is passed in.
			convertView = mInflater.inflate(R.layout.lirun_fenbu_item, null);
			LinearLayout lirun_layout = (LinearLayout) convertView
					.findViewById(R.id.lirun_layout);
			holder.lirun_layout = lirun_layout;

			holder.tvList = new ArrayList<TextView>();

			// 利润分布表中就只有6列，
			for (int i = 0; i < 6; i++) {
				TextView tv = new TextView(mContext);
				tv.setTextColor(mContext.getResources().getColor(
						R.color.font_blue));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				lp.width = width;
				tv.setLayoutParams(lp);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tv.setBackground(mContext.getResources().getDrawable(
						R.drawable.zheng_jiao_white));
				holder.tvList.add(tv);
				holder.lirun_layout.addView(tv);
			}
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		for (int i = 0; i < 6; i++) {
			String text = "";
			String str = "";
			// A missing column or a row too short for this position leaves the cell blank.
			if(hangListSort.size()>i ){
				List<String> ls = hangListSort.get(i);
				if (ls.size() > position + 2) {
					str  = ls.get(position + 2);
				}
			}
			text = TextUtils.isEmpty(str)?"":str;
			// Cells are read from the layout's children rather than tvList, so the loop stops once
			// the layout has fewer than i + 1 children.
			if(i>=holder.lirun_layout.getChildCount()){
				break;
			}
			
			TextView tv = (TextView) holder.lirun_layout.getChildAt(i);
			// The background is reset on every bind because a recycled cell may still carry
			// another row's tint.
			tv.setBackground(mContext.getResources().getDrawable(
					R.drawable.zheng_jiao_white));
			tv.setText(text);
						
			boolean jiashen = false;
			
			//代表半年
			if(i==2 || i==5 ){
				jiashen = true;
				tv.setBackground(mContext.getResources().getDrawable(R.drawable.zheng_jiao_qian_blue));
			}
			
			// Summary gain items get a stronger tint, shen_blue in the half-year columns and
			// qian_blue elsewhere; all other items keep white except in the half-year columns.
			switch (yewuList.get(position)) {
			case R.string.insuranceAll:
			case R.string.bankOperationAll:
			case R.string.investOperation:
			case R.string.otherOperation:
			case R.string.gainAll:
			case R.string.gainDormantpartner:
				if(jiashen)
					tv.setBackground(mContext.getResources().getDrawable(R.drawable.zheng_jiao_shen_blue));
				else
					tv.setBackground(mContext.getResources().getDrawable(R.drawable.zheng_jiao_qian_blue));
				break;
			default:
				break;
			}
			
			tv.setHeight(Utils.dip2px(mContext, 40.0F));

		}

		return convertView;

	}

	class Holder {
		LinearLayout lirun_layout;
		List<TextView> tvList;
	}
}
