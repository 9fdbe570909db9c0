/*
 * Loads one image from the "path" extra, scaled to the screen size, and turns it upright using the
 * angle PicUtill.readPictureDegree reads from the file. On save it writes the image as JPEG at
 * quality 40 and returns the written path under "path". When "isAlbum" is set the output goes to a
 * newly created file; otherwise it overwrites the source. Rotation runs through BackgroundJob: a
 * worker thread shows the progress bar, runs a job that hands the rotation to mHandler's thread,
 * and hides the bar when done. mBitmap is the shared image, replaced by the rotation and read by
 * save.
 */
package com.pingan.fcs.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.PicUtill;
import com.pingan.fcs.common.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * @description 图片的裁剪、旋转
 */
public class PhotoOperateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes handled by mHandler to show and hide the progress bar.
	 */
	public static final int SHOW_PROGRESS = 2000;
	public static final int REMOVE_PROGRESS = 2001;
	private Button mSave;
	private Button mCancel;
	private Button rotateLeft;
	private Button rotateRight;
	private Bitmap mBitmap;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private boolean isAlbum = false; // 相册中的图片另存到新路径；照相机中的图片直接覆盖原图
	/**
	 * Replaced in init by the "path" extra, which may be null.
	 */
	private String oriPath = "CropImageActivity"; // 原图的路径
	private String newPath = ""; // 相片裁剪后的路径

	private String TAG = "";
	public int screenWidth = 0;
	public int screenHeight = 0;

	/**
	 * Created while the activity is constructed, so its messages and posted runnables run on the
	 * UI thread, where view changes are allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				// Dropping a still-queued SHOW_PROGRESS stops a late show from bringing the bar
				// back after it was hidden.
				removeMessages(SHOW_PROGRESS);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_operate_act);

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The bitmap is released when the screen goes away, not when it only stops: saving after coming back needs it.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}

	private void init() {
		// Screen size is read first because it bounds the decoded bitmap.
		getWindowWH();

		oriPath = getIntent().getStringExtra("path");
		isAlbum = getIntent().getBooleanExtra("isAlbum", false);
		Log.i(TAG, "得到的图片的路径是 = " + oriPath);

		mImageView = (ImageView) findViewById(R.id.imageview);
		mSave = (Button) findViewById(R.id.gl_modify_avatar_save);
		mCancel = (Button) findViewById(R.id.gl_modify_avatar_cancel);
		rotateLeft = (Button) findViewById(R.id.gl_modify_avatar_rotate_left);
		rotateRight = (Button) findViewById(R.id.gl_modify_avatar_rotate_right);

		mSave.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		rotateLeft.setOnClickListener(this);
		rotateRight.setOnClickListener(this);

		// 隐藏 旋转 按钮
		rotateLeft.setVisibility(View.INVISIBLE);
		rotateRight.setVisibility(View.INVISIBLE);

		try {
			if (!TextUtils.isEmpty(oriPath)) {
				// 加载到ImageView中的图片的宽和高 自动以缩放的方式压缩
				mBitmap = PicUtill.createBitmap(oriPath, screenWidth, screenHeight);
			}

			if (mBitmap == null) {
				Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
				// finish does not end init, so the progress bar is still added below.
				finish();
			} else {
				resetImageView();
			}
		} catch (Exception e) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			finish();
		}

		// The bar is created after startRotate has started its thread; SHOW_PROGRESS is handled on
		// this same UI thread, so it runs only after init has returned and mProgressBar is set.
		addProgressbar();
	}

	private void getWindowWH() {
		screenWidth = Utils.getScreenWidth(this);
		screenHeight = Utils.getScreenHeight(this);
	}

	private void resetImageView() {
		// 根据 该文件的路径 直接获取到 图片被旋转的角度
		if (!TextUtils.isEmpty(oriPath)) {
			// startRotate returns before the rotation runs; the rotated bitmap later replaces
			// mBitmap on the UI thread and is what save writes.
			int degree = PicUtill.readPictureDegree(oriPath);
			startRotate(degree, mBitmap);
		}

		if (isAlbum) {
			newPath = FileUtils.getLocalImageCompletePath(); // 每次保存的都是一个新路径
			Utils.createNewFile(newPath); // 创建一个新图片
		} else {
			newPath = oriPath;// 直接覆盖旧的图片
		}

		if (null != mBitmap) {
			mImageView.setImageBitmap(mBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_cancel:
			finish();
			break;
		case R.id.gl_modify_avatar_save:
			Log.i(TAG, "截取后图片的路径是 = " + newPath);
			FileOutputStream out = null;
			try {
				// If the file cannot be opened the error is only printed, and the activity still
				// returns newPath as its result.
				out = new FileOutputStream(newPath);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} finally {
				if (out != null) {
					try {
						// Flushing before close pushes any buffered JPEG bytes to the file.
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 把裁剪后的图片路径传递回去
			Intent intent = new Intent();
			intent.putExtra("path", newPath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Overlays a centered spinner on the content view, hidden until SHOW_PROGRESS arrives.
	 */
	protected void addProgressbar() {
		this.mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		addContentView(this.mProgressBar, lp);
		this.mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * The outer runnable runs on the worker thread, posts the rotateBitmapByHalf call to mHandler
	 * so it runs on the UI thread, and blocks until that finishes, so REMOVE_PROGRESS is sent only
	 * after mBitmap is replaced. An exception from the rotation is swallowed and leaves mBitmap
	 * unchanged.
	 */
	private void startRotate(int d, final Bitmap b) {
		final int degrees = d;
		showProgressDialog(getResources().getString(R.string.gl_wait), new Runnable() {
			public void run() {
				// 同步相关的辅助类，在其他的线程完成一系列操作前，让调用await()方法的线程等待，parties
				// 设置需要等待的进程数 ，这是一种计数机制，每调用一次countDown值就减1，为0是表示可以继续下面的进程（通知）
				final CountDownLatch latch = new CountDownLatch(1);

				// 把旋转图片的线程加到主线程里
				mHandler.post(new Runnable() {
					public void run() {
						try {
							// 同样的方式，根据图片的角度 重新加载图片
							mBitmap = PicUtill.rotateBitmapByHalf(b, degrees);
						} catch (Exception e) {
						}

						latch.countDown();// 当countDown方法调用parties次时，操作执行完毕，await()方法之后的进程得以运行
					}
				});
				try {
					latch.await();// 调用await()方法的进程会被阻塞
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}, mHandler);
	}

	/**
	 * Each call starts a new thread.
	 */
	private void showProgressDialog(String msg, Runnable job, Handler handler) {
		// 把job加到另一个线程并启动
		new Thread(new BackgroundJob(msg, job, handler)).start();
	}

	/**
	 * Wraps a job for a worker thread: shows the progress bar, runs the job, and hides the bar
	 * afterwards.
	 */
	class BackgroundJob implements Runnable {
		private Runnable mJob;
		private Handler mHandler;
		private String message;

		public BackgroundJob(String m, Runnable job, Handler handler) {
			message = m;
			mJob = job;
			mHandler = handler;
		}

		public void run() {
			// Waiting until the UI thread has run the posted runnable means SHOW_PROGRESS is
			// queued before the job starts, and so ahead of the later REMOVE_PROGRESS on the same
			// handler.
			final CountDownLatch latch = new CountDownLatch(1);
			mHandler.post(new Runnable() {
				public void run() {
					try {
						mHandler.sendMessage(mHandler.obtainMessage(SHOW_PROGRESS));
					} catch (Exception e) {
					}
					latch.countDown();
				}
			});

			try {
				latch.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}

			// The finally block hides the bar even if the job throws, including the
			// RuntimeException raised by an interrupted wait.
			try {
				mJob.run();
			} finally {
				mHandler.sendMessage(mHandler.obtainMessage(REMOVE_PROGRESS));
			}
		}
	}
}
