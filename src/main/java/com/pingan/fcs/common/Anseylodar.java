/*
 * Loads images through a PortraitLodar and hands them to ImageViews through callbacks. Each show
 * method first stores the URL in the view's tag. When the callback runs, it compares the delivered
 * URL with the current tag, so a view that was reused for another URL ignores an older result. The
 * variants differ in which placeholder they show, or, in showimgAnsy1, they resize the view to the
 * screen width and decode the cached file again. Every call passes size MIDDLE and 0 as the last
 * argument.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pingan.fcs.R;

import java.io.File;

public class Anseylodar {
	private Context mContext;
	/**
	 * Size codes handed to PortraitLodar; only MIDDLE is passed anywhere in this class.
	 */
	public static final int SMALL = 1;
	public static final int MIDDLE = 2;
	public static final int LARGE = 3;

	private PortraitLodar portraitLodar;

	/**
	 * The context goes only to the loader; mContext stays null until setContext() is called.
	 */
	public Anseylodar(Context mcontext) {
		portraitLodar = new PortraitLodar(mcontext);
	}

	/**
	 * Fallback order: the given bitmap, then the application-wide default icon, then the bundled
	 * defaultico drawable.
	 */
	public static void setImagebg(ImageView imageview, Bitmap bitmap) {
		if (bitmap != null) {
			imageview.setImageBitmap(bitmap);
		} else {
			if (CApplication.default_ico != null) {
				imageview.setImageBitmap(CApplication.default_ico);
			} else {

				imageview.setImageResource(R.drawable.defaultico);
			}

		}
	}

	public boolean downloadUrlImage(String imageurl) {
		// Returns loadImageFinish's result unchanged; the callback built for it does nothing with
		// the delivered bitmap.
		return portraitLodar.loadImageFinish(imageurl,
				getImagelodarcallback(imageurl), MIDDLE, 0);
	}
	
	public void showimgAnsy(ImageView imgview, String imgurl) {
		imgview.setTag(imgurl);
		portraitLodar.loadImage(imgurl, getImagelodarcallback2(imgview),
				MIDDLE, 0);
	}
	public Bitmap showimgAnsy1(ImageView imgview, String imgurl,int size,Context context) {
		imgview.setTag(imgurl);
		 
		// Returns whatever loadImage1 returns at call time; the callback may later resize the view
		// and replace its bitmap.
		return portraitLodar.loadImage1(imgurl, getImagelodarcallback3(imgview,size,context),
				MIDDLE, 0);
	}
	
	public void showimgAnsy3(ImageView imgview, String imgurl) {
		imgview.setTag(imgurl);
		 
		// Uses loadImage1 like showimgAnsy1 but with the plain callback, so the view is neither
		// resized nor reloaded from disk.
		portraitLodar.loadImage1(imgurl, getImagelodarcallback2(imgview),
				MIDDLE, 0);
	}

	public void showimgAnsy(ImageView imgview, final String imgurl,
			final int defaultPicRes) {
		imgview.setTag(imgurl);
		portraitLodar.loadImage(imgurl, getImagelodarcallback2(imgview,
				defaultPicRes), MIDDLE, 0);
	}

	private static PortraitLodar.PortraitImgCallback getImagelodarcallback2(
			final ImageView imgview) {
		return new PortraitLodar.PortraitImgCallback() {
			@Override
			public void loadedImage(String imgurl, Bitmap imgbitmap) {
				// A result for a view whose tag has changed is dropped, so the view keeps the
				// picture of its new URL; a null bitmap shows the placeholder.
				if (imgurl.equals(imgview.getTag().toString())
						&& imgbitmap != null) {
					imgview.setImageBitmap(imgbitmap);
				} else if (imgurl.equals(imgview.getTag().toString())) {
					imgview.setImageResource(R.drawable.wenti_xiangce);
				}
			}
		};
	}

	private static PortraitLodar.PortraitImgCallback getImagelodarcallback2(
			final ImageView imgview, final int defaultPicRes) {
		return new PortraitLodar.PortraitImgCallback() {
			@Override
			public void loadedImage(String imgurl, Bitmap imgbitmap) {
				// Same tag check as the one-argument overload, but a null bitmap shows
				// defaultPicRes instead of the fixed placeholder.
				if (imgurl.equals(imgview.getTag().toString())
						&& imgbitmap != null) {
					imgview.setImageBitmap(imgbitmap);
				} else if (imgurl.equals(imgview.getTag().toString())) {
					imgview.setImageResource(defaultPicRes);
				}
			}
		};
	}

	private static PortraitLodar.PortraitImgCallback getImagelodarcallback(
			final String tag) {
		return new PortraitLodar.PortraitImgCallback() {
			@Override
			public void loadedImage(String imgUrl, Bitmap imgBitmap) {
				if (imgUrl.equals(tag)) {

				}
			}
		};
	}
	
	private static PortraitLodar.PortraitImgCallback getImagelodarcallback3(final ImageView imgview,final int size,final Context  mcontext) {
		return new PortraitLodar.PortraitImgCallback() {
			@Override
			public void loadedImage(String imgurl, Bitmap imgbitmap) {
				// The delivered bitmap is used only for its proportions; the picture actually
				// shown is decoded from the cache file below.
				if (imgurl.equals(imgview.getTag().toString())
						&& imgbitmap != null) {
 
					WindowManager wm = (WindowManager)mcontext.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay(); 
					// Display size minus 32 px in each dimension; the height serves only as a
					// decode bound for createBitmap.
					int screenWidth = display.getWidth() - 32;
					int screenHeight = display.getHeight() - 32;
					int  imgWidth=imgbitmap.getWidth();
					int imgheight=imgbitmap.getHeight();
						
					// Height-to-width ratio. For example, a 400×300 bitmap gives 0.75, so on a
					// 1080 px wide display (screenWidth 1048) the view becomes 1048 wide and 786
					// high.
					float f= (float)imgheight/(float)imgWidth;
						
					// 按屏幕宽度等比缩放显示区域
					ViewGroup.LayoutParams params = imgview.getLayoutParams();
					params.height  = (int) (screenWidth * f);
					params.width  = screenWidth;
					imgview.setLayoutParams(params);
						
					String savePath=FileUtils.getImagesPath();
					// The cache file name is the MD5 of the URL followed by "I", inside
					// FileUtils.getImagesPath().
					String FileName = MD5Util.MD5(imgurl) + "I";
					Bitmap bitmap =  PicUtill.createBitmap(savePath + File.separator + FileName, screenWidth, screenHeight);
						
			 		imgview.setImageBitmap(bitmap);
				}
			}
		};
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Keeps this field and the loader's context in step.
	 */
	public void setContext(Context context) {
		this.mContext = context;
		portraitLodar.setmContext(context);
	}

}
