/*
 * Builds paths under the app's fcs folder on external storage, creating each folder when asked for
 * it. Also writes bitmaps and serialized objects to files and uploads files. postFile runs the
 * whole request on the calling thread, so it must be called off the UI thread, and it posts its
 * results back through the activity, which must implement IBaseActivity. Its network failures hide
 * the loading dialog and rethrow the IOException; the cache methods instead print or swallow
 * errors, and reading returns null.
 */
package com.pingan.fcs.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Files of the app: where pictures go, app-private cached objects, and the picture upload.
 */
public class FileUtils {

	/**
	 * Keeps names unique when two calls fall in the same millisecond; the synchronized method
	 * guards it.
	 */
	private static int imageCount;

	/** The app's folder on external storage, created if needed. */
	private static String dir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "fcs/" + name);
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		return dir.getPath();
	}

	/** Folder of downloaded pictures (each saved as MD5(url) + "I"). */
	public static String getImagesPath() {
		return dir("images");
	}

	/** A new, unused path for a photo on every call. */
	public static synchronized String getLocalImageCompletePath() {
		// Example: the third call at time t gives …/fcs/photo/IMG_t_2.jpg.
		return dir("photo") + "/IMG_" + System.currentTimeMillis() + "_" + (imageCount++) + ".jpg";
	}

	/** The signed-in user's avatar (by pref umcode). */
	public static String getLocalAvatarCompletePath(Context context) {
		String um = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("umcode", null);
		return dir("avatar") + "/head_" + um + ".jpg";
	}

	/** The file's size in bytes; 0 when it does not exist. */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** Writes the bitmap as a JPEG to dir/name, creating dir. */
	public static void writeFile(Bitmap bitmap, String dir, String name) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			// Quality 100; BaseFragment's screenshot is shrunk and recompressed afterwards.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Stores a serializable object in the app-private file named key. */
	public static void saveDataToCache1(Context context, String key, Object data) {
		try {
			// openFileOutput in MODE_PRIVATE replaces any earlier file under the same key.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The object stored under key, or null when there is none. */
	public static Object getDataFromCache(Context context, String key) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Posts params and files as multipart/form-data (each file part named by its key) with the
	 * saved cookie, then, on the UI thread, hides the loading dialog and hands the reply to the
	 * activity's refresh under LoadHtmlActivity's upload code (2001), as CommonApi.uploadPhoto's
	 * reply goes: that refresh calls back the page (the callback and webView given here) or logs out.
	 */
	public static void postFile(String url, Map<String, String> params, Map<String, File> files, String cookies,
			String callback, final Activity act, WebView webView) throws IOException {
		// The boundary comes from the current time; part names and values are written as given,
		// without escaping.
		String boundary = "----fcs" + System.currentTimeMillis();
		final String reply;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (!TextUtils.isEmpty(cookies)) {
				conn.setRequestProperty("Cookie", cookies);
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each field is written as a boundary line, a disposition header, a blank line, the
			// value and CRLF.
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> file : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(file.getValue());
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--" to mark the end of the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Status 400 or above reads the error stream, which can be null; the reply is then "".
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				copy(in, body);
				in.close();
			}
			conn.disconnect();
			reply = body.toString("UTF-8");
		} catch (IOException e) {
			// The dialog is hidden on failure too before the exception is rethrown.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.getInstance(act).hideDialog();
				}
			});
			throw e;
		}
		// The cast to IBaseActivity happens on the UI thread, so an activity that does not
		// implement it fails there.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.getInstance(act).hideDialog();
				((IBaseActivity) act).refresh(2001, reply);
			}
		});
	}

	public static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read stops returning bytes; neither stream is closed here.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
