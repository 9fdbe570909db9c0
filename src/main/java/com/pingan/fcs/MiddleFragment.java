package com.pingan.fcs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.CityModel;
import com.pingan.fcs.entity.WeatherInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 天气详情
 * 
 */
public class MiddleFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private Button leftBtn;
	private Button rightBtn;
	private TextView title_txt;
	private TextView tempTv;
	private TextView tempRangeTv;
	private TextView weatherTv;
	private TextView windTv;
	private ImageView weatherIco;
	private SharedPreferences spf;
	private View[] degreeViews;
	private int mHightemp = 0;
	private int mLowtemp = 0;
	private int mChaZhi = 0;
	private boolean forecastAsked; // once asked, refreshUi does not ask again after every reply

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = CApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.middle_weather, null);
		mView.setFocusable(true);
		mView.setClickable(true);
		leftBtn = (Button) mView.findViewById(R.id.title_Left);
		rightBtn = (Button) mView.findViewById(R.id.title_right);
		title_txt = (TextView) mView.findViewById(R.id.tvTitle);
		tempTv = (TextView) mView.findViewById(R.id.weather_temperature);
		tempRangeTv = (TextView) mView.findViewById(R.id.temp_range);
		weatherTv = (TextView) mView.findViewById(R.id.weather);
		windTv = (TextView) mView.findViewById(R.id.wind_range);
		weatherIco = (ImageView) mView.findViewById(R.id.weather_ico);

		degreeViews = new View[6];
		degreeViews[0] = mView.findViewById(R.id.first);
		degreeViews[1] = mView.findViewById(R.id.second);
		degreeViews[2] = mView.findViewById(R.id.third);
		degreeViews[3] = mView.findViewById(R.id.fouth);
		degreeViews[4] = mView.findViewById(R.id.fifth);
		degreeViews[5] = mView.findViewById(R.id.sixth);

		spf = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);

		refreshUi();

		return mView;
	}

	/**
	 * 刷新界面
	 */
	private void refreshUi() {
		// A reply that arrives after the screen has gone is kept but not drawn.
		if (!isAdded()) {
			return;
		}
		String value = spf.getString("weathercity", "深圳");
		if (TextUtils.isEmpty(value)) {
			value = "深圳";
		}
		title_txt.setText(value);

		String temperature = spf.getString("temperature", "18");

		if (temperature.length() == 1) {
			temperature = " " + temperature;
		}

		tempTv.setText(temperature + "°");

		windTv.setText(spf.getString("wind", "东风4~5级"));

		String weather = spf.getString("weather", "多云");
		weatherTv.setText(weather);

		weatherIco.setBackgroundResource(Utils.getWeatherIconDetail(weather));

		tempRangeTv.setText(spf.getString("temprange", "3°C~18°C"));

		List<WeatherInfo> weatherDatas = CApplication.getInstance()
				.getWeatherData();

		if (weatherDatas == null && !forecastAsked) {
			String currentcityid = spf.getString("currentcityid", "");
			String currentcity = spf.getString("currentcity", "");
			String weathercityid = spf.getString("weathercityid", currentcityid);
			String weathercity = spf.getString("weathercity", currentcity);
			CityModel cityModel = new CityModel();
			cityModel.setCityId(weathercityid);
			cityModel.setCityName(weathercity);
			sendWeatherRequest(cityModel);
		}

		for (int i = 0; i < degreeViews.length; i++) {
			if (weatherDatas != null && weatherDatas.size() > 0) {
				WeatherInfo weatherInfo = weatherDatas.get(i);
				if (!TextUtils.isEmpty(weatherInfo.getTemperater())) {
					String[] temps = weatherInfo.getTemperater().split("~");
					int one = Integer.valueOf(temps[0].substring(0,
							temps[0].length() - 1));
					int two = Integer.valueOf(temps[1].substring(0,
							temps[1].length() - 1));
					int hightemp = 0;
					int lowtemp = 0;
					if (one > two) {
						hightemp = one;
						lowtemp = two;
					} else {
						hightemp = two;
						lowtemp = one;

					}
					if (i == 0) {
						mHightemp = hightemp;
					}
					if (hightemp > mHightemp) {
						mHightemp = hightemp;
					}
					if (i == 0) {
						mLowtemp = lowtemp;
					}
					if (lowtemp < mLowtemp) {
						mLowtemp = lowtemp;
					}
					mChaZhi = mHightemp - mLowtemp;
				}
			}
		}

		for (int i = 0; i < degreeViews.length; i++) {
			TextView weekday = (TextView) degreeViews[i]
					.findViewById(R.id.weekday_tv);
			ImageView weathericon = (ImageView) degreeViews[i]
					.findViewById(R.id.weather_iv);
			TextView highTv = (TextView) degreeViews[i]
					.findViewById(R.id.temp_high_tv);
			ImageView zhuziIv = (ImageView) degreeViews[i]
					.findViewById(R.id.zhuzhuangtu_iv);

			TextView lowTv = (TextView) degreeViews[i]
					.findViewById(R.id.temp_low_tv);
			TextView dateTv = (TextView) degreeViews[i]
					.findViewById(R.id.date_tv);

			RelativeLayout ll = (RelativeLayout) degreeViews[i].findViewById(R.id.zhuzi_rl);

			if (weatherDatas != null && weatherDatas.size() > 0) {
				WeatherInfo info = weatherDatas.get(i);
				int type = 0;
				if (i == 0) {
					type = 1;
				} else if (i == 1) {
					type = 2;
				} else {
					type = 3;
				}
				initzhuzhuangtu(weekday, weathericon, highTv, zhuziIv, lowTv,
						dateTv, info, type, ll);

			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	/**
	 * 发送网络请求
	 */
	private void sendWeatherRequest(CityModel cityModel) {
		forecastAsked = true;
		String cityId = cityModel.getCityId();
		String cityName = cityModel.getCityName();
		spf.edit().putString("weathercity", cityName).commit();
		spf.edit().putString("weathercityid", cityId).commit();

		if (TextUtils.isEmpty(cityId)) {
			cityId = "101280601";
		}

		String url = "http://www.weather.com.cn/data/sk/" + cityId + ".html";
		String urlDetail = "http://m.weather.com.cn/data/" + cityId + ".html";

		download(url, mContext, 1);
		download(urlDetail, mContext, 2);

	}

	private void download(String url, Context context, int type) {
		WeatherDetailDownLoadTask task = new WeatherDetailDownLoadTask(context,
				type);
		task.execute(url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			break;
		case R.id.title_right:
			if (getActivity() != null) {
				((WeatherDetailActivity) getActivity()).showRight();
			}
			break;
		}

	}

	/**
	 * 下载天气数据并保存
	 * 
	 */
	class WeatherDetailDownLoadTask extends AsyncTask<String, Void, String> {

		private int mType;

		public WeatherDetailDownLoadTask(Context mContext, int type) {
			this.mType = type;

		}

		@Override
		protected String doInBackground(String... params) {

			StringBuffer sb = new StringBuffer();
			BufferedReader buffer = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				buffer = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				String temp = null;
				while ((temp = buffer.readLine()) != null) {
					sb.append(temp);
				}
			} catch (Exception e) {
			} finally {
				if (buffer != null) {
					try {
						buffer.close();
					} catch (IOException e) {
					}
				}
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(mContext).hideDialog();
			switch (mType) {
			case 1:
				WeatherInfo entityInfo = Utils.parseJson(result);
				// A failed or unreadable reply has no temperature: the saved weather and the panel stay.
				if (entityInfo.getTemperater() == null) {
					break;
				}
				spf.edit()
						.putString("temperature", entityInfo.getTemperater())
						.commit();
				spf.edit().putString("city", entityInfo.getCityname()).commit();

				spf.edit().putString("wind", entityInfo.getWind()).commit();

				refreshUi();

				break;
			case 2:

				List<WeatherInfo> weathers = Utils.parseCityInfoJson(result);

				CApplication.getInstance().setWeatherData(weathers);

				if (weathers != null && weathers.size() > 0) {

					spf.edit()
							.putString("weather", weathers.get(0).getWeather())
							.commit();
					spf.edit()
							.putString("temprange",
									weathers.get(0).getTemperater()).commit();

					refreshUi();
				}

				break;

			default:
				break;
			}

		}
	}

	/**
	 * 初始化柱状图
	 * 
	 * @param weekdayTv
	 * @param weatherIv
	 * @param highTv
	 * @param zhuziIv
	 * @param lowTv
	 * @param dateTv
	 * @param info
	 * @param type
	 * @param ll
	 */
	private void initzhuzhuangtu(TextView weekdayTv, ImageView weatherIv,
			TextView highTv, ImageView zhuziIv, TextView lowTv, TextView dateTv,
			WeatherInfo info, int type, final RelativeLayout ll) {

		// 设置今天前两天柱状颜色和背景
		switch (type) {
		case 1:
			weekdayTv.setTextColor(Color.parseColor("#4e5967"));
			highTv.setTextColor(Color.parseColor("#4e5967"));
			lowTv.setTextColor(Color.parseColor("#4e5967"));
			dateTv.setTextColor(Color.parseColor("#4e5967"));
			zhuziIv.setBackgroundResource(R.drawable.zhuzhuangtu_bai);
			if (!TextUtils.isEmpty(info.getWeather())) {
				Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
						Utils.getWeatherIconZhuZhuangTu(info.getWeather()));
				Drawable drawable = new BitmapDrawable(getResources(), bitMap);
				drawable.setColorFilter(Color.parseColor("#4e5967"),
						PorterDuff.Mode.SRC_IN);
				weatherIv.setBackgroundDrawable(drawable);

			}

			break;
		case 2:
			weekdayTv.setTextColor(Color.parseColor("#ff8533"));
			highTv.setTextColor(Color.parseColor("#ff8533"));
			lowTv.setTextColor(Color.parseColor("#ff8533"));
			dateTv.setTextColor(Color.parseColor("#ff8533"));
			zhuziIv.setBackgroundResource(R.drawable.zhuzhuangtu_cheng);
			if (!TextUtils.isEmpty(info.getWeather())) {
				Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
						Utils.getWeatherIconZhuZhuangTu(info.getWeather()));
				Drawable drawable = new BitmapDrawable(getResources(), bitMap);
				drawable.setColorFilter(Color.parseColor("#ff8533"),
						PorterDuff.Mode.SRC_IN);
				weatherIv.setBackgroundDrawable(drawable);

			}

			break;
		case 3:
			weekdayTv.setTextColor(Color.parseColor("#acc2dd"));
			highTv.setTextColor(Color.parseColor("#acc2dd"));
			lowTv.setTextColor(Color.parseColor("#acc2dd"));
			dateTv.setTextColor(Color.parseColor("#acc2dd"));
			zhuziIv.setBackgroundResource(R.drawable.zhuzhuangtu_ding);
			if (!TextUtils.isEmpty(info.getWeather())) {
				Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
						Utils.getWeatherIconZhuZhuangTu(info.getWeather()));
				Drawable drawable = new BitmapDrawable(getResources(), bitMap);
				drawable.setColorFilter(Color.parseColor("#acc2dd"),
						PorterDuff.Mode.SRC_IN);
				weatherIv.setBackgroundDrawable(drawable);
			}

			break;

		default:
			break;
		}

		if (info != null) {
			if (!TextUtils.isEmpty(info.getWeekday())) {
				if (type == 2) {
					weekdayTv.setText("今天");
				} else {
					weekdayTv.setText(info.getWeekday());
				}
			}

			if (!TextUtils.isEmpty(info.getDate())) {

				if (type == 2) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
					String todayDate = sdf.format(new Date());
					dateTv.setText(todayDate);
				} else {
					dateTv.setText(info.getDate());
				}
			}

			if (!TextUtils.isEmpty(info.getTemperater())) {
				String[] temps = info.getTemperater().split("~");
				int one = Integer.valueOf(temps[0].substring(0,
						temps[0].length() - 1));
				int two = Integer.valueOf(temps[1].substring(0,
						temps[1].length() - 1));

				int hightemp = 0;
				int lowtemp = 0;
				if (one > two) {
					hightemp = one;
					lowtemp = two;
				} else {
					hightemp = two;
					lowtemp = one;

				}
				highTv.setText(hightemp + "°C");
				lowTv.setText(lowtemp + "°C");

				int zhuzhuangtuHeight = Utils.getScreenHeight(mContext) / 4;

				int danwei = 0;

				int toplayout;
				int belowlayout;
				toplayout = lowtemp - mLowtemp;
				belowlayout = mHightemp - hightemp;
				int zhuxianHeight = hightemp - lowtemp;

				if (mChaZhi != 0) {
					danwei = zhuzhuangtuHeight / (mChaZhi);
				}

				int zhuziheight = zhuxianHeight * danwei;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zhuziIv
						.getLayoutParams();
				params.height = zhuziheight;
				zhuziIv.setLayoutParams(params);
				ll.setPadding(0, belowlayout * danwei, 0, toplayout * danwei);

			}

		}

	}
}
