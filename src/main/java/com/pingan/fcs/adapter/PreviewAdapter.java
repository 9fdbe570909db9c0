/*
 * Pages through an array of images in a ViewPager, building one inflated layout per page. With
 * fromUpload, each entry is a local file path: it is decoded down, rotated upright and cached by
 * path. Otherwise each entry is an id put into a download URL on the server, and the image is
 * loaded through the Universal Image Loader singleton with a spinner and a percent text. The owner
 * must keep currentPosition in step with the visible page, because only that page shows download
 * progress.
 */
package com.pingan.fcs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pingan.fcs.R;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.PicUtill;

import java.util.HashMap;
import java.util.Map;

public class PreviewAdapter extends PagerAdapter  {

	private String[] mPaths;
	private boolean mFromUpload;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Created on first use and keyed by local path. It holds every decoded drawable for the life
	 * of the adapter, so revisiting a page skips decoding.
	 */
	private Map<String, BitmapDrawable> cacheBitmap;
	private DisplayImageOptions options;

	/**
	 * Leaves mPaths null, so getCount is 0 and no page is ever built.
	 */
	public PreviewAdapter(Context cx){
		mContext = cx;
	}
	
	public PreviewAdapter(Context cx,String[] paths,boolean fromUpload){
		mPaths = paths;
		mFromUpload = fromUpload;
		mContext = cx;
		mInflater = LayoutInflater.from(cx);
		// Empty or failing URIs show the load_image_fail drawable. Images are cached on disc,
		// decoded as RGB_565 with EXIF rotation applied, and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_image_fail)
				.showImageOnFail(R.drawable.load_image_fail).resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	@Override
	public int getCount() {
		return mPaths != null ? mPaths.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Each page object is the inflated layout itself, as returned by instantiateItem.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = mInflater.inflate(R.layout.item_pager_image, null);
		assert imageLayout != null;
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		final TextView percentTv = (TextView) imageLayout.findViewById(R.id.per_download);

		// Built for every page, but only the remote branch below uses it.
		String url = "http://" + CApplication.getInstance().getWANLITONG()
				+ "do/common/json/ImageDownload/download/" + mPaths[position] + ".big";

		if(mFromUpload){
			String path = mPaths[position];
		if(!TextUtils.isEmpty(path)){
			if(cacheBitmap == null){
				cacheBitmap = new HashMap<String, BitmapDrawable>();
			}
			if(cacheBitmap.get(path) == null){
				// Downsamples to about 500x500, then rotates by the angle read from the file so
				// the photo shows upright.
				Bitmap bitmap = PicUtill.getSmallBitmap(path,500,500);
				int rotate = PicUtill.readPictureDegree(path);
				bitmap = PicUtill.rotateBitmap(bitmap, rotate);
				BitmapDrawable bmDrawable = new BitmapDrawable(mContext.getResources(),bitmap);
				cacheBitmap.put(path, bmDrawable);
				imageView.setImageDrawable(bmDrawable);
			}else{
				imageView.setImageDrawable(cacheBitmap.get(path));
			}
			
		}
		}else{
			ImageLoader.getInstance().displayImage(url, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
							percentTv.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
							percentTv.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							percentTv.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Only the page set as current updates its text. Example: 512 of 2048
                            // bytes gives (int)(0.25*100) = 25, shown as "25%".
                            if(position == currentPosition) {
                                int per = (int) ((float) current / (float) total * 100);
                                percentTv.setText(String.valueOf(per) + "%");
                            }
                        }
					});
		}
		// Added at index 0; isViewFromObject matches the page by identity, so the order of
		// children does not matter.
		container.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

    /**
     * Set by the owner as the pager changes page. It defaults to 0, so before any call only page 0
     * shows progress.
     */
    private int currentPosition;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
