/*
 * Shows a static screen built from the code_role layout, with the title bar trimmed to a left
 * button that closes the activity and a title set to 18sp text. onCreate runs initView,
 * initListener and initData in that order, so the title bar views exist before listeners and text
 * are applied.
 */
package com.pingan.fcs.guquan;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;

public class CodeIntroductionActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_role);
		initView();
		initListener();
		initData();
	}
	@Override
	public void initView() {
		super.initView();
		button_right.setVisibility(View.GONE);
		button_middle.setVisibility(View.GONE);
		newMsgIv.setVisibility(View.GONE);
	}
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void initData() {
		super.initData();
		title_txt.setText(getString(R.string.code_role));
		title_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}
	/**
	 * onResume runs after onCreate, so newMsgIv ends up INVISIBLE here rather than the GONE set in
	 * initView. The icon stays hidden but still takes up its layout space.
	 */
	protected void onResume() {
		super.onResume();
		run = false;
		newMsgIv.setVisibility(View.INVISIBLE);
	};
}
