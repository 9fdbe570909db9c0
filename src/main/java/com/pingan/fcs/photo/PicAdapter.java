/*
 * Feeds a grid from a list of ImageItem held by reference. Each cell is inflated once, with a
 * holder caching its ImageView and CheckBox. Every call reloads the thumbnail through ImageLoader
 * and sets the check from the item, so selection changes show after notifyDataSetChanged.
 */
package com.pingan.fcs.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingan.fcs.R;

import java.util.List;

/**
 * Grid cells of PhotoActivity: each image's thumbnail (loaded from its file) with a check mark
 * when it is selected.
 */
public class PicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ImageItem> dataList;
	private DisplayImageOptions options;

	public PicAdapter(Context context, List<ImageItem> dataList) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		// Built once for all cells. A failed load shows load_image_fail, decoded images are kept
		// in memory, and EXIF orientation is applied so photos appear upright.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.load_image_fail)
				.cacheInMemory(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pic_grid_item, parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.check = (CheckBox) convertView.findViewById(R.id.pic_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), holder.image, options);
		// Set on every call from the item, since a recycled cell's CheckBox keeps the previous
		// image's state. This adapter never writes the check back to the item.
		holder.check.setChecked(item.isSelected());
		return convertView;
	}

	class Holder {
		ImageView image;
		CheckBox check;
	}
}
