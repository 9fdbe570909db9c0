/*
 * Hosts a main fragment with a right-side sliding menu that holds a second fragment, and enforces
 * an app-wide inactivity rule through the shared CApplication. onStop marks the app inactive and
 * stamps the time when this package no longer has a foreground process. onRestart and onStart then
 * check that stamp with Utils.isInThirtyMinites and restart at LoadHtmlActivity when it fails,
 * while a stored gesture password sends the user to InputGestureActivity. The activity registers
 * itself in app.allActivity during setup and removes itself on destroy.
 */
package com.pingan.fcs;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.Utils;

import java.util.Date;
import java.util.List;

public class WeatherDetailActivity extends SlidingFragmentActivity {
    MiddleFragment viewPageFragment;
    private CApplication app;
    private String pwd = "";
    private boolean isOpen;
    private SharedPreferences spf;
    RightFragment rightFragment;
    SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build.VERSION.SDK is the API level as a string; below 11 a no-action-bar theme is
        // applied.
        if(Integer.parseInt(Build.VERSION.SDK) < 11){
        	setTheme(R.style.Theme_Sherlock_NoActionBar); 
        }
        // After a recreation, the fragments saved in onSaveInstanceState are fetched back instead
        // of built anew, so they are not duplicated.
        if (savedInstanceState == null) {
        	viewPageFragment = new MiddleFragment();
            rightFragment = new RightFragment();
        } else{
        	viewPageFragment = (MiddleFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "viewPageFragment");
            rightFragment = (RightFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "rightFragment");
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "viewPageFragment", viewPageFragment);
        getSupportFragmentManager().putFragment(outState, "rightFragment", rightFragment);
    }

    private void initView() {
        setContentView(R.layout.content_frame);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, viewPageFragment)
                .commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);

        // set the RIGHT menu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame_two, rightFragment)
                .commit();
        // Integer maths multiplies before dividing, e.g. a 1080 px wide screen gives 1080*27/32 =
        // 911 px.
        mSlidingMenu.setBehindWidth(Utils.getScreenWidth(this) * 27 / 32);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setBehindScrollScale(0.0f);
        app = CApplication.getInstance();
        app.allActivity.add(this);
        spf = this.getSharedPreferences("config", MODE_PRIVATE);
    }

    public void showRight() {
        mSlidingMenu.showSecondaryMenu();
    }
    @Override
    public void showContent() { mSlidingMenu.showContent(); }

    @Override
    protected void onStart() {
        super.onStart();
        // Android calls onRestart before onStart, and onRestart reactivates the app first. This
        // check therefore only fires when the activity starts fresh while the app is still marked
        // inactive.
        if(!app.isActive && app.getLastDate() != null){
			  if(!Utils.isInThirtyMinites(app.getLastDate())){
				  Intent intent = new Intent();
				intent.setClass(this, LoadHtmlActivity.class);
				startActivity(intent);
				finish();
			}
		}
    }
	
    @Override 
	protected void onDestroy() {
		super.onDestroy();
		app.allActivity.remove(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only leaving the whole app marks it inactive; switching to another activity of this
		// package keeps the process in the foreground and leaves the state untouched.
		if(!isAppOnForeground()){
			app.setActive(false);
			app.setLastDate(new Date());
		}
	}
	
	private boolean isAppOnForeground() {
		boolean isOnForeground = false;
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = CApplication.activityManager
				.getRunningAppProcesses();
		// A null process list counts as background.
		if (appProcesses == null) {
			return isOnForeground;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}
    @Override
	protected void onRestart() {
		super.onRestart();
		if(!app.isActive){
			app.setActive(true);
			// The time check runs before the gesture check, so an expired session goes straight to
			// LoadHtmlActivity without asking for the gesture.
			if(app.getLastDate() != null && !Utils.isInThirtyMinites(app.getLastDate())){
				startActivity(new Intent(this, LoadHtmlActivity.class));
				finish();
				return;
			}
			pwd = spf.getString("GUE_PWD", "");
			if(!TextUtils.isEmpty(pwd)){
				Intent intent = new Intent(this, InputGestureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("fromBackground", "1");
				this.startActivity(intent);
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        // Back still reaches the superclass after finish, with the result already set to
        // RESULT_OK.
        return super.onKeyDown(keyCode, event);
    }
}
