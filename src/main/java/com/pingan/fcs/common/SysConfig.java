/*
 * Reads and writes first-run flags as strings in a preferences store named "sysDefaultConfig",
 * through one PreferencesHelper. Each getter and setter pair uses its own fixed uppercase key.
 * Renaming a key makes values saved under the old one unreachable.
 */
package com.pingan.fcs.common;

import android.content.Context;

public class SysConfig {
	
	PreferencesHelper mPreferences;
	
	public String first_main;
	public String first_shaixuan;
	public String first_bianma;
	public String first_caiwu;
	public String first_baoxiao;
	public String first_dingdan;
	public String first_huadong;
	public String first_huankua;
	public String first_tishi;
	public String first_xuanze;
	
	public SysConfig(Context context){
		mPreferences = new PreferencesHelper(context, "sysDefaultConfig");
	}
	
	/**
	 * Gives callers the same helper instance that every accessor here uses.
	 */
	public PreferencesHelper getPreferences() {
		return mPreferences;
	}

	public String getFirst_main() {
		return mPreferences.getValue("FIRST_MAIN");
	}
	
	/**
	 * Setters store the given string under their key, and the matching getter reads that same key
	 * back, so each pair round-trips one value.
	 */
	public void setFirst_main(String first_main) {
		mPreferences.setValue("FIRST_MAIN", first_main);
	}
	
	public String getFirst_shaixuan() {
		return mPreferences.getValue("FIRST_SHAIXUAN");
	}
	
	public void setFirst_shaixuan(String first_shaixuan) {
		mPreferences.setValue("FIRST_SHAIXUAN", first_shaixuan);
	}
	
	public String getFirst_bianma() {
		return mPreferences.getValue("FIRST_BIANMA");
	}
	
	public void setFirst_bianma(String first_bianma) {
		mPreferences.setValue("FIRST_BIANMA", first_bianma);
	}
	
	public String getFirst_caiwu() {
		return mPreferences.getValue("FIRST_CAIWU");
	}
	
	public void setFirst_caiwu(String first_caiwu) {
		mPreferences.setValue("FIRST_CAIWU", first_caiwu);
	}
	
	public String getFirst_baoxiao() {
		return mPreferences.getValue("FIRST_BAOXIAO");
	}
	
	public void setFirst_baoxiao(String first_baoxiao) {
		mPreferences.setValue("FIRST_BAOXIAO", first_baoxiao);
	}
	
	public String getFirst_dingdan() {
		return mPreferences.getValue("FIRST_DINGDAN");
	}
	
	public void setFirst_dingdan(String first_dingdan) {
		mPreferences.setValue("FIRST_DINGDAN", first_dingdan);
	}
	
	public String getFirst_huadong() {
		return mPreferences.getValue("FIRST_HUADONG");
	}
	
	public void setFirst_huadong(String first_huadong) {
		mPreferences.setValue("FIRST_HUADONG", first_huadong);
	}

	public String getFirst_huankua() {
		return mPreferences.getValue("FIRST_HUANKUA");
	}
	
	public void setFirst_huankua(String first_huankua) {
		mPreferences.setValue("FIRST_HUANKUA", first_huankua);
	}
	
	public String getFirst_tishi() {
		return mPreferences.getValue("FIRST_TISHI");
	}
	
	public void setFirst_tishi(String first_tishi) {
		mPreferences.setValue("FIRST_TISHI", first_tishi);
	}
	
	public String getFirst_xuanze() {
		return mPreferences.getValue("FIRST_XUANZE");
	}
	
	public void setFirst_xuanze(String first_xuanze) {
		mPreferences.setValue("FIRST_XUANZE", first_xuanze);
	}
}
