/*
 * Lists companies as rows of short name and insurance code, and opens the company detail screen
 * when a row is tapped. getView binds each CompanyEntity into a recycled row through its Holder,
 * treating empty text and the literal null as missing. The click handler looks the company up
 * again in CompanyMountData.hmGroup by getIndexCompany and passes that entity, not the row's own,
 * as the ce extra.
 */
package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.guquan.CompanyDetailsActivity;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.List;

public class RecentViewAdapter extends BaseAdapter{
	    private Context context;
	    private LayoutInflater mInflater;
	    private List<CompanyEntity> mData;
	    /**
	     * Overwritten on every getView call, so it only holds the most recently bound entity.
	     */
	    CompanyEntity entity;
	    public RecentViewAdapter(Context context,List<CompanyEntity> data) {
	        this.context = context;
	        this.mInflater = LayoutInflater.from(context);
	        mData = data;
	    }
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (mData == null || mData.size() == 0) {
	            convertView = mInflater.inflate(R.layout.guanzhu_list_item, null);
	        }
			entity = mData.get(position);

	        if (entity != null) {
	            Holder holder;
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.guanzhu_list_item, null);
	                holder = new Holder();
	                holder.nameTv= (TextView) convertView.findViewById(R.id.company_name_tv);
	                holder.title = (TextView) convertView.findViewById(R.id.guanzhu_title);
	                holder.value= (TextView) convertView.findViewById(R.id.guanzhu_value);
	                convertView.setTag(holder);
	            } else {
	                holder = (Holder) convertView.getTag();
	            }
	            
	            // The literal text null counts as missing, so the row shows an empty title rather
	            // than that word.
	            if (!TextUtils.isEmpty(entity.getCompanyShortDesc()) && !"null".equals(entity.getCompanyShortDesc())) {
	            	holder.title.setText(entity.getCompanyShortDesc());
	            	 // When the short name equals the jituan_zongbu string, the code label turns
	            	 // INVISIBLE, keeping its space, and the value turns GONE.
	            	 if (context.getString(R.string.jituan_zongbu).equals(entity.getCompanyShortDesc())) {
	            		 holder.nameTv
	                        .setVisibility(View.INVISIBLE);
	                holder.value.setVisibility(View.GONE);
	            	 }else{
	            		 // Both views are made visible again because a recycled row may come from
	            		 // that special entry.
	            		 holder.nameTv
	                     .setVisibility(View.VISIBLE);
	            		 	holder.value.setVisibility(View.VISIBLE);

	            		// 显示保险代码
	            		 if (!TextUtils.isEmpty(entity.getCompanyCode()) && !"null".equals(entity.getCompanyCode())) {
	            			 holder.nameTv.setVisibility(View.VISIBLE);
	            			 holder.value.setText(entity.getCompanyCode());
	            		 	}else{
	            			 holder.value.setText("");
	            		 	}
	            		 }
	            	 }else{
	            		 holder.title.setText("");
	            		 holder.nameTv.setVisibility(View.VISIBLE);
	            		 holder.value.setVisibility(View.VISIBLE);
	            		 holder.value.setText("");
	            	 }
	            // The background and click listener are set on every bind, so a recycled row
	            // points at its new position.
	            convertView.setBackgroundColor(Color.WHITE);
	            convertView.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                    Intent intent = new Intent(context,
	                            CompanyDetailsActivity.class);
	                    // Reads mData by the captured position rather than the entity field, which
	                    // later binds overwrite.
	                    CompanyEntity temp = mData.get(position);

	                    CompanyEntity ce = CompanyMountData.hmGroup.get(temp.getIndexCompany());

	                    intent.putExtra("ce", ce);
	                    context.startActivity(intent);
	                }
	            });
	        }
			return convertView;
		}
	    
	    class Holder{
	    	TextView title,nameTv,value;
	    }
}
