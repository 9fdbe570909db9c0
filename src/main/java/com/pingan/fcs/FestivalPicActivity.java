/*
 * Shows a festival image whose address comes from the "url" extra, then leaves for the next screen
 * either 3 s later or as soon as the image is tapped. The delay and the tap both pick a target the
 * same way and post it to mHandler. The target is the guide screen if isFirstIn is set, the
 * gesture-input screen if a gesture password is stored, and otherwise the HTML loading screen. The
 * isLoad flag lets only the first message that arrives start a screen.
 */
package com.pingan.fcs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pingan.fcs.common.BaseActivity;

public class FestivalPicActivity extends BaseActivity {

	/**
	 * Each case acts only while isLoad is false and then sets it, so only one screen is started.
	 * For example, a tap at 1 s starts the target, and the 3 s message later finds isLoad true and
	 * does nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1: {
				if (!isLoad) {
					Intent intent = new Intent();
					intent.setClass(FestivalPicActivity.this,
							LoadHtmlActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					isLoad = true;
				}
				break;

			}
			case 2: {
				if (!isLoad) {
					Intent intent = new Intent(FestivalPicActivity.this,
							InputGestureActivity.class);
					intent.putExtra("fromBackground", "1");
					intent.putExtra("fromSplash", "1");
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					isLoad = true;
				}
				break;
			}
			case 3: {

				if (!isLoad) {
					Intent intent = new Intent(FestivalPicActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					isLoad = true;
				}
			}
			}

			super.handleMessage(msg);
		}

	};
	private String pwd;
	private boolean isFirstIn;
	private ImageView imageView;
	/**
	 * Written only on the main thread by the handler, which is what keeps the tap and the timer
	 * from both navigating.
	 */
	private boolean isLoad  = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.festival_act);
		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		imageView = (ImageView) findViewById(R.id.imageView);
	}

	@Override
	public void initListener() {
		super.initListener();

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				if(isFirstIn){
					msg.what = 3;
				}else if(!TextUtils.isEmpty(pwd)){
					msg.what = 2;
				}else{
					msg.what = 1;
				}
				// Placed at the front of the queue so the tap is handled before other pending
				// messages. The delayed message stays queued until onDestroy clears it.
				mHandler.sendMessageAtFrontOfQueue(msg);
			}
		});

	}

	@Override
	public void initData() {
		super.initData();
		// With no intent, nothing is loaded or scheduled. A tap then sees isFirstIn false and pwd
		// null, so it routes to LoadHtmlActivity.
		if (getIntent() != null) {
			String url = getIntent().getStringExtra("url");
			app.getAnseylodar().showimgAnsy(imageView, url);
			pwd = getSharedPreferences("config", MODE_PRIVATE).getString("GUE_PWD", "");
			// The value defaults to true when the key has never been written, so a fresh install
			// is sent to GuideActivity.
			isFirstIn = getSharedPreferences("config", MODE_PRIVATE).getBoolean("isFirstIn", true);;
			Message msg = new Message();
			if(isFirstIn){
				msg.what = 3;
			}else if(!TextUtils.isEmpty(pwd)){
				msg.what = 2;
			}else{
				msg.what = 1;
			}
			mHandler.sendMessageDelayed(msg, 3000);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before the 3 s are up must not route on afterwards.
		mHandler.removeCallbacksAndMessages(null);
	}
}
