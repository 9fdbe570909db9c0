/*
 * Keeps the single CApplication in a static field set in onCreate, so getInstance returns null
 * until the application is created. onCreate reads the server addresses from resources, opens the
 * local database, starts the map manager and image loader, and loads the default picture, all
 * before any screen runs. The remaining members are plain fields that the screens read and write
 * through getters and setters. Only hasStockData is volatile; the others carry no visibility
 * guarantee between threads. setViewSelEffect is a static helper that builds pressed-state
 * backgrounds for views.
 */
package com.pingan.fcs.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pingan.fcs.R;
import com.pingan.fcs.entity.CityModel;
import com.pingan.fcs.entity.WeatherInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The application object: process-wide state shared by the screens (server addresses, the
 * background/foreground state, the weather, map and route data) and the one-time setup.
 */
public class CApplication extends Application {

	private static CApplication instance;
	public static ActivityManager activityManager;
	/** Default picture for images that failed to load; null when assets/defaultico.png is absent. */
	public static Bitmap default_ico;
	/** Open company detail and list screens, closed together by the detail screen's home button. */
	public static List<Activity> listDetailActivity = new ArrayList<Activity>();

	/**
	 * Searched in order by getActivityByName, so the first screen of a given class wins.
	 */
	public List<Activity> allActivity = new ArrayList<Activity>();
	/** False while the app is in the background (set by the screens' onStop/onRestart). */
	public boolean isActive = true;
	public BMapManager mBMapManager;

	private String WANLITONG;
	private String HOST_NAME;
	private Date lastDate;
	private boolean fromCameraOrPhone;
	private boolean inGuquan;
	/**
	 * Volatile so that a value written on a worker thread is seen by the UI thread.
	 */
	private volatile boolean hasStockData;
	private boolean atLoginAct;
	private Anseylodar anseylodar;
	private List<WeatherInfo> weatherData;
	private List<CityModel> weatherCityList;
	/** The user's place; MapViewActivity updates it in place from each location fix. */
	private GeoPoint myPlace = new GeoPoint((int) (22.549383 * 1e6), (int) (114.066177 * 1e6));
	private GeoPoint startPoint, endPoint;
	private List<Map<String, Object>> navDetails;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so the setup below and anything it calls can already use getInstance.
		instance = this;
		// These start from string resources; the setters replace them only for the running
		// process.
		WANLITONG = getString(R.string.WANLITONG);
		HOST_NAME = getString(R.string.HOST_NAME);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		DBManager.getInstance(this).openDateBase();
		mBMapManager = new BMapManager(this);
		mBMapManager.init("", null);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		try {
			InputStream is = getAssets().open("defaultico.png");
			default_ico = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			default_ico = null;
		}
	}

	public static CApplication getInstance() {
		return instance;
	}

	/**
	 * Gives a view a pressed look: the drawable res while pressed, or a dark veil over its own
	 * background when res is 0.
	 */
	public static void setViewSelEffect(Context context, View view, int res) {
		if (view == null) {
			return;
		}
		Drawable normal = view.getBackground();
		// Alpha 0x33 is 51 of 255, roughly a 20% black layer.
		Drawable veil = new ColorDrawable(0x33000000);
		Drawable pressed = res != 0 ? context.getResources().getDrawable(res)
				: (normal == null ? veil : new LayerDrawable(new Drawable[] { normal, veil }));
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		if (normal != null) {
			// The empty state set matches every state, so it must come after the pressed entry,
			// since the first matching entry is used. Without a normal background the view shows
			// nothing when not pressed.
			states.addState(new int[] {}, normal);
		}
		view.setBackgroundDrawable(states);
	}

	public Activity getActivityByName(String name) {
		for (Activity activity : allActivity) {
			if (activity.getClass().getName().equals(name)) {
				return activity;
			}
		}
		return null;
	}

	public Anseylodar getAnseylodar() {
		// Created on the first call and then kept for the life of the process.
		if (anseylodar == null) {
			anseylodar = new Anseylodar(this);
		}
		return anseylodar;
	}

	public String getWANLITONG() {
		return WANLITONG;
	}

	public void setWANLITONG(String wANLITONG) {
		WANLITONG = wANLITONG;
	}

	public String getHOST_NAME() {
		return HOST_NAME;
	}

	public void setHOST_NAME(String hOST_NAME) {
		HOST_NAME = hOST_NAME;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public boolean isFromCameraOrPhone() {
		return fromCameraOrPhone;
	}

	public void setFromCameraOrPhone(boolean fromCameraOrPhone) {
		this.fromCameraOrPhone = fromCameraOrPhone;
	}

	public boolean isInGuquan() {
		return inGuquan;
	}

	public void setInGuquan(boolean inGuquan) {
		this.inGuquan = inGuquan;
	}

	public boolean isHasStockData() {
		return hasStockData;
	}

	public void setHasStockData(boolean hasStockData) {
		this.hasStockData = hasStockData;
	}

	public boolean isAtLoginAct() {
		return atLoginAct;
	}

	public void setAtLoginAct(boolean atLoginAct) {
		this.atLoginAct = atLoginAct;
	}

	public List<WeatherInfo> getWeatherData() {
		return weatherData;
	}

	public void setWeatherData(List<WeatherInfo> weatherData) {
		this.weatherData = weatherData;
	}

	public List<CityModel> getWeatherCityList() {
		return weatherCityList;
	}

	public void setWeatherCityList(List<CityModel> weatherCityList) {
		this.weatherCityList = weatherCityList;
	}

	public GeoPoint getMyPlace() {
		return myPlace;
	}

	public GeoPoint getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(GeoPoint startPoint) {
		this.startPoint = startPoint;
	}

	public GeoPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(GeoPoint endPoint) {
		this.endPoint = endPoint;
	}

	public List<Map<String, Object>> getNavDetails() {
		return navDetails;
	}

	public void setNavDetails(List<Map<String, Object>> navDetails) {
		this.navDetails = navDetails;
	}
}
