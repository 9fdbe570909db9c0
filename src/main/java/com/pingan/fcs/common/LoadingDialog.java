/*
 * Shares one loading dialog across the process. getInstance stores the latest context in a static
 * field, showDialog dismisses any dialog still showing and shows a new non-cancelable one on that
 * context, and hideDialog dismisses it.
 */
package com.pingan.fcs.common;

import android.app.Dialog;
import android.content.Context;

import com.pingan.fcs.R;

public class LoadingDialog{
	private static LoadingDialog instance = null;
	private static Context mContext;//上下文   
	
	private static Dialog dialog = null;
	
	public static LoadingDialog getInstance(Context context){
		mContext = context;
		if(instance == null){
			instance = new LoadingDialog();
		}
		return instance;
	}	
	
	public void showDialog(){
		if(dialog != null){
			if(dialog.isShowing())dialog.dismiss();
		}
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			dialog.setContentView(R.layout.loading_process_dialog_anim);
		}	
	}
	
	public void hideDialog(){
		if(dialog != null){
			if(dialog.isShowing())dialog.dismiss();
		}
	}
	
}
