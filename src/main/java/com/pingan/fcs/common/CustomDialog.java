/*
 * Shows a modal alert built from the custom_alert_dialog layout, filling in a title, a body and up
 * to two buttons from the texts given to the constructor. Each call to show builds and displays a
 * new dialog and keeps only the latest one in myDialog, which dismiss closes.
 */
package com.pingan.fcs.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pingan.fcs.R;

public class CustomDialog {
	private BaseActivity activity;
	private AlertDialog myDialog;
	
	private String title, button_one_text, button_two_text, content;
	/**
	 * One listener serves both buttons, so it must tell them apart by the clicked view, for
	 * example by its id.
	 */
	private View.OnClickListener onClickListener;
	
	
	public CustomDialog(BaseActivity activity,String title ,String content,String button_one_text,String button_two_text,View.OnClickListener onClickListener){
		this.activity=activity;
		this.title = title;
		this.content = content;
		this.button_one_text = button_one_text;
		this.button_two_text = button_two_text;
		this.onClickListener = onClickListener;
	}
	
	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	/**
	 * Only affects buttons wired by a later show; a dialog already on screen keeps the listener it
	 * had.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void show(){
		View view = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog,null);
		TextView txt = (TextView)view.findViewById(R.id.title_tv);
		txt.setText(title);
		TextView content = (TextView)view.findViewById(R.id.content_tv);
		content.setText(this.content);
		
		myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		
		// The buttons are looked up on the dialog only after this line, once the inflated layout
		// is attached to its window.
		myDialog.getWindow().setContentView(view);
		
		Button button_one = (Button)myDialog.findViewById(R.id.button_one);
		Button button_two = (Button)myDialog.findViewById(R.id.button_two);
		
		
		//不显示则将显示状况设置为gone(消失)
		if(Utils.isBlank(button_one_text)){
			button_one.setVisibility(View.GONE);
		}else{
			button_one.setVisibility(View.VISIBLE);
			button_one.setText(button_one_text);
		}
		if(Utils.isBlank(button_two_text)){
			button_two.setVisibility(View.GONE);
		}else{
			button_two.setVisibility(View.VISIBLE);
			button_two.setText(button_two_text);
		}
		
		button_one.setOnClickListener(onClickListener);
		button_two.setOnClickListener(onClickListener);
	}
	
	//消失
	public void dismiss(){
		if(myDialog != null && myDialog.isShowing()){
			myDialog.dismiss();
		}
	}
	
}
