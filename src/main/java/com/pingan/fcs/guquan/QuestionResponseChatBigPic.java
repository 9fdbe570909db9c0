/*
 * Shows one image full screen, chosen by the intent's "flag" extra. For "fromItem", the "url"
 * extra is decoded from local storage when it contains "fcs" or the external storage path;
 * otherwise it is downloaded through the shared Anseylodar, and the send button is hidden. For any
 * other flag, the "strPath" file is decoded and send stays visible. Send returns IMAGE_CODE_SCREEN
 * to the caller.
 */
package com.pingan.fcs.guquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.Anseylodar;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.PicUtill;
import com.pingan.fcs.common.Utils;

/**
 * 答疑大图查看界面
 */
public class QuestionResponseChatBigPic extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_bigpic;
	private Bitmap bitmap;
	/**
	 * Set as the result before finishing so the caller can tell a send from the title-bar back,
	 * which sets no result and so reports RESULT_CANCELED.
	 */
	private final int IMAGE_CODE_SCREEN = 1;
	private Intent intent;
	private String flag;
	private Button btn_send;
	private Anseylodar anseylodar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionresponsechat_bigpic);
		// The loader is shared through the application, so its context is pointed at this activity
		// each time the screen opens.
		anseylodar = CApplication.getInstance().getAnseylodar();
		anseylodar.setContext(this);
		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		button_right.setVisibility(View.GONE);
		newMsgIv.setVisibility(View.GONE);
		button_middle.setVisibility(View.GONE);
		iv_bigpic = (ImageView) findViewById(R.id.iv_bigpic);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	public void initListener() {
		super.initListener();
		btn_send.setOnClickListener(this);
		button_left.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		setTitle("查看大图");
		// Passed to PicUtill.createBitmap as the target size for both local decodes.
		screenWidth = Utils.getScreenWidth(this);
		screenHeight = Utils.getScreenHeight(this);
		intent = getIntent();
		if (intent != null) {
			flag = intent.getStringExtra("flag");
			if ("fromItem".equals(flag)) {
				String strUrl = intent.getStringExtra("url");
				// Requires the "url" extra; a missing one throws NullPointerException here.
				if (strUrl.contains("fcs")
						|| strUrl.contains(Environment
								.getExternalStorageDirectory().toString())) {
					bitmap = PicUtill.createBitmap(strUrl, screenWidth,
							screenHeight);
					iv_bigpic.setImageBitmap(bitmap);
				} else {
					String url = "http://" + app.getWANLITONG()
							+ "do/common/json/ImageDownload/download/" + strUrl
							+ ".big";
					anseylodar.showimgAnsy3(iv_bigpic, url);
				}
				btn_send.setVisibility(View.GONE);
			} else {
				// Also taken when flag is null.
				String strpath = intent.getStringExtra("strPath");
				bitmap = PicUtill.createBitmap(strpath, screenWidth,
						screenHeight);
				iv_bigpic.setImageBitmap(bitmap);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_Left:
				finish();
				break;
			case R.id.btn_send:
				setResult(IMAGE_CODE_SCREEN);
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// In the download case this field was never set, so null is passed.
		Utils.releaseBitmap(bitmap);
		iv_bigpic.setImageBitmap(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		run = false;
		// INVISIBLE, unlike the GONE set in initView, keeps the icon's layout space.
		newMsgIv.setVisibility(View.INVISIBLE);
	}
}
