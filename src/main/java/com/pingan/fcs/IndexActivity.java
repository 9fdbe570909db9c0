/*
 * Hosts the home screen inside a sliding menu, with a center fragment and left and right menu
 * fragments. onCreate sets up the app state and then builds the menu. The menu listeners call
 * APP.init() in a WebView only when a uid or a gesture password is stored. onStop and onRestart
 * work as a pair: leaving the foreground records the time, and coming back either restarts through
 * LoadHtmlActivity or asks for the gesture password. A second back press within 2 s finishes every
 * tracked activity and exits the process.
 */
package com.pingan.fcs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.WeatherInfo;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/**
 * 功能:侧滑效果
 */
public class IndexActivity extends SlidingFragmentActivity {
	// 中间内容布局
	CenterIndexFragment centerFragment;
	// 左动作菜单
	LeftIndexFragment leftFragment;
	// 右动作菜单
	RightIndexFragment rightFragment;
	public SlidingMenu sm;
	private long mExitTime = 0;
	private CApplication app;
	private SharedPreferences configSpf;
	private ImageView weatherIco;
	private TextView temperatureTv;
	private TextView cityTv;
	private TextView weatherTv;
	private TextView windTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Build.VERSION.SDK is a string, so it is parsed. Below API 11 the no-action-bar theme is
		// applied.
		if (Integer.parseInt(Build.VERSION.SDK) < 11) {
			setTheme(R.style.Theme_Sherlock_NoActionBar);
		}

		// Both branches create fresh fragments, and initSlidingMenu replaces the containers with
		// them every time.
		if (savedInstanceState == null) {
			Log.e("", "");
			centerFragment = new CenterIndexFragment();
			leftFragment = new LeftIndexFragment();
			rightFragment = new RightIndexFragment();

		} else {
			centerFragment = new CenterIndexFragment();
			leftFragment = new LeftIndexFragment();
			rightFragment = new RightIndexFragment();
		}
		// initSlidingMenu sets sm, which onStart and onStop call, so it must run in onCreate.
		// initData must run first so that app and configSpf exist before any listener fires.
		initData();
		initSlidingMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getLocalClassName() {
		return "首页";
	}

	/**
	 * 功能:初始个activity的数据 void
	 */
	private void initData() {
		app = CApplication.getInstance();
		// 开启圈圈进度框
		LoadingDialog.getInstance(IndexActivity.this).showDialog();

		configSpf = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Registering here lets the double-back exit finish this screen. onDestroy removes it
		// again.
		app.allActivity.add(IndexActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// mExitTime starts at 0, so the first press always shows the toast. For example, a
			// press at t records t, and a second press at t+1500 ms is within 2000 ms and exits.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {// 判断两次按键时间小于2秒则退出程序
				Toast.makeText(IndexActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				for (int i = 0; i < CApplication.getInstance().allActivity
						.size(); i++) {
					CApplication.getInstance().allActivity.get(i).finish();// 清空所有的activity
				}
				finish();
				System.exit(0);
			}

			// The back key is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {

		// These views are looked up here because the content view is only set in initSlidingMenu.
		// showContent closes any open menu each time the screen becomes visible.
		weatherIco = (ImageView) findViewById(R.id.weather_ico);
		temperatureTv = (TextView) findViewById(R.id.weather_temperature);
		cityTv = (TextView) findViewById(R.id.weather_city);
		weatherTv = (TextView) findViewById(R.id.weather_word);
		windTv = (TextView) findViewById(R.id.weather_wind);
		sm.showContent();
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// 关闭关圈圈进度框
		LoadingDialog.getInstance(IndexActivity.this).hideDialog();
		app.allActivity.remove(IndexActivity.this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		// 程序切换到后台
		super.onStop();
		// When the app is no longer in the foreground, it is marked inactive and the time is
		// stamped. onRestart reads both values.
		if (!isAppOnForeground()) {
			app.setActive(false);
			app.setLastDate(new Date());
		} else {
			sm.showContent();
		}

	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	private boolean isAppOnForeground() {
		// Returns true only when a process named after this package has foreground importance. A
		// null process list counts as background.
		boolean isForeground = false;
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = CApplication.activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 程序回到前台了
		if (!app.isActive) {
			app.setActive(true);
			if (app.getLastDate() != null) {
				// When Utils.isInThirtyMinites reports false, the app restarts through
				// LoadHtmlActivity. Otherwise the gesture prompt is shown unless the camera/phone
				// flag is set, and that flag is reset so the next return prompts again.
				if (!Utils.isInThirtyMinites(app.getLastDate())) {
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, LoadHtmlActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (!app.isFromCameraOrPhone()) {
						String pwd = configSpf.getString("GUE_PWD", "");
						if (!TextUtils.isEmpty(pwd)) {
							Intent intent = new Intent(this,
									InputGestureActivity.class);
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

	private void download(String address, int type) {
		WeatherDownLoadTask mEventTask = new WeatherDownLoadTask(type);
		mEventTask.execute(address);
	}
	/**
	 * 功能: 后台下载天气数据，完成后按类型解析并显示
	 */
	class WeatherDownLoadTask extends AsyncTask<String, Void, String> {
		private int mType;

		public WeatherDownLoadTask(int type) {
			mType = type;
		}

		/**
		 * Joins the response lines without line breaks. Any failure is swallowed, so the result
		 * can be partial or empty.
		 */
		@Override
		protected String doInBackground(String... params) {
			BufferedReader buffer = null;
			StringBuffer sb = new StringBuffer();
			try {
				// 创建url对象
				URL url = new URL(params[0]);
				// 创建httpurlconnection 的对象
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();

				// 创建inputsteam 输入流
				InputStream in = urlConn.getInputStream();
				// inputstream进行输出 通过inputstreamreader
				InputStreamReader isr = new InputStreamReader(in);
				// 使用bufferedreader 进行输出
				buffer = new BufferedReader(isr);

				String line;
				while ((line = buffer.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e) {
			} finally {
				if (buffer != null) {
					try {
						buffer.close();
					} catch (IOException e) {
					}
				}
			}
			return sb.toString();
		}

		// 下载完成
		@Override
		protected void onPostExecute(String result) {
			// Type 1 is parsed as JSON, and its temperature, city and wind are stored and shown.
			// Type 2 is parsed as XML and stored only when the weather and temperature are
			// non-null. Otherwise the last stored value or "多云" is shown and drives the icon.
			switch (mType) {
			case 1:
				WeatherInfo entityInfo = Utils.parseJson(result);

				// Each value is committed separately, and the displayed text is read back from the
				// preferences with defaults.
				configSpf.edit().putString("temperature",entityInfo.getTemperater()).commit();
				configSpf.edit().putString("city",entityInfo.getCityname()).commit();
				configSpf.edit().putString("wind",entityInfo.getWind()).commit();
				temperatureTv.setText(configSpf.getString("temperature", "18") + "°");
				cityTv.setText(configSpf.getString("city", "深圳"));
				windTv.setText(configSpf.getString("wind", "东风4~5级"));
				break;
			case 2:
				WeatherInfo weatherInfo = Utils.parseXML(result, mType);
				if (weatherInfo != null && weatherInfo.getTemperater()!=null && weatherInfo.getWeather() != null) {
					configSpf.edit().putString("weather",weatherInfo.getWeather()).commit();
					configSpf.edit().putString("temprange", weatherInfo.getTemperater()).commit();
				}
				String weather = configSpf.getString("weather", "多云");
				weatherTv.setText(weather);
				weatherIco.setBackgroundResource(Utils.getWeatherIcon(weather));
			}
		}
	}

	/**
	 * 功能:发送天气请求
	 *
	 * @param cityNum
	 *            城市编号
	 * @param city
	 *            城市名称
	 */
	private void sendWeatherRequest(String cityNum, String city) {
		try {
			// The city name is GBK-encoded for the query string. If encoding fails, the raw name
			// is used.
			city = URLEncoder.encode(city, "gbk");
		} catch (UnsupportedEncodingException e) {

		}
		String address = "http://www.weather.com.cn/data/sk/" + cityNum
				+ ".html";
		String address2 = "http://php.weather.sina.com.cn/xml.php?city=" + city + "&password=YOUR_API_PASSWORD&day=0";
		// The two tasks run independently, and their type numbers pick the parser in
		// onPostExecute.
		download(address, 1);
		download(address2,2);
	}

	private void initSlidingMenu() {

		// 主界面视图
		setContentView(R.layout.content_frame);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, centerFragment).commit();

		// 设置左动作菜单
		setBehindContentView(R.layout.menu_frame);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftFragment).commit();

		sm = getSlidingMenu();

		// In LEFT_RIGHT mode the primary menu sits on the left and the secondary menu on the
		// right.
		sm.setMode(SlidingMenu.LEFT_RIGHT);

		// 设置菜单投影
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);

		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		sm.setFadeDegree(0.35f);

		// 设置动作菜单
		sm.setSecondaryMenu(R.layout.menu_frame_two);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, rightFragment).commit();
		// The integer arithmetic truncates, so a 1080 px wide screen gives 1080*27/32 = 911 px.
		sm.setBehindWidth(Utils.getScreenWidth(this) * 27 / 32);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// A scroll scale of 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0.f);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);

		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				TCAgent.onEvent(IndexActivity.this, "首页点击", "功能列表");
				WebView wv = (WebView) findViewById(R.id.index_left_wv);
				if (wv != null) {
					// APP.init() is called when a uid is stored or, failing that, a gesture
					// password. With neither, the page is left as is.
					String uid = configSpf.getString("uid", null);
					if (!TextUtils.isEmpty(uid)) {
						wv.loadUrl("javascript:APP.init()");
					} else {
						String pwd = configSpf.getString("GUE_PWD", "");
						if (!TextUtils.isEmpty(pwd)) {
							wv.loadUrl("javascript:APP.init()");
						}
					}
				}
			}
		});

		sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				// Closing either menu refreshes the bottom WebView under the same uid and
				// gesture-password rule.
				WebView rwv = (WebView) findViewById(R.id.bottom_wv);
				if (rwv != null) {
					String uid = configSpf.getString("uid", null);
					if (!TextUtils.isEmpty(uid)) {
						rwv.loadUrl("javascript:APP.init()");
					} else {
						String pwd = configSpf.getString("GUE_PWD", "");
						if (!TextUtils.isEmpty(pwd)) {
							rwv.loadUrl("javascript:APP.init()");
						}
					}
				}
			}
		});
		
		sm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				TCAgent.onEvent(IndexActivity.this, "首页点击", "消息列表");
				WebView rwv = (WebView) findViewById(R.id.index_right_wv);
				if (rwv != null) {
					String uid = configSpf.getString("uid", null);
					if (!TextUtils.isEmpty(uid)) {
						rwv.loadUrl("javascript:APP.init()");
					}else{
						String pwd = configSpf.getString("GUE_PWD", "");
						if (!TextUtils.isEmpty(pwd)) {
							rwv.loadUrl("javascript:APP.init()");
						}
					}
				}
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can track the time this screen is visible.
        TCAgent.onResume(this);
    }

    @Override  
    protected void onPause() {  
        super.onPause();
        TCAgent.onPause(this);
    }
    
	/**
	 * 功能:显示侧滑左动作菜单void
	 */
	public void showLeft() {
		sm.showMenu();
	}

	/**
	 * 功能:显示侧滑 右动作菜单 void
	 */
	public void showRight() {
		sm.showSecondaryMenu();
	}

}
