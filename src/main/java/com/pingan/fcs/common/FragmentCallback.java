package com.pingan.fcs.common;

import android.content.Context;
import android.view.View;

/**
 * Defines fragment setup and refresh. What refresh's arguments mean is up to each implementation.
 */
public interface FragmentCallback {
	
	Context getContext();
	
	/**
	 * 界面初始化
	 * @param view
	 */
	void initView(View view);
	
	/**
	 * 初始化事件处理
	 */
	void initListener();
	
	/**
	 * 刷新
	 * @param params
	 */
	void refresh(Object... params);
	
}
