/*
 * Supplies bitmaps by path: an in-memory map of soft references first, then PicUtill.getFromFile,
 * and otherwise a download queued for one background thread. Load methods add a DownTask to a
 * synchronized list and notify the thread's monitor. The thread takes tasks oldest first, fetches
 * each with PicUtill.getbitmapAndwrite, caches the result and posts the task to a Handler. The
 * Handler then calls the task's callback and hides the loading dialog.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortraitLodar {

	/**
	 * Keyed by path. Values are soft references, so the VM may reclaim the bitmaps when memory
	 * runs low. Synchronized: the download thread writes it while the UI thread reads it.
	 */
	public static Map<String, SoftReference<Bitmap>> caches;
	/**
	 * Pending downloads in request order; the load methods add to it, and only the worker thread
	 * removes from it.
	 */
	private List<DownTask> DownTaskQueue = Collections.synchronizedList(new ArrayList<DownTask>());
	private Context mContext;

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs this loader, and
	 * callbacks run there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DownTask task = (DownTask) msg.obj;
			if (task != null) {
				task.callback.loadedImage(task.path, task.bitmap);
				LoadingDialog.getInstance(getmContext()).hideDialog();
			}
		};
	};

	public interface PortraitImgCallback {
		public void loadedImage(String url, Bitmap bitmap);
	}

	public interface PortraitImgCallback1 {
		public void loadedImage1(String url, Bitmap bitmap);
	}

	class DownTask {
		String path;
		float roundPx;
		int type;
		long size;
		PortraitImgCallback callback;
		PortraitImgCallback1 callback1;
		Bitmap bitmap;

		/**
		 * Two tasks are equal when their paths match, so contains() in the load methods drops a
		 * second request for a path already waiting; that caller's callback then gets only the
		 * immediate null call.
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null) {
				DownTask d = (DownTask) o;
				return d.path.equals(path);
			} else {
				return false;
			}

		}
	}

	private Thread thread = new Thread() {
		public void run() {
			// The wait uses this thread object's own monitor, which is the one the load methods
			// notify after adding a task. The size is checked inside that monitor, before the first
			// wait and again after every wake-up, so a task added in between is not missed.
			while (true) {
				synchronized (this) {
					while (DownTaskQueue.size() <= 0) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Nothing else removes from the list, so the element seen by the size check is
				// still there.
				DownTask task = DownTaskQueue.remove(0);
				try {

					if (task != null) {
						// If the download throws an IOException, the message is still sent, with a null bitmap.
						task.bitmap = PicUtill.getbitmapAndwrite(getmContext(), task.path, task.type);
						caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = task;
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * The map and context are set before start() because the worker writes the one and reads the
	 * other; each new loader replaces the static map.
	 */
	public PortraitLodar(Context context) {
		caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		setmContext(context);
		thread.start();
	}

	/**
	 * Example: a path not on disk misses the map, getFromFile returns null, a reference to null is
	 * cached and a task is queued, and the callback gets (path, null) at once; after the download
	 * the Handler calls it again with the bitmap. An empty path returns null and skips the
	 * callback.
	 */
	public Bitmap loadImage(String path, PortraitImgCallback callback, int type, float roundPx) {
		Bitmap bitmap = null;
		if (!Utils.isEmpty(path)) {
			bitmap = getbitmapMap(path);

			if (bitmap == null) {
				bitmap = PicUtill.getFromFile(path, type);
				caches.put(path, new SoftReference<Bitmap>(bitmap));

				if (bitmap == null) {
					DownTask task = new DownTask();
					task.path = path;
					task.type = type;
					task.roundPx = roundPx;
					task.callback = callback;
					if (!DownTaskQueue.contains(task)) {
						DownTaskQueue.add(task);
						synchronized (thread) {
							thread.notify();
						}
					}
				}
			}
			callback.loadedImage(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Same lookup and queuing as loadImage, but returns true only when a bitmap was found without
	 * downloading; false means an empty path or a download still pending.
	 */
	public boolean loadImageFinish(String path, PortraitImgCallback callback, int type, float roundPx) {
		boolean isfinish = false;
		if (!Utils.isEmpty(path)) {
			Bitmap bitmap = getbitmapMap(path);

			if (bitmap == null) {
				bitmap = PicUtill.getFromFile(path, type);
				caches.put(path, new SoftReference<Bitmap>(bitmap));

				if (bitmap == null) {
					DownTask task = new DownTask();
					task.path = path;
					task.type = type;
					task.roundPx = roundPx;
					task.callback = callback;
					if (!DownTaskQueue.contains(task)) {
						DownTaskQueue.add(task);
						synchronized (thread) {
							thread.notify();
						}
					}
				}
			}
			callback.loadedImage(path, bitmap);

			if (bitmap != null) {
				isfinish = true;
			}
		}
		return isfinish;
	}

	/**
	 * Like loadImage, but shows the loading dialog when it queues a new task; the Handler hides it
	 * after each delivered task, whichever method queued it.
	 */
	public Bitmap loadImage1(String path, PortraitImgCallback callback, int type, float roundPx) {
		Bitmap bitmap = null;
		if (!Utils.isEmpty(path)) {
			bitmap = getbitmapMap(path);

			if (bitmap == null) {
				bitmap = PicUtill.getFromFile(path, type);
				caches.put(path, new SoftReference<Bitmap>(bitmap));

				if (bitmap == null) {
					DownTask task = new DownTask();
					task.path = path;
					task.type = type;
					task.roundPx = roundPx;
					task.callback = callback;
					if (!DownTaskQueue.contains(task)) {
						DownTaskQueue.add(task);
						LoadingDialog.getInstance(this.getmContext()).showDialog();
						synchronized (thread) {
							thread.notify();
						}
					}
				}
			}
			callback.loadedImage(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Returns null on a miss or a cleared reference; a cleared entry, including one cached as
	 * null, is removed so the next lookup is a plain miss.
	 */
	public Bitmap getbitmapMap(String path) {
		Bitmap bitmap = null;
		if (caches.containsKey(path)) {
			SoftReference<Bitmap> rf = caches.get(path);
			bitmap = rf.get();
			if (bitmap == null) {
				caches.remove(path);
			}
		}
		return bitmap;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
