package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.List;

public class CompanyListBaoXianAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<CompanyEntity> mData;
	private boolean showFaren=false;
	private boolean showDate=false;
	private String gaoliang="";
	public CompanyListBaoXianAdapter(Context context, List<CompanyEntity> data){
		mInflater = LayoutInflater.from(context);
		mData = data;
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
		Holder holder = null;
		CompanyEntity entity = mData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.company_list_item, null);
			holder = new Holder();
			holder.codeLabel = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			holder.faren_label = (TextView) convertView.findViewById(R.id.faren_tv);
			holder.faren= (TextView) convertView.findViewById(R.id.faren);
			holder.date_label= (TextView) convertView.findViewById(R.id.date_tv);
			holder.date= (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String shortDesc=entity.getCompanyShortDesc();
		String companyCode=entity.getCompanyCode();
		String corPorateRepresentative=entity.getCorporateRepresentative();
		String dateInvest=entity.getDateInvest();
		if(!TextUtils.isEmpty(shortDesc)){
			holder.title.setText(shortDesc);
		}else{
			holder.title.setText("");
		}
		if(!TextUtils.isEmpty(companyCode)){
			if(companyCode.equals("null")){
				holder.value.setVisibility(View.INVISIBLE);
				holder.codeLabel.setVisibility(View.INVISIBLE);
			}else{
				holder.value.setText(companyCode);
				holder.codeLabel.setVisibility(View.VISIBLE);
				holder.value.setVisibility(View.VISIBLE);
			}
		}else{
			holder.value.setText("");
			holder.codeLabel.setVisibility(View.VISIBLE);
			holder.value.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(corPorateRepresentative)){
				holder.faren.setText(corPorateRepresentative);
		}else{
				holder.faren.setText("");
		}
		if(!TextUtils.isEmpty(dateInvest)){
				holder.date.setText(dateInvest);
		}else{
				holder.date.setText("");
		}
		if(isShowFaren()){
			holder.faren_label.setVisibility(View.VISIBLE);
			holder.faren.setVisibility(View.VISIBLE);
		}else{
			holder.faren_label.setVisibility(View.GONE);
			holder.faren.setVisibility(View.GONE);
		}
		if(isShowDate()){
			holder.date_label.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
		}else{
			holder.date_label.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(getGaoliang())&&!TextUtils.isEmpty(corPorateRepresentative)){
			if(corPorateRepresentative.contains(getGaoliang())){
				int index=0;
				index=corPorateRepresentative.indexOf(getGaoliang());
				int len=getGaoliang().length();
				Spanned temp = Html.fromHtml(corPorateRepresentative.substring(0, index)+"<font color=#FF0000>"+corPorateRepresentative.substring(index, index+len)+"</font>"+corPorateRepresentative.substring(index+len, corPorateRepresentative.length()));
				holder.faren.setText(temp);
			}
			
		}
		return convertView;
	}

	class Holder {
		TextView title;
		TextView value;
		TextView codeLabel;
		TextView faren_label;
		TextView faren;
		TextView date_label;
		TextView date;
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
	
}
