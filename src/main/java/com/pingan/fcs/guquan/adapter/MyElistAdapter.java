/*
 * Feeds an expandable list of companies, where each group is a list of CompanyEntity rows and its
 * title comes from the string resource id at the same index in groupRes. Group headers show an
 * arrow for the expanded state and the group's child count. Each child row shows the short name,
 * code, representative and date. Flags set through the setters decide whether the representative
 * and date columns are visible, and a non-empty gaoliang marks its first match in the
 * representative text in red. The setters only store values, and rows change the next time
 * getChildView runs.
 */
package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.List;

public class MyElistAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater mInflater;
	private boolean showFaren = false;
	private boolean showDate = false;
	private String gaoliang = "";
	
	private List<List<CompanyEntity>> child;
	/**
	 * Parallel to child: entry i is the title string id for group i, so it needs at least as many
	 * entries as child has groups.
	 */
	private List<Integer> groupRes;
	
	private Context mContext;
	
	public MyElistAdapter(Context mContext,List<List<CompanyEntity>> list,List<Integer> groupRes) {
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.child = list;
		this.groupRes = groupRes;
	}
	
	@Override
	public int getGroupCount() {
		return child.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mContext.getResources().getString(groupRes.get(groupPosition));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// A new header is inflated on every call and convertView is ignored, so the arrow and
		// count match the current state.
		RelativeLayout glayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.group_layout, null);
   		ImageView iv = (ImageView) glayout.findViewById(R.id.giv);
   		if(isExpanded){
   			iv.setImageResource(R.drawable.neiye_arrow1);
   		}else{
   			iv.setImageResource(R.drawable.neiye_arrow2);
   		}
   		
   		TextView tv = (TextView) glayout.findViewById(R.id.gtv);
   		TextView num = (TextView)glayout.findViewById(R.id.num);
   		
   		tv.setText(mContext.getResources().getString(groupRes.get(groupPosition)));
   		int number = getChildrenCount(groupPosition);
   		num.setText(String.valueOf(number));
		return glayout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		 CompanyEntity entity = (CompanyEntity) getChild(groupPosition,
				childPosition);
		
		Holder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.company_list_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.value =  (TextView) convertView.findViewById(R.id.value);
			
			//法人的相关布局
			holder.faren_label = (TextView) convertView.findViewById(R.id.faren_tv);
			holder.faren = (TextView)convertView.findViewById(R.id.faren);
			
			//成立日期的相关布局
			holder.date_label = (TextView) convertView.findViewById(R.id.date_tv);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		String shortDesc = entity.getCompanyShortDesc();
		String companyCode = entity.getCompanyCode();
		String corPorateRepresentative = entity.getCorporateRepresentative();
		String dateInvest = entity.getDateInvest();
		//组织显示内容
		//控股公司
		if(!TextUtils.isEmpty(shortDesc)){
			holder.title.setText(shortDesc);
		}else{
			holder.title.setText("");
		}
		
		//保险代码
		if(!TextUtils.isEmpty(companyCode)){
			holder.value.setText(companyCode);
		}else{
			holder.value.setText("");
		}
		
		//法人
		if(!TextUtils.isEmpty(corPorateRepresentative)){
			holder.faren.setText(corPorateRepresentative);
		}else{
			holder.faren.setText("");
		}
		
		//成立日期
		if(!TextUtils.isEmpty(dateInvest)){
			holder.date.setText(dateInvest);
		}else{
			holder.date.setText("");
		}
		
		//法人
		if(isShowFaren()){
			holder.faren_label.setVisibility(View.VISIBLE);
			holder.faren.setVisibility(View.VISIBLE);
		}else{
			holder.faren_label.setVisibility(View.GONE);
			holder.faren.setVisibility(View.GONE);
		}
		
		//成立日期
		if(isShowDate()){
			holder.date_label.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
		}else{
			holder.date_label.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
		}
		
		//做高亮的显示
		if(!TextUtils.isEmpty(getGaoliang()) && !TextUtils.isEmpty(corPorateRepresentative) && corPorateRepresentative.contains(getGaoliang())){
			int index = corPorateRepresentative.indexOf(getGaoliang());
			int len = getGaoliang().length();
			//法人
			
			Spanned temp = Html.fromHtml(TextUtils.htmlEncode(corPorateRepresentative.substring(0, index))+"<font color=#FF0000>"
					+TextUtils.htmlEncode(corPorateRepresentative.substring(index, index+len))+"</font>"+TextUtils.htmlEncode(corPorateRepresentative.substring(index+len,corPorateRepresentative.length())));
			// This replaces the plain text set above; without a match the plain text stays.
			holder.faren.setText(temp);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
	

	public boolean isShowFaren() {
		return showFaren;
	}

	public void setShowFaren(boolean showFaren) {
		this.showFaren = showFaren;
	}
	
	public String getGaoliang() {
		return gaoliang;
	}

	public void setGaoliang(String gaoliang) {
		this.gaoliang = gaoliang;
	}



	class Holder{
		TextView title;
		TextView value;
		TextView faren_label; //法人
		TextView faren;
		TextView date_label; //成立日期
		TextView date;
	}

}
