/*
 * Shows a screen of four fragment tabs in a FragmentTabHost, switched and highlighted by four
 * custom bottom RelativeLayouts instead of the host's own indicators. On creation it may show a
 * three-step guide overlay. If the shared CApplication has no stock data yet, a background thread
 * polls for it and then refreshes the fragment tagged "guquan_ditu". Lifecycle callbacks record in
 * CApplication when the app goes to the background. On return, onRestart either reopens
 * LoadHtmlActivity or asks for gesture input. The back key and onDestroy reset shared flags and
 * remove a cached image.
 */
package com.pingan.fcs.guquan;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.InputGestureActivity;
import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.MD5Util;
import com.pingan.fcs.common.PortraitLodar;
import com.pingan.fcs.common.SysConfig;
import com.pingan.fcs.common.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Date;
import java.util.List;

public class GuquanMainActivity extends FragmentActivity{
	
	private final String TAG = "GuquanMainActivity";
	
	private RadioGroup mTabRg;
	
	/**
	 * Static, so other classes can reach the badge views of the most recently created instance;
	 * they are assigned in onCreate before ZiXunFragment.setCount() runs.
	 */
	public static TextView news_count_tv;
	public static ImageView news_count_img;

	private FragmentTabHost mTabHost;
	private RelativeLayout gongsijiagou_rl,wodeguanzhu_rl,zhongyaozixun_rl;
	public RelativeLayout guquanditu_rl;
	
	private CApplication app;
	/**
	 * Poll counter for the stock-data wait; it is never reset, so each activity instance gets one
	 * waiting budget.
	 */
	private int times = 0;
	private SysConfig config;
	
	private SharedPreferences spf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bottom_tabs);
		
		config = new SysConfig(this);
		// The guide appears only while getFirst_main() is null; guideVisiableOrGone stores "1", so
		// later launches skip it.
		if(config.getFirst_main() == null){
			guideVisiableOrGone();
		}
		
		spf = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		app = CApplication.getInstance();
		//股权数据未加载完时，等待加载完成后刷新股权地图
		if(!app.isHasStockData()){
			LoadingDialog.getInstance(this).showDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!app.isHasStockData()) {
						// times runs from 0 to 41 with one 500 ms sleep per step, so the thread
						// waits at most 41 × 0.5 s = 20.5 s before showing the toast and exiting.
						if(times <= 40){
							try {
								times++;
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.getInstance(GuquanMainActivity.this).hideDialog();
									Utils.toastInfo(GuquanMainActivity.this, "网络不太给力，请返回重试");
								}
							});
							return;
						} 
					}
					LoadingDialog.getInstance(GuquanMainActivity.this).hideDialog();
					
					// If the map fragment is not attached yet, the instanceof check fails and
					// nothing is refreshed here; onAttachFragment refreshes it when it attaches
					// instead.
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("guquan_ditu");
					if(fragment instanceof ThrDPagerFragment){
						ThrDPagerFragment tdp = (ThrDPagerFragment) fragment;
						tdp.refresh(ThrDPagerFragment.REFRESH_VIEW_DATA);
					}
				}
			}).start();
		}
		
		mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
		// setup must run before addTab; tab indices 0–3 follow the order of the addTab calls
		// below, and the click handlers rely on that order in setCurrentTab.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		Bundle arg0 = new Bundle();
		// Indicators are empty strings because the visible tab bar is the four RelativeLayouts
		// wired up below.
		mTabHost.addTab(
				mTabHost.newTabSpec("guquan_ditu").setIndicator(
						""), ThrDPagerFragment.class, arg0);

		Bundle arg1 = new Bundle();
		mTabHost.addTab(
				mTabHost.newTabSpec("gongsi_jiagou").setIndicator(
						""), GongSiJiaGouFragment.class, arg1);
		
		Bundle arg2 = new Bundle();
		mTabHost.addTab(
				mTabHost.newTabSpec("wode_guanzhu").setIndicator(
						""), GuanZhuFragment.class, arg2);
		
		Bundle arg3 = new Bundle();
		mTabHost.addTab(
				mTabHost.newTabSpec("zhongyao_zixun").setIndicator(
						""), ZiXunFragment.class, arg3);
		
		gongsijiagou_rl = (RelativeLayout) this.findViewById(R.id.gongsijiagou_rl);
		guquanditu_rl = (RelativeLayout) this.findViewById(R.id.guquanditu_rl);
		wodeguanzhu_rl = (RelativeLayout) this.findViewById(R.id.wodeguanzhu_rl);
		zhongyaozixun_rl = (RelativeLayout) this.findViewById(R.id.zhongyaozixun_rl);
		
		// 底部按钮监听事件
		gongsijiagou_rl.setOnClickListener(this.tabClickListener);
		guquanditu_rl.setOnClickListener(this.tabClickListener);
		wodeguanzhu_rl.setOnClickListener(this.tabClickListener);
		zhongyaozixun_rl.setOnClickListener(this.tabClickListener);
		
		news_count_tv = (TextView) findViewById(R.id.news_count_tv);
		news_count_img = (ImageView) findViewById(R.id.news_count_img);
		// Both badge views start hidden regardless of any earlier state.
		news_count_tv.setVisibility(View.GONE);
		news_count_img.setVisibility(View.GONE);
		
		ZiXunFragment.setCount();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means the activity shows no options menu.
		return false;
	}

	/** 页面名称 */
	public String getLocalClassName() {
		// Replaces the default class-derived name with a fixed page label.
		return "股权首页";
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and clears both app flags, so the next entry waits for stock
		// data again; returning true consumes the key, and other keys fall through to the default
		// handling.
		boolean ret = true;
		switch (keyCode) {
			// 捕捉返回键
			case KeyEvent.KEYCODE_BACK:
				finish();
				app.setInGuquan(false);
				app.setHasStockData(false);
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	// 底部点击事件
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case follows the same pattern: the pressed view gets the xingzhi_dditiao
			// background, blue text and its "d" icon, and the other three get no background, white
			// text and their plain icons. The matching tab index is then selected.
			switch (v.getId()) {
			// 股权地图按钮事件
			case R.id.guquanditu_rl:
				onClickGuquanTab(v);
				break;
			// 公司架构按钮事件
			case R.id.gongsijiagou_rl:
				guquanditu_rl.setBackground(null);
				gongsijiagou_rl.setBackgroundResource(R.drawable.xingzhi_dditiao);
				wodeguanzhu_rl.setBackground(null);
				zhongyaozixun_rl.setBackground(null);
				
				ImageView image_tab = (ImageView) v.findViewById(R.id.image_tab);
				TextView text_tab = (TextView) v.findViewById(R.id.text_tab);
				text_tab.setTextColor(getResources().getColor(R.color.guquan_blue));
				image_tab.setImageResource(R.drawable.xingzhi_djiagou);
				
				ImageView image_tab1 = (ImageView) guquanditu_rl.findViewById(R.id.image_tab);
				TextView text_tab1 = (TextView) guquanditu_rl.findViewById(R.id.text_tab);
				text_tab1.setTextColor(getResources().getColor(R.color.white));
				image_tab1.setImageResource(R.drawable.xingzhi_ditu);
				
				ImageView image_tab2 = (ImageView) wodeguanzhu_rl.findViewById(R.id.image_tab);
				TextView text_tab2 = (TextView) wodeguanzhu_rl.findViewById(R.id.text_tab);
				text_tab2.setTextColor(getResources().getColor(R.color.white));
				image_tab2.setImageResource(R.drawable.xingzhi_guanzhu);
				
				ImageView image_tab3 = (ImageView) zhongyaozixun_rl.findViewById(R.id.image_tab);
				TextView text_tab3 = (TextView) zhongyaozixun_rl.findViewById(R.id.text_tab);
				text_tab3.setTextColor(getResources().getColor(R.color.white));
				image_tab3.setImageResource(R.drawable.xingzhi_zixun);
				
				// Index 1 is the second tab added, "gongsi_jiagou".
				mTabHost.setCurrentTab(1);
				break;
			// 我的关注按钮事件
			case R.id.wodeguanzhu_rl:
				guquanditu_rl.setBackground(null);
				gongsijiagou_rl.setBackground(null);
				wodeguanzhu_rl.setBackgroundResource(R.drawable.xingzhi_dditiao);
				zhongyaozixun_rl.setBackground(null);
				
				ImageView image_tab_2 = (ImageView) v.findViewById(R.id.image_tab);
				TextView text_tab_2 = (TextView) v.findViewById(R.id.text_tab);
				text_tab_2.setTextColor(getResources().getColor(R.color.guquan_blue));
				image_tab_2.setImageResource(R.drawable.xingzhi_dguanzhu);
				
				ImageView image_tab_3 = (ImageView) guquanditu_rl.findViewById(R.id.image_tab);
				TextView text_tab_3 = (TextView) guquanditu_rl.findViewById(R.id.text_tab);
				text_tab_3.setTextColor(getResources().getColor(R.color.white));
				image_tab_3.setImageResource(R.drawable.xingzhi_ditu);
				
				ImageView image_tab_4 = (ImageView) gongsijiagou_rl.findViewById(R.id.image_tab);
				TextView text_tab_4 = (TextView) gongsijiagou_rl.findViewById(R.id.text_tab);
				text_tab_4.setTextColor(getResources().getColor(R.color.white));
				image_tab_4.setImageResource(R.drawable.xingzhi_jiagou);
				
				ImageView image_tab_5 = (ImageView) zhongyaozixun_rl.findViewById(R.id.image_tab);
				TextView text_tab_5 = (TextView) zhongyaozixun_rl.findViewById(R.id.text_tab);
				text_tab_5.setTextColor(getResources().getColor(R.color.white));
				image_tab_5.setImageResource(R.drawable.xingzhi_zixun);
				
				// Index 2 is "wode_guanzhu".
				mTabHost.setCurrentTab(2);
				break;
			// 重要资讯按钮事件
			case R.id.zhongyaozixun_rl:
				guquanditu_rl.setBackground(null);
				gongsijiagou_rl.setBackground(null);
				wodeguanzhu_rl.setBackground(null);
				zhongyaozixun_rl.setBackgroundResource(R.drawable.xingzhi_dditiao);
				
				ImageView image_tab_6 = (ImageView) v.findViewById(R.id.image_tab);
				TextView text_tab_6 = (TextView) v.findViewById(R.id.text_tab);
				text_tab_6.setTextColor(getResources().getColor(R.color.guquan_blue));
				image_tab_6.setImageResource(R.drawable.xingzhi_dzixun);
				
				ImageView image_tab_7 = (ImageView) guquanditu_rl.findViewById(R.id.image_tab);
				TextView text_tab_7 = (TextView) guquanditu_rl.findViewById(R.id.text_tab);
				text_tab_7.setTextColor(getResources().getColor(R.color.white));
				image_tab_7.setImageResource(R.drawable.xingzhi_ditu);
				
				ImageView image_tab_8 = (ImageView) gongsijiagou_rl.findViewById(R.id.image_tab);
				TextView text_tab_8 = (TextView) gongsijiagou_rl.findViewById(R.id.text_tab);
				text_tab_8.setTextColor(getResources().getColor(R.color.white));
				image_tab_8.setImageResource(R.drawable.xingzhi_jiagou);
				
				ImageView image_tab_9 = (ImageView) wodeguanzhu_rl.findViewById(R.id.image_tab);
				TextView text_tab_9 = (TextView) wodeguanzhu_rl.findViewById(R.id.text_tab);
				text_tab_9.setTextColor(getResources().getColor(R.color.white));
				image_tab_9.setImageResource(R.drawable.xingzhi_guanzhu);
				
				// Index 3 is "zhongyao_zixun".
				mTabHost.setCurrentTab(3);
				break;
			default:
				break;

			}

		}
	};
	
	/**
	 * v must contain image_tab and text_tab children; the tab click passes guquanditu_rl, and the
	 * method is public so other code can switch back to the map tab.
	 */
	public void onClickGuquanTab(View v) {
		guquanditu_rl.setBackgroundResource(R.drawable.xingzhi_dditiao);
		gongsijiagou_rl.setBackground(null);
		wodeguanzhu_rl.setBackground(null);
		zhongyaozixun_rl.setBackground(null);
		
		ImageView image_tab = (ImageView) v.findViewById(R.id.image_tab);
		TextView text_tab = (TextView) v.findViewById(R.id.text_tab);
		text_tab.setTextColor(getResources().getColor(R.color.guquan_blue));
		image_tab.setImageResource(R.drawable.xingzhi_dditu);
		
		ImageView image_tab1 = (ImageView) gongsijiagou_rl.findViewById(R.id.image_tab);
		TextView text_tab1 = (TextView) gongsijiagou_rl.findViewById(R.id.text_tab);
		text_tab1.setTextColor(getResources().getColor(R.color.white));
		image_tab1.setImageResource(R.drawable.xingzhi_jiagou);
		
		ImageView image_tab2 = (ImageView) wodeguanzhu_rl.findViewById(R.id.image_tab);
		TextView text_tab2 = (TextView) wodeguanzhu_rl.findViewById(R.id.text_tab);
		text_tab2.setTextColor(getResources().getColor(R.color.white));
		image_tab2.setImageResource(R.drawable.xingzhi_guanzhu);
		
		ImageView image_tab3 = (ImageView) zhongyaozixun_rl.findViewById(R.id.image_tab);
		TextView text_tab3 = (TextView) zhongyaozixun_rl.findViewById(R.id.text_tab);
		text_tab3.setTextColor(getResources().getColor(R.color.white));
		image_tab3.setImageResource(R.drawable.xingzhi_zixun);
		
		mTabHost.setCurrentTab(0);
	}
	
	@Override
	public void onAttachFragment(Fragment fragment){
		super.onAttachFragment(fragment);
		// The exact-class comparison ignores subclasses. Refreshing on every attach covers the
		// case where stock data arrived before the fragment existed.
		if(fragment.getClass() == ThrDPagerFragment.class){
			ThrDPagerFragment thrDPagerFragment=(ThrDPagerFragment ) fragment;
			thrDPagerFragment.refresh(ThrDPagerFragment.REFRESH_VIEW_DATA);
		}
	}
	
	/**
	 * Guide step: a click at 0 shows the second image, at 1 the third, and at 2 (and any click
	 * after) hides the overlay.
	 */
	int clickNum = 0;
	private void guideVisiableOrGone() {
		final TextView tv_guide = (TextView) findViewById(R.id.tv_guide);
		tv_guide.setVisibility(View.VISIBLE);
		tv_guide.setBackgroundResource(R.drawable.guide_sousuo);
		// The shown-once flag is saved as soon as the guide appears, not when the user finishes
		// it.
		config.setFirst_main("1");
		
		tv_guide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickNum == 0){
					tv_guide.setBackgroundResource(R.drawable.guide_fankui);
					clickNum = 1;
				}else if(clickNum == 1){
					tv_guide.setBackgroundResource(R.drawable.guide_xingzhi);
					clickNum = 2;
				}else{
					tv_guide.setVisibility(View.GONE);
					tv_guide.setBackground(null);
				}
			}
		});
		
	}

	/**
	 * 删除保存的大图片文件
	 * @param imgUrl
	 * @param path
	 */
	private void deletePic(String imgUrl,String path){	
		// The file name is the MD5 of the URL followed by "I"; the delete result is ignored, so a
		// missing file is not an error.
		String imgLastPath="I";
		String imgname =MD5Util.MD5(imgUrl)+imgLastPath;
		//设置图片文件保存路径 
		File imgfile = new File(path, imgname); 
		imgfile.delete();
		// Clears PortraitLodar's static cache as well, so no in-memory copy outlives the file.
		if (PortraitLodar.caches != null) {
			PortraitLodar.caches.clear();
		}
		System.gc();
	}
	
	/**
	 * 删除保存的图片
	 */
	private void deleteGroupPic(){
		// The URL is built from app.getWANLITONG(), so it must be built the same way here as when
		// the image was saved, or the MD5 name will not match.
		String imgUrl = "http://"+app.getWANLITONG()+"do/common/json/ImageDownload/download/stock/image?type=STOCK_ANDROID/";
		String path = FileUtils.getImagesPath();
		deletePic(imgUrl,path);
	}
	
	@Override
	protected void onDestroy() {
		LoadingDialog.getInstance(GuquanMainActivity.this).hideDialog();
		app.allActivity.remove(this);
		deleteGroupPic();
		// Resets the static Constant.strAdminFlag when this screen is destroyed.
		Constant.strAdminFlag = null;
		super.onDestroy();
	}
	
	/**
	 * 监听手机实际使用情况，判断应用类型，便于处理息屏后再进入应用的操作
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Moving to another activity of the same app keeps the state unchanged; only leaving the
		// app records the inactive flag and the time used by onRestart.
		if (!isAppOnForeground()) {// 从前台切到后台 ，记录后台状态
			app.setActive(false);
			app.setLastDate(new Date());
		}
	}
	
	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isOnForeground = false;

		String packageName = getApplicationContext().getPackageName();
		// A null process list returns false, so that case is treated as being in the background.
		List<RunningAppProcessInfo> appProcesses = CApplication.activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return isOnForeground;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// isActive is false only after onStop saw the app go to the background, so ordinary in-app
		// navigation skips these checks.
		if(!app.isActive){// 若上次不是活动状态,从后台返回前台，则判断时间
			//重新标识成活动状态
			app.setActive(true);
			if(app.getLastDate()!= null){
				// When isInThirtyMinites returns false for the stored time, the app opens
				// LoadHtmlActivity and closes this screen.
				if(!Utils.isInThirtyMinites(app.getLastDate())){
					//是否已过30分钟，已过则打开LoadHtmlActivity
					Intent intent = new Intent();
					intent.setClass(this, LoadHtmlActivity.class);
					startActivity(intent);
					finish();
				}else if(app.isFromCameraOrPhone()){//若从相机返回
					app.setFromCameraOrPhone(false);
				}else{//若小于了30分钟则进入判断状态
					// GUE_PWD is read from the "config" preferences with an empty default, so
					// without a saved gesture nothing is shown; the "fromBackground" extra is set
					// to "1".
					String pwd = spf.getString("GUE_PWD", "");
					if(!TextUtils.isEmpty(pwd)){
						Intent intentInputHand = new Intent(this,InputGestureActivity.class);
						intentInputHand.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentInputHand.putExtra("fromBackground", "1");
						startActivity(intentInputHand);
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause in onPause, so the library sees each period this page is
		// visible.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
