/*
 * Adapts a list of map search results into list rows showing a name, an address and a distance.
 * The distance is read as a numeric string in metres and shown in kilometres. Rows are only filled
 * in while the own position is known, meaning not both 0.0. Clicks are forwarded to an optional
 * ItemClick listener together with the row position. sort() reorders the backing list by that same
 * distance string, and gps2m offers a great-circle distance in metres between two coordinates.
 */
package com.pingan.fcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.entity.MapSearchEntity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapAroundAdapter extends BaseAdapter{
	
	public interface ItemClick{
		void onClick(View view,int position);
	}
	class Holder{
		TextView map_name_tv;
		TextView map_addr_tv;
		TextView map_range_tv;
	}
	private LayoutInflater mInflater;
	private Context context;
	private List<MapSearchEntity> mapAroundList;
	/**
	 * Earth radius in metres, the well-known WGS84 equatorial value, so gps2m returns metres.
	 */
	private final double EARTH_RADIUS = 6378137.0;
	/**
	 * Together with selfLongitude this is the own position. Both at 0.0 counts as unknown in
	 * getView, and rows are then left blank.
	 */
	private double selfLatitude;
	private double selfLongitude;
	private ItemClick listener = null;
	/**
	 * 构造器
	 * @param context
	 * @param data
	 */
	public MapAroundAdapter(Context context , List<MapSearchEntity> data,double latitude,double longitude) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mapAroundList = data;
		selfLatitude = latitude;
		selfLongitude = longitude;
	}
	
	public void setSelfLatitude(double selfLatitude) {
		this.selfLatitude = selfLatitude;
	}
	
	public void setSelfLongitude(double selfLongitude) {
		this.selfLongitude = selfLongitude;
	}

	@Override
	public int getCount() {
		return mapAroundList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapAroundList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private final Comparator<MapSearchEntity> SORT_BY_DISTANCE = new Comparator<MapSearchEntity>() {
		@Override
		public int compare(MapSearchEntity m1, MapSearchEntity m2) {
			// If either distance fails to parse, result stays -1, so the first argument is ordered
			// before the second.
			int result = -1;
			try {
				Double di1 = Double.parseDouble(m1.getDistance()),di2 = Double.parseDouble(m2.getDistance());
				result =  di1.compareTo(di2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

    /**
     * Sorts the caller's list itself, because the constructor keeps that reference rather than a
     * copy.
     */
    public void sort(){
    	Collections.sort(mapAroundList, SORT_BY_DISTANCE);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into a final local so the click listener below can capture the row index.
		final int pos = position; 
		Holder holder;
		// A row made while the own position was unknown has no holder, so it is not reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.map_around_item, null);
				if (selfLatitude != 0.0 || selfLongitude != 0.0) {
					holder = new Holder();
					holder.map_name_tv = (TextView) convertView
							.findViewById(R.id.map_name_tv);
					holder.map_addr_tv = (TextView) convertView
							.findViewById(R.id.map_addr_tv);
					holder.map_range_tv = (TextView) convertView.findViewById(R.id.map_range_tv);
					convertView.setTag(holder);
				} else {
				return convertView;
			}
		}else {
			holder = (Holder) convertView.getTag();
		}
		// The position is checked against the list before use, so a count that no longer matches
		// the list does not throw here.
		if(mapAroundList!=null && position < mapAroundList.size()){
			final MapSearchEntity mse = mapAroundList.get(position);
			// The listener field is read at click time, so a listener set after the rows were
			// built still receives clicks.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onClick(v, pos);
					}
				}
			});
			if (mse != null) {
				holder.map_name_tv.setText(mse.getCompanyName());
				holder.map_addr_tv.setText(mse.getAddress());
				try {
					// Example: "1234" becomes 1.234 and shows "1.2km", while "500" or less shows
					// "<0.5km". A string that won't parse leaves the range text as it was, which
					// may be left over from a reused row.
					double distance = Double.parseDouble(mse.getDistance());
				 if(distance > 500){
					distance /= 1000.0;
            		BigDecimal bd = new BigDecimal(distance);
            		DecimalFormat df = new DecimalFormat("#0.0");
            		holder.map_range_tv.setText(df.format(bd)+"km");
            	}else{
            		holder.map_range_tv.setText("<0.5km");
            	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}
    public void setOnItemClickListener(ItemClick listener){
    	this.listener = listener;
    }
	 /**
	  * Haversine formula: a and b are the latitude and longitude differences in radians, s is
	  * first the central angle and then metres on a sphere of EARTH_RADIUS. The result is rounded
	  * to whole metres.
	  */
	 public double gps2m( double lat_a, double long_a, double lat_b, double long_b ){
         double radLat1 = (lat_a * Math.PI / 180.0);
         double radLat2 = (lat_b * Math.PI / 180.0);
         double a = radLat1 - radLat2;
         double b = (long_a - long_b) * Math.PI / 180.0;
         double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
         s = s * EARTH_RADIUS;
         s = Math.round(s * 10000) / 10000;
         return Math.round(s);
    }
}
