/*
 * Shows a bottom popup with three choices: take a photo, pick from the album, or cancel. Each
 * choice is handed to the host activity along with the type and callback string given at
 * construction. The popup fills the width, takes focus and uses a translucent dark background. It
 * closes when a touch is released above its panel.
 */
package com.pingan.fcs.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingan.fcs.R;

public class SelectPicPopWindow extends PopupWindow{

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private TextView content_tv;
	private View mMenuView;
	private int mType;
	/**
	 * Cast to BaseActivity in every button listener, so the activity passed in must be one.
	 */
	private Activity act;
	private String mCallback;
	@SuppressWarnings("deprecation")
	public SelectPicPopWindow(Activity context, String callback, int type) {
		super(context);
		act = context;
		mType = type;
		mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.take_photo_layout, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		content_tv = (TextView) mMenuView.findViewById(R.id.content_tv);
		// Type 2 blanks the prompt text; other types keep the layout's text.
		if(mType == 2){
			content_tv.setText("");
		}
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
				// Cancel both closes the popup and reports to the activity; the photo and album
				// buttons leave closing to the activity.
				BaseActivity bAct = (BaseActivity)act;
				bAct.dismiss(mType, mCallback);
			}
		});
		// 设置按钮监听
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity bAct = (BaseActivity) act;
				bAct.getFromAlbum(mType, mCallback);
			}
		});
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity bAct = (BaseActivity)act;
				bAct.takePhoto(mType, mCallback);
			}
		});

		// 设置SelectPicPopWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popuStyle);	
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// The top of pop_layout and the event's y are both measured within mMenuView, so
			// releasing anywhere above the panel dismisses; returning true consumes every touch on
			// the view.
			public boolean onTouch(View v, MotionEvent event) {
				 
				int height = mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}				
				return true;
			}
		});

	}
	
	/**
	 * Anchors at the bottom of the parent's window with no offset, then update() applies the
	 * current settings to the shown window.
	 */
	public void showTakePhotoPopWindow(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
	}

}
