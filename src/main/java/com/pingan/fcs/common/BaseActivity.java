/*
 * Serves as the base class for every activity. Each instance adds itself to the application's
 * activity list and wires the shared title bar. When app.isInGuquan() is true, it also registers a
 * broadcast receiver and styles the title buttons. While the activity is resumed, a background
 * thread asks the server for the answer flag, and refresh() parses the reply in DownLoadTask to
 * show or hide the new-message dot. onStop() records when the app went to the background, and
 * onRestart() compares that time to either restart at LoadHtmlActivity or show the gesture lock.
 * The middle title button takes a screenshot and opens the admin or user question screen,
 * depending on Constant.strAdminFlag.
 */
package com.pingan.fcs.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.fcs.InputGestureActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.guquan.QuestionResponseAdmin;
import com.pingan.fcs.guquan.QuestionResponseChat;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity基类
 */
public class BaseActivity extends FragmentActivity implements IBaseActivity {
	
	public CApplication app;

	public Button button_left, button_middle, button_right;
	public TextView title_txt;
	
	public final static int ERROR = 10001;
	public final static int COOKIE_INVILD = 10002;
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public ImageView newMsgIv;
	public boolean run = true;
	/**
	 * True only when initView() registered the receiver, so onDestroy() unregisters only what was
	 * registered; unregistering an unknown receiver throws IllegalArgumentException.
	 */
	private  boolean bRecieve = false;
	

	/**
	 * Polls the answer flag every 5 seconds while run is true. onResume() sets run and starts a
	 * new thread; onPause() clears it, so the loop ends after its current sleep. A thread that a
	 * later onResume() has replaced ends too, even if run is true again. Request code 9500
	 * routes the reply to refresh().
	 */
	private volatile Thread poller;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				while (run && poller == Thread.currentThread()) {
					// 防止线程乱碰请求，需要判断是否在固权界面
					if (app.isInGuquan()) {
							CompanyApi.getInstance().getHasCount(
									Constant.strAdminFlag,BaseActivity.this, Constant.QUESTION_RESPONSE_HASCOUNT);
					}
					// The sleep comes after the request, so the first poll goes out as soon as the
					// thread starts; an interrupt leaves the loop through the catch and ends the
					// thread.
					Thread.sleep(5000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either ".gone" action hides the back button; the other two registered actions show
			// it again.
			if("com.pingan.fcs.guquan.QuestionResponseAdmin.gone".equals(action) ||
					  "com.pingan.fcs.guquan.QuestionResponseChat.gone".equals(action)) {
				displayLeft();
            } else {
            	displayLeftShow();
            }

		}

	}
	;
    public void setLeft(int bgId, String text) {
    	button_left.setBackgroundResource(bgId);
    	button_left.setText(text);
    }

    public void setLeft(String text) {
    	button_left.setText(text);
    }

    public void setLeft(int bgId) {
    	button_left.setBackgroundResource(bgId);
    }

    public void setRight(int bgId) {
    	button_right.setBackgroundResource(bgId);
    }
    
    public void setRight(int bgId, String text) {
    	button_right.setBackgroundResource(bgId);
    	button_right.setText(text);
    }

    public void setRight(String text) {
    	button_right.setText(text);
    }
    
    public void setMiddle(String text) {
    	button_middle.setText(text);
    }

    public void setMiddle(int bgId, String text) {
    	button_middle.setBackgroundResource(bgId);
    	button_middle.setText(text);
    }

    public void setTitle(String text) {
    	this.title_txt.setText(text);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the add from onCreate so that allActivity does not keep destroyed activities.
		app.allActivity.remove(this);
        
        if(bRecieve) {
        	unregisterReceiver(receiver);
        }
        super.onDestroy();
	}
	
	public CApplication getApp() {
		return app;
	}
	
	public void displayLeft() {
		if (button_left != null) {
			button_left.setVisibility(View.INVISIBLE);
		}
	}
	
	public void displayLeftShow() {
		if (button_left != null) {
			button_left.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void initView() {
		button_left = (Button) findViewById(R.id.title_Left);
		button_right = (Button) findViewById(R.id.title_right);
		button_middle = (Button) findViewById(R.id.title_wenti);
		title_txt = (TextView) findViewById(R.id.tvTitle);
		newMsgIv = (ImageView) findViewById(R.id.title_newmsg);

		// The receiver and the bRecieve flag are set together, and only when isInGuquan() is true.
		if (app.isInGuquan()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.pingan.fcs.guquan.QuestionResponseChat");
			filter.addAction("com.pingan.fcs.guquan.QuestionResponseAdmin");
	        filter.addAction("com.pingan.fcs.guquan.QuestionResponseAdmin.gone");
	        filter.addAction("com.pingan.fcs.guquan.QuestionResponseChat.gone");
	        registerReceiver(receiver, filter);
	        bRecieve = true;
		}
	}

	@Override
	public void initListener() {
		if (button_middle != null) {
			button_middle.setOnClickListener(onGoToQuestionResponse);
		}
	}

	@Override
	public void initData() {
		if (app.isInGuquan()) {
			CApplication.setViewSelEffect(this, button_left, R.drawable.neiye_dback);
			CApplication.setViewSelEffect(this, button_middle, R.drawable.xingzhi_dwenti);
			CApplication.setViewSelEffect(this, button_right, R.drawable.xingzhi_dsousuo);
			if (newMsgIv != null) {
				newMsgIv.setVisibility(View.INVISIBLE);
			}
			if (button_middle != null) {
				button_middle.setOnClickListener(onGoToQuestionResponse);
			}
		}
	}
	
	private String pwd = "";
	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer request code: an empty array throws
		// ArrayIndexOutOfBoundsException, and a non-Integer throws ClassCastException.
		int action = (Integer) param[0];
		switch (action) {
			case Constant.QUESTION_RESPONSE_HASCOUNT:
				// Only a String reply is parsed, and the JSON work runs off the UI thread in
				// DownLoadTask.
				if ((param.length > 1) && (param[1] instanceof String) && (param[1] != null)) {
					String data = (String) param[1];
					new DownLoadTask().execute(data);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// 是否在后台
		if (!isAppOnForeground()) {
			app.setActive(false);
			app.setLastDate(new Date());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		LoadingDialog.getInstance(this).hideDialog();
		
		// isActive is false only after onStop() saw the app go to the background, so the timeout
		// and lock checks run once per return from the background.
		if (!app.isActive) {
			app.setActive(true);
			
			// 超出时限，进入loadhtml界面，重新初始化底部栏和loading
			if (app.getLastDate() != null) {
				// Past the time limit, the app restarts at LoadHtmlActivity and this activity
				// finishes.
				if (!Utils.isInThirtyMinites(app.getLastDate())) {
					Intent intent = new Intent();
					intent.setClass(this, LoadHtmlActivity.class);
					startActivity(intent);
					finish();
				} else {
					// A return from the camera or phone skips the lock once and clears the flag.
					// Otherwise, the lock screen opens only if a gesture password is saved under
					// GUE_PWD in the "config" preferences.
					if (!app.isFromCameraOrPhone()) {
						pwd = spf.getString("GUE_PWD", "");
						if (!TextUtils.isEmpty(pwd)) {
							Intent intent = new Intent(this, InputGestureActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("fromBackground", "1");
							startActivity(intent);
						}
					} else {
						app.setFromCameraOrPhone(false);
					}
				}
			}
		}
	}

	@Override
	public String getLocalClassName() {
		// Reports the title text as the class name when there is one; it falls back to the
		// platform name when title_txt is missing or its text is empty.
		return title_txt == null ? super.getLocalClassName() : (TextUtils
				.isEmpty(title_txt.getText().toString()) ? super
				.getLocalClassName() : title_txt.getText().toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TCAgent.onResume(this);
		
		run = true;
		poller = new Thread(runnable);
		poller.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		TCAgent.onPause(this);
		run = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app and spf are set here, and initView(), initData() and onRestart() depend on them, so
		// subclasses must call super.onCreate() before those run.
		app = (CApplication) getApplication();
		String classname = getClass().getName();
		app.getActivityByName(classname);
		app.allActivity.add(this);
		spf = getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	
	private SharedPreferences spf;
	/**
	 * 程序是否在前台运行
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		boolean isForeground = false;
		// Returns the name of this application's package.
		String packageName = getApplicationContext().getPackageName();
		/**
		 * 返回当前设备上运行的应用程序进程列表
		 */
		List<ActivityManager.RunningAppProcessInfo> appProcesses = CApplication.activityManager
				.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (appProcesses == null)
			return isForeground;

		Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
			// 判断是否有指定包名的进程在运行
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {// 判断是否在前台运行
				isForeground = true;
				break;
			}
		}
		return isForeground;

	}
	
	/**
	 * 拍照
	 */
	@Override
	public void takePhoto(int requestCode, String url){
	}
	
	/**
	 * 相册选取
	 */
	@Override
	public void getFromAlbum(int requestCode, String url){
	}
	
	/**
	 * 拍照或相册选取,Dialog消失
	 * 
	 * @param requestCode
	 * @param url
	 */
	@Override
	public void dismiss(int requestCode, String url){
	}

	/**
	 * Writes the view's drawing cache to cacheDir/fcs/pic/shortscreen.jpg, then decodes it back
	 * within 480×800 and overwrites the same file as a JPEG at quality 60. It returns that path,
	 * and the caller releases the drawing cache afterwards.
	 */
	public String takeScreenShot(View view) throws Exception {
		// 设置是否可以进行绘图缓存
		view.setDrawingCacheEnabled(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// 设置是否可以进行绘图缓存
		view.setDrawingCacheEnabled(true);
		// 如果绘图缓存无法，强制构建绘图缓存
		view.buildDrawingCache();
		// 返回这个缓存视图
		Bitmap screenshot = view.getDrawingCache();
		// 将截图写入文件
			FileUtils.writeFile(screenshot, getCacheDir()
					+ "/fcs/pic", "shortscreen.jpg");

		// 缩小后另存图片到应用私有目录
		String strpath = getCacheDir()
				+ "/fcs/pic/shortscreen.jpg";
		screenshot = PicUtill.getSmallBitmap(strpath, 480, 800);
		FileOutputStream fos = new FileOutputStream(new File(strpath));
		screenshot.compress(Bitmap.CompressFormat.JPEG, 60, fos);
		BitmapFactory.decodeFile(strpath);

		return strpath;
	}
	
	class DownLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String flag = "";
			JSONObject jsonDate = null;
			// Returns "" when there is no argument or the JSON cannot be parsed; optString also
			// gives "" when "data" is absent.
			if (arg0 != null && arg0.length > 0
					&& (arg0[0] instanceof String)) {
				String data = arg0[0];
				try {
					jsonDate = new JSONObject(data);
					flag = jsonDate.optString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (newMsgIv != null) {
				// Runs on the UI thread. Only the exact string "Y" shows the dot, while "N", "" or
				// a parse failure hides it.
				if ("Y".equals(result)) {
					newMsgIv.setVisibility(View.VISIBLE);
				} else {
					newMsgIv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private View.OnClickListener onGoToQuestionResponse = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null, empty or literal "null" flag makes the click do nothing, not even hide the
			// back button.
			if (Constant.strAdminFlag != null && !"".equals(Constant.strAdminFlag) 
					&& !"null".equals(Constant.strAdminFlag)) {
				
				displayLeft();
				
				Intent intent = new Intent();
				// "Y" opens the admin screen and "N" opens the user chat screen; any other flag
				// value hides the back button but opens nothing.
				if ("Y".equals(Constant.strAdminFlag)) {
					intent.setClass(BaseActivity.this, QuestionResponseAdmin.class);
					try {
						String strPath = takeScreenShot(getWindow().getDecorView());
						intent.putExtra("strPath", strPath);
						startActivity(intent);
						// The drawing cache is released only after the screenshot and
						// startActivity succeed.
						getWindow().getDecorView().destroyDrawingCache();
						getWindow().getDecorView().setDrawingCacheEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("N".equals(Constant.strAdminFlag)) {
					Intent intent2 = new Intent(BaseActivity.this, QuestionResponseChat.class);
					// Only the user path clears the new-message dot before leaving.
					newMsgIv.setVisibility(View.INVISIBLE);
					try {
						String strPath = takeScreenShot(getWindow().getDecorView());
						intent2.putExtra("strPath", strPath);
						startActivity(intent2);
						getWindow().getDecorView().destroyDrawingCache();
						getWindow().getDecorView().setDrawingCacheEnabled(false);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
