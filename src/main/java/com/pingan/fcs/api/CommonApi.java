/*
 * Groups common server calls, each naming a relative path and parameters and sending them through
 * BaseAPI.request with the activity as listener. Calls cover the version check, photo upload from
 * one path or a list, a map info query and a festival picture sized to the screen density. Results
 * arrive through the listener's refresh with the given request code.
 */
package com.pingan.fcs.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 公用Api
 *
 */
public class CommonApi extends BaseAPI {  
	private static CommonApi mInstance = null;

	/**
	 * Created on first call and shared from then on.
	 */
	public static CommonApi getInstance() {
		if (mInstance == null) {
			mInstance = new CommonApi();
		}

		return mInstance;

	}

	/**
	 * 获取版本号
	 */
	public void getVersionInfo(final BaseActivity listener,final int requestCode) {

		String relation = "do/common/json/AppVersion?versionType=android";
		request(relation, null, BaseAPI.HTTPMETHOD_GET, false, listener,requestCode);
	}
	
	/**
	 * Sends all existing files in one POST, each under its own file name as key. Paths that no
	 * longer exist are removed from the caller's list.
	 */
	public void uploadPhoto(ArrayList<String> filePaths,final BaseActivity listener,final int requestCode){
		String relation = "do/common/json/image/upload";
		RequestParams params = new RequestParams();
		try {
			for(int i = 0;i<filePaths.size();i++){
				String key;
				String path = filePaths.get(i);
				File file = new File(path);
				if(!file.exists()){
					// Removal shifts later elements down one place, so i steps back to read the
					// element that moved into this slot.
					filePaths.remove(path);
					i--;
					continue;
				}
				key = file.getName();
				params.put(key, file);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		request(relation, params, BaseAPI.HTTPMETHOD_POST, true, listener, requestCode);
	}
	
	public void uploadPhoto(String filepath,final BaseActivity listener,final int requestCode){
		String relation = "do/common/json/image/upload";
		RequestParams params = new RequestParams();
		File file = new File(filepath);
		// A missing file returns without sending anything, so the listener gets no refresh at all.
		if(!file.exists()){
			return;
		}
		try {
			params.put("files.jpg", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}	
		request(relation, params, BaseAPI.HTTPMETHOD_POST, true, listener, requestCode);
	}
	
	public void queryMapInfo(String city,String title,String type,String series,String level,boolean isDealing,final BaseActivity listener,final int requestCode){
		String relation = "do/map/json/MapInfo";
		RequestParams params = new RequestParams();
		params.put("city", city);
		params.put("title",title);
		params.put("type", type);
		params.put("series", series);
		params.put("level", level);
		request(relation, params,"POST", isDealing, listener, requestCode);
	}

	public void getFestivalPic(Context context, boolean isDealing, final BaseActivity listener,final int requestCode){
		String relation = "do/common/json/FestivalPicture";
		RequestParams params = new RequestParams();
		//获取screen_density然后选定大小

		int densityDpi = Utils.getDensityDpi(context);
		// Example: 240 dpi gets "800-480", 320 dpi gets "1280-720", and 480 dpi gets "1920-1080".
		if(densityDpi<=240){//用800-480
			params.put("picSize", "800-480");
		}else if(densityDpi>240 && densityDpi<=320){
			//用1280-720
			params.put("picSize", "1280-720");
		}else{
			//用1920-1080
			params.put("picSize", "1920-1080");
		}

		request(relation, params, BaseAPI.HTTPMETHOD_GET, isDealing, listener, requestCode);
	}
	
}
