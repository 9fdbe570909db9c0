/*
 * Decoding helpers that bound memory through inSampleSize, a Matrix wrapper for rotating and
 * scaling, and a disk cache whose file name is derived from the URL, so getbitmapAndwrite and
 * getFromFile agree on where a picture lives. A download goes through getbitmapAndwrite, which
 * writes the file and reads it back through getFromFile. Later calls can use getFromFile alone and
 * download only when it returns null.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: bounded decoding, EXIF rotation, JPEG compression and the download cache of
 * pictures by URL (FileUtils.getImagesPath()/MD5(url) + "I").
 */
public class PicUtill {

	/** The picture at path, sampled down by powers of two until about maxW x maxH; null if unreadable. */
	public static Bitmap createBitmap(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the dimensions, without allocating pixels; a file that cannot
		// be decoded leaves them non-positive.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the next halving still reaches the limit on either side. For
		// example 4000x3000 with limits 800x600 goes 2 (2000 >= 800), then 4 (1000 >= 800), and
		// stops at 4 since 500 < 800 and 375 < 600, giving 1000x750. A limit of 0 or less disables
		// sampling.
		while (maxW > 0 && maxH > 0 && (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH)) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** A copy decoded to about w x h (the same bounded decoding as createBitmap). */
	public static Bitmap getSmallBitmap(String path, int w, int h) {
		return createBitmap(path, w, h);
	}

	/** The rotation, in degrees, that the picture's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		return transform(bitmap, degrees, 1f);
	}

	/** Rotated and scaled to half its size. */
	public static Bitmap rotateBitmapByHalf(Bitmap bitmap, int degrees) {
		return transform(bitmap, degrees, 0.5f);
	}

	private static Bitmap transform(Bitmap bitmap, int degrees, float scale) {
		// Returns the input itself when there is nothing to do, so the result may be the same
		// instance as the argument.
		if (bitmap == null || (degrees % 360 == 0 && scale == 1f)) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotation comes before scaling, and the output takes the rotated bounds, e.g. a 400x300
		// bitmap at 90 degrees and 0.5 becomes 150x200.
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes the bitmap as a JPEG of the given quality to outPath. */
	public static void compressImageBySize(Bitmap bitmap, int quality, String outPath) throws IOException {
		// Parent directories are made first; the stream then truncates any existing file.
		Utils.createNewFile(outPath);
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	private static File cacheFile(String url) {
		return new File(FileUtils.getImagesPath(), MD5Util.MD5(url) + "I");
	}

	/** The cached download of url, or null; type Anseylodar.SMALL decodes at a quarter size. */
	public static Bitmap getFromFile(String url, int type) {
		File file = cacheFile(url);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample of 4 quarters each side, leaving a sixteenth of the pixels.
		opts.inSampleSize = type == Anseylodar.SMALL ? 4 : 1;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	/** Downloads url into the picture cache and returns it decoded as getFromFile does. */
	public static Bitmap getbitmapAndwrite(Context context, String url, int type) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			// Any status other than 200 is raised as an error before the cache is touched.
			throw new IOException("HTTP " + status + " for " + url);
		}
		File file = cacheFile(url);
		// The download goes to a .part file and is renamed afterwards, so getFromFile never finds
		// a half-written picture under the cache name.
		File part = new File(file.getPath() + ".part");
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(part);
		try {
			FileUtils.copy(in, out);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		part.renameTo(file);
		return getFromFile(url, type);
	}
}
