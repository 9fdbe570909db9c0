package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.guquan.entity.CompanyEntity;

import java.util.List;

public class GuanzhuAdapter extends BaseAdapter {
	private int mRightWidth = 0;
	private LayoutInflater mInflater;
	private List<CompanyEntity> mData;
	private Context context;
	private onRightItemClickListener mListener = null;
	private onRightItemClickListener mListener2 = null;
	private onLeftItemClickListener mleftListener = null;

	public GuanzhuAdapter(Context context, List<CompanyEntity> data,
			int rightWidth) {
		this.context = context;
		if (context != null) {
			mInflater = LayoutInflater.from(context);
		}
		mData = data;
		mRightWidth = rightWidth;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		CompanyEntity entity = null;
		if (mData != null) {
			entity = mData.get(position);
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.guanzhu_list_item, null);
			holder = new Holder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right1 = (RelativeLayout) convertView
					.findViewById(R.id.item_right1);
			holder.item_right2 = (TextView) convertView
					.findViewById(R.id.item_right2);
			holder.title = (TextView) convertView
					.findViewById(R.id.guanzhu_title);
			holder.value = (TextView) convertView
					.findViewById(R.id.guanzhu_value);
			holder.ce = entity;
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.company_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (entity == null) {
			holder.title.setText("");
		} else {
			if (!TextUtils.isEmpty(entity.getCompanyShortDesc())
					&& !"null".equals(entity.getCompanyShortDesc())) {
				holder.title.setText(entity.getCompanyShortDesc());
			} else {
				holder.title.setText("");
			}
			if (context.getString(R.string.jituan_zongbu).equals(
					entity.getCompanyShortDesc())) {
				holder.nameTv.setVisibility(View.INVISIBLE);
				holder.value.setVisibility(View.GONE);
			} else {
				holder.nameTv.setVisibility(View.VISIBLE);
				holder.value.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(entity.getCompanyCode())
						&& !"null".equals(entity.getCompanyCode())) {
					holder.nameTv.setVisibility(View.VISIBLE);
					holder.value.setText(entity.getCompanyCode());
				} else {
					holder.value.setText("");
				}
			}
		}
		convertView.setBackgroundColor(Color.WHITE);

		holder.item_right2.setWidth(mRightWidth / 2);
		holder.item_right1.getLayoutParams().width = mRightWidth / 2;

		holder.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mleftListener != null) {
					mleftListener.onLeftItemClick(v, position);
				}
			}
		});

		
		holder.item_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		holder.item_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener2 != null) {
					mListener2.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	public class Holder {
		public CompanyEntity ce;
		TextView title;
		TextView value;
		TextView nameTv;
		RelativeLayout item_left;
		RelativeLayout item_right1;
		TextView item_right2;
	}

	/**
	 * 创建 左边Item的点击接口
	 * */
	public interface onLeftItemClickListener {
		void onLeftItemClick(View v, int position);
	}

	public void setOnLeftItemClickListener(onLeftItemClickListener leftListener) {
		mleftListener = leftListener;
	}

	/***
	 * 创建右边侧滑Item的点击接口
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
	public void setOnRightItemClickListener2(onRightItemClickListener listener) {
		mListener2 = listener;
	}
}
