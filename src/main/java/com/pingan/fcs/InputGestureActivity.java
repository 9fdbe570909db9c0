/*
 * Shows a nine-point gesture unlock screen. initdata places a NinePointLineView in nine_con and
 * routes its status messages into infoTv, in red for a wrong gesture and white otherwise. It then
 * loads the avatar from the first source that decodes: the local avatar path, a uid-named file on
 * external storage, or the bundled asset. A ScreenObserver sends message 1 to mHandler when the
 * screen turns on, which redraws the gesture view; onDestroy stops that observer. Both links clear
 * GUE_PWD and open LoadHtmlActivity, and two back presses within two seconds end the app.
 */
package com.pingan.fcs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.DBManager;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.NinePointLineView;
import com.pingan.fcs.common.ScreenObserver;
import com.pingan.fcs.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputGestureActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout nine_con = null;
	NinePointLineView nv = null;
	/**
	 * Handles what 1 from doSomethingOnScreenOn by asking the gesture view to redraw; nv is
	 * null-checked because it is assigned only in initdata.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (nv != null) {
					nv.postInvalidate();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_gesture_act);
		// initView must run before initListener and initdata, because both use the views it looks
		// up and would otherwise dereference null fields.
		initView();
		initListener();
		initdata();
	}

	@Override
	public void initView() {
		super.initView();
		nine_con = (LinearLayout) findViewById(R.id.nine_con);
		button_left = (Button) findViewById(R.id.title_Left);
		touxiangIv = (ImageView) findViewById(R.id.touxiang_iv);
		infoTv = (TextView) findViewById(R.id.show_set_info);
		forgetTv = (TextView) findViewById(R.id.forget_pwd_tv);
		otherLoginTv = (TextView) findViewById(R.id.other_login_tv);
	}

	@Override
	public void initListener() {
		super.initListener();
		forgetTv.setOnClickListener(this);
		otherLoginTv.setOnClickListener(this);
	}

	private ScreenObserver mScreenObserver;
	private TextView forgetTv, infoTv, otherLoginTv;
	private ImageView touxiangIv;

	private void initdata() {
		nv = new NinePointLineView(this);
		nine_con.addView(nv);
		nv.onGetGestureMsg(new NinePointLineView.GetGestureListener() {

			@Override
			public void onGetGestureMsg(String gestureMsg, boolean isWrongMsg) {
				// An empty message is ignored, so infoTv keeps its previous text and color.
				if (!TextUtils.isEmpty(gestureMsg)) {
					infoTv.setText(gestureMsg);
					if (isWrongMsg) {
						infoTv.setTextColor(Color.parseColor("#ff0000"));
					} else {
						infoTv.setTextColor(Color.parseColor("#ffffff"));
					}
				}
			}
		});
		// The same config preferences supply uid, umcode and username here, and GUE_PWD in
		// onClick.
		SharedPreferences spf = getSharedPreferences("config", MODE_PRIVATE);
		String filePath = FileUtils.getLocalAvatarCompletePath(this);
		if (!TextUtils.isEmpty(filePath)) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		// Only one source is needed. The uid file is tried when the local avatar path is empty or
		// fails to decode.
		if (bitmap == null) {
			// With no stored uid, getString returns null and the concatenation inserts the literal
			// text null, so the name becomes uidnull.jpg.
			String uidFilePath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/fcs/uid"
					+ spf.getString("uid", null)
					+ ".jpg";
			bitmap = BitmapFactory.decodeFile(uidFilePath);
			if (bitmap == null) {
				// Decodes the bundled defaultico.png and saves a full-quality PNG copy under
				// DB_PATH, named by umcode. IO exceptions are swallowed, so the avatar can stay
				// unset.
				String defaultIconFile = DBManager.DB_PATH
						+ "/fcs/uid"
						+ spf.getString("umcode", null) + ".png";
				Utils.createNewFile(defaultIconFile);
				FileOutputStream fos = null;
				try {
					InputStream is = this.getResources().getAssets()
							.open("defaultico.png");
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					fos = new FileOutputStream(defaultIconFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				// Moves the decoded uid file to filePath so that the first lookup finds it on a
				// later launch.
				File uidFile = new File(uidFilePath);
				uidFile.renameTo(new File(filePath));
			}
		}
		if (bitmap != null) {
			touxiangIv.setImageBitmap(Utils.toRoundBitmap(bitmap));
		}
		// A stored username replaces infoTv's text until the gesture view reports its own message.
		if (!TextUtils.isEmpty(spf.getString("username", ""))) {
			infoTv.setText(spf.getString("username", ""));
		}
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
			}
		});
	}

	private void doSomethingOnScreenOn() {
		// what 1 matches the case handled in mHandler.
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	private void doSomethingOnScreenOff() {

	}

	/**
	 * Time of the last back press that showed the prompt. It starts at 0, so the first press
	 * always passes the 2000 ms test.
	 */
	private long mExitTime;

	/**
	 * 连续按两次退出系统
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms stores 10000. A press at 11500 (difference 1500) exits.
			// A press at 12500 (difference 2500) only shows the prompt again and resets the time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Finishes every activity in app.allActivity and then this one, and System.exit
				// ends the process.
				for (int i = 0; i < app.allActivity.size(); i++) {
					app.allActivity.get(i).finish();
				}
				finish();
				System.exit(0);
			}
			// Consuming back stops the default handling from closing the screen on the first
			// press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Bitmap bitmap;

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the pixel memory of the avatar decoded in initdata.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mScreenObserver is assigned only in initdata, so this relies on onCreate having
		// completed.
		mScreenObserver.stopScreenStateUpdate();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.forget_pwd_tv:
			// The negative button performs the re-login; the positive button only dismisses the
			// dialog.
			AlertDialog.Builder confirm = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("忘记手势密码，需重新登录")
					.setNegativeButton("重新登录",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									SharedPreferences spf = getSharedPreferences(
											"config", MODE_PRIVATE);
									// commit writes the cleared GUE_PWD synchronously before
									// LoadHtmlActivity starts. LeftIndexFragment reads that key to
									// decide whether to call APP.init.
									spf.edit().putString("GUE_PWD", null)
											.commit();
									Intent intent = new Intent(
											InputGestureActivity.this,
											LoadHtmlActivity.class);
									startActivity(intent);
								}
							}).setPositiveButton("取消", null);
			confirm.create();
			confirm.show();
			break;
		case R.id.other_login_tv:
			// 返回登陆 清空手势密码
			SharedPreferences spf = getSharedPreferences("config", MODE_PRIVATE);
			// This does the same as the re-login button, without asking first.
			spf.edit().putString("GUE_PWD", null).commit();
			Intent intent = new Intent(this, LoadHtmlActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
