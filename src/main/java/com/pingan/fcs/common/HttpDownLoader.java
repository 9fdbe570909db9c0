/*
 * Fetches the text at a URL on a background thread and, depending on the type code, parses it as
 * weather data and stores the results. Each call to download starts its own AsyncTask.
 * doInBackground reads the response, and onPostExecute runs on the main thread to save the results
 * in the config SharedPreferences and, for type 2, in the application object.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pingan.fcs.entity.WeatherInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Wrap to handle HTTP requests in here
 */
public class HttpDownLoader{
	
	public void download(String urlStr, Context context, int type){
		// The task keeps the given Context; type 2 casts it to CApplication, so callers must pass
		// the application context for that type.
		DownLoadTask task = new DownLoadTask(context, type);
		task.execute(urlStr);
	}
	
	class DownLoadTask extends AsyncTask<String, Void, String>{
		
		private Context mContext;
		
		private int mType;
		
		public DownLoadTask(Context context, int type) {
			this.mContext = context;
			this.mType = type;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Lines are joined with no separators. On any failure the task is cancelled, so
			// onPostExecute does not get what was read so far.
			StringBuffer sb = new StringBuffer();
			String line = null;
			BufferedReader buffer = null;
			try {
				URL url = new URL(arg0[0]);
				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
				buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				while( (line = buffer.readLine()) != null){
					sb.append(line);
				}
			} catch (Exception e) {
				cancel(false);
				if (null != buffer) {
					try {
						buffer.close();
					} catch (IOException e1) {
					}
				}
			}finally{
				if (null != buffer) {
					try {
						buffer.close();
					} catch (IOException e1) {
					}
				}
			}
			return sb.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any type other than 1 or 2 discards the downloaded text.
			switch (mType) {
			case 1:
				//天气数据解析
				WeatherInfo weatherInfo = Utils.parseJson(result);
				SharedPreferences prefs = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
				// Each value is written in its own edit and commit, so three synchronous writes
				// happen one after another.
				prefs.edit().putString("temperature", weatherInfo.getTemperater()).commit();
				prefs.edit().putString("city", weatherInfo.getCityname()).commit();
				prefs.edit().putString("wind", weatherInfo.getWind()).commit();
				break;
			case 2:
				//15天数据解析
				List<WeatherInfo> weathers = Utils.parseCityInfoJson(result);
				//存到全局
				CApplication app = (CApplication) mContext;
				app.setWeatherData(weathers);
				//存到本地
				SharedPreferences prefs2 = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
				// Only the first day's entry is saved locally; a null or empty list leaves the
				// stored weather and temprange keys unchanged.
				if(null != weathers && weathers.size() > 0){
					prefs2.edit().putString("weather", weathers.get(0).getWeather()).commit();
					prefs2.edit().putString("temprange", weathers.get(0).getTemperater()).commit();
				}
				
				break;
			}
		}
		
	}
	
}
