/*
 * Shows a swipeable list of saved weather cities and, for the city the user taps, downloads
 * current conditions and a multi-day forecast and draws them into views of the host activity. City
 * names and ids are kept as comma-terminated strings in the "config" shared preferences.
 * onCreateView splits them into CityModel rows, and they are rewritten whenever a city is added
 * from the picker or deleted from a row. Each download reply is parsed and saved to preferences,
 * then refreshUi reads everything back from preferences and the application-wide forecast list.
 * refreshUi's first pass sets mHightemp, mLowtemp and mChaZhi, which initzhuzhuangtu reads to
 * scale every bar, so that pass must finish before any bar is drawn.
 */
package com.pingan.fcs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.common.LoadingDialog;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.CityModel;
import com.pingan.fcs.entity.WeatherInfo;
import com.pingan.fcs.view.swipelistview.BaseSwipeListViewListener;
import com.pingan.fcs.view.swipelistview.SwipeListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RightFragment extends Fragment implements View.OnClickListener {
	private SwipeListView cityList;
	private List<CityModel> cityListData;
	private int mPosition;
	/**
	 * Every entry in both strings ends with a comma, and the nth name pairs with the nth id;
	 * adding appends "name," and deleting removes "name,".
	 */
	private String mCities = "";// 城市列表
	private String mCityIds = "";// 城市列表id
	private SharedPreferences spf;
	private Context mContext;
	private Button selectCityBtn;
	private TextView title_txt;
	private TextView tempTv;
	private TextView windTv;
	private ImageView weatherIco;
	private View[] degreeViews = new View[6];
	private TextView tempRangeTv;
	private TextView weatherTv;
	/**
	 * Highest and lowest temperatures across all forecast slots, set by refreshUi's first loop and
	 * shared by every initzhuzhuangtu call; mChaZhi is their difference, and when it is zero every
	 * bar gets zero height and padding.
	 */
	private int mHightemp = 0;
	private int mLowtemp = 0;
	private int mChaZhi = 0;// 最高温度与最低温度的差值
	private CityListAdapter adapter;
	private boolean forecastAsked; // once asked, refreshUi does not ask again after every reply

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences, toasts, the adapter's inflater and the downloads all use this
		// application-level context, not the activity.
		mContext = CApplication.getInstance();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.right_weather, null);
		cityList = (SwipeListView) view.findViewById(R.id.city_list);
		selectCityBtn = (Button) view.findViewById(R.id.select_btn);
		// Multi-choice mode and its listener exist only from API 11 on, hence the version checks;
		// on older devices the list is a plain swipe list.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			cityList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			cityList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

				@Override
				public void onItemCheckedStateChanged(android.view.ActionMode mode,
						int position, long id, boolean checked) {
					// The title counts the rows the swipe list reports as selected.
					mode.setTitle("Selected (" + cityList.getCountSelected() + ")");
				}

				@Override
				public boolean onActionItemClicked(android.view.ActionMode mode,
						MenuItem item) {
					return false;
				}

				// Returning true lets the action mode start; no menu items are added, so
				// onActionItemClicked has nothing to handle.
				@Override
				public boolean onCreateActionMode(android.view.ActionMode mode,
						Menu menu) {
					return true;
				}

				@Override
				public void onDestroyActionMode(android.view.ActionMode mode) {
					// Clears the list's selection marks once the mode ends.
					cityList.unselectedChoiceStates();
				}

				@Override
				public boolean onPrepareActionMode(android.view.ActionMode mode,
						Menu menu) {
					return false;
				}
			});
		}
		cityList.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));
				// Closing the other rows as a new one starts to open keeps at most one row swiped
				// open.
				cityList.closeOpenedItems();
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {

				Log.d("swipe", String.format("onClickFrontView %d", position));
				// Walks every row so only the tapped one stays selected: it is flagged and its
				// weather requested, and all others are cleared. The loading dialog shown here is
				// hidden when the forecast reply (type 2) returns.
				for (int i = 0; i < cityListData.size(); i++) {
					if (i == position) {
						LoadingDialog.getInstance(getActivity()).showDialog();
						cityListData.get(i).setSelected(true);
						sendWeatherRequest(cityListData.get(i));
						((WeatherDetailActivity) getActivity()).showContent();
					} else {
						cityListData.get(i).setSelected(false);
					}

				}
				// Redraws the rows so the selected-marker image moves to the new row.
				adapter.notifyDataSetChanged();
				cityList.closeOpenedItems();
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));

			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

			}

		});
		initSwipeListView();
		// The saved lists are appended to the empty field values; if nothing was saved, the
		// current city and its id seed a one-entry list.
		spf = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		String currentcity = spf.getString("currentcity", "深圳");
		mCities += spf.getString("weathercities", "");// 取出已经持久化保存的城市列表
		mCityIds += spf.getString("weathercityids", "");// 取出已经持久化保存的城市id列表

		if (!TextUtils.isEmpty(currentcity) && TextUtils.isEmpty(mCities)) {
			mCities += currentcity + ",";
		}
		String currentcityid = spf.getString("currentcityid", "101280601");
		if (!TextUtils.isEmpty(currentcityid) && TextUtils.isEmpty(mCityIds)) {
			mCityIds += currentcityid + ",";
		}
		cityListData = new ArrayList<CityModel>();
		if (!TextUtils.isEmpty(mCities) && !TextUtils.isEmpty(mCityIds)) {
			// split drops the trailing empty entry, so "A,B," gives two names; names and ids are
			// then paired by index into one CityModel each.
			String[] cityNameArray = mCities.split(",");
			String[] cityIdArray = mCityIds.split(",");
			for (int i = 0; i < cityNameArray.length; i++) {
				CityModel model = new CityModel();
				model.setCityName(cityNameArray[i]);
				model.setCityId(cityIdArray[i]);
				cityListData.add(model);
			}
		}
		// Only the row whose name equals the last queried city, or the current city if none was
		// queried, gets the selected marker; when that name is empty the flags are left untouched.
		String weathercity = spf.getString("weathercity", currentcity);
		for (CityModel model : cityListData) {
			if (!TextUtils.isEmpty(weathercity)) {
				if (weathercity.equals(model.getCityName()))
					model.setSelected(true);
				else
					model.setSelected(false);
			}
		}
		// The adapter holds this same list object, so rows added in onActivityResult and rows
		// removed by the delete button change one shared list.
		adapter = new CityListAdapter(cityListData, mContext);
		cityList.setAdapter(adapter);
		return view;
	}

	private void initSwipeListView() {
		// Rows swipe left only and reveal their back view.
		cityList.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		cityList.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		cityList.setOffsetLeft(Utils.dpToPx(getResources(), 190)); // left
																	// side
																	// offset
		cityList.setAnimationTime(0);// Animation time
		cityList.setSwipeOpenOnLongPress(true); // enable or disable
												// SwipeOpenOnLongPress
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click listener is attached here, after onCreateView has found the button.
		selectCityBtn.setOnClickListener(this);
	}

	/**
	 * 发送天气请求
	 * 
	 * @param cityModel
	 */
	private void sendWeatherRequest(CityModel cityModel) {
		// Marks that a request has gone out, so refreshUi will not start another while the
		// forecast cache is still empty.
		forecastAsked = true;
		String weatherCityId = cityModel.getCityId();
		String weatherCityName = cityModel.getCityName();
		// 持久化保存当前查询天气的城市
		spf.edit().putString("weathercity", weatherCityName).commit();
		spf.edit().putString("weathercityid", weatherCityId).commit();

		if (TextUtils.isEmpty(weatherCityId)) {
			weatherCityId = "101280601";// 深圳地区id
		}

		// Type 1 fetches current conditions and type 2 the multi-day forecast; each runs in its
		// own task, so the replies can arrive in either order.
		String url = "http://www.weather.com.cn/data/sk/" + weatherCityId + ".html";
		String cityInfoUrl = "http://m.weather.com.cn/data/" + weatherCityId + ".html";
		download(url, mContext, 1);
		download(cityInfoUrl, mContext, 2);
	}

	private void download(String url, Context context, int type) {
		// A new task is built for each call because an AsyncTask instance can be executed only
		// once.
		WeatherDetailDownLoadTask downLoadTask = new WeatherDetailDownLoadTask(context, type);
		downLoadTask.execute(url);
	}

	class WeatherDetailDownLoadTask extends AsyncTask<String, Void, String> {
		private int mType;

		public WeatherDetailDownLoadTask(Context context, int type) {
			this.mType = type;
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the whole reply into one string, dropping line breaks. Any failure returns
			// whatever was read so far, possibly an empty string, so onPostExecute must handle
			// empty or partial text.
			StringBuffer sb = new StringBuffer();
			BufferedReader buffer = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String temp;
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
			// Runs on the main thread. Type 1 saves temperature, city and wind; type 2 stores the
			// forecast list and saves today's weather and range from its first entry. Each redraws
			// the panel after saving.
			switch (mType) {
			case 1:
				WeatherInfo entityInfo = Utils.parseJson(result);
				// A failed or unreadable reply has no temperature: the saved weather and the panel stay.
				if (entityInfo.getTemperater() == null) {
					break;
				}
				spf.edit().putString("temperature", entityInfo.getTemperater()).commit();
				spf.edit().putString("city", entityInfo.getCityname()).commit();
				spf.edit().putString("wind", entityInfo.getWind()).commit();
				refreshUi();
				break;
			case 2:
				List<WeatherInfo> weathers = Utils.parseCityInfoJson(result);
				// The list is stored application-wide even when null or empty, replacing any
				// earlier forecast; refreshUi reads it from there.
				CApplication.getInstance().setWeatherData(weathers);
				if (weathers != null && weathers.size() > 0) {
					spf.edit().putString("weather", weathers.get(0).getWeather()).commit();
					spf.edit().putString("temprange", weathers.get(0).getTemperater()).commit();
					refreshUi();
				}
				// The dialog is hidden only here, so it stays up until the forecast reply arrives,
				// whether or not that reply parsed.
				LoadingDialog.getInstance(getActivity()).hideDialog();
				break;

			default:
				break;
			}
		}
	}

	/***
	 * 更换天气城市后更新ui界面
	 */
	private void refreshUi() {
		// Views are looked up on the host activity rather than this fragment's layout, so a reply
		// that arrives after the screen has gone is kept but not drawn.
		if (!isAdded()) {
			return;
		}
		// Views are looked up again on each call, and every value is read back from preferences
		// with a fixed default, so the panel shows the defaults until the first replies are saved.
		this.title_txt = (TextView) getActivity().findViewById(R.id.tvTitle);
		this.tempTv = (TextView) getActivity().findViewById(R.id.weather_temperature);
		this.tempRangeTv = (TextView) getActivity().findViewById(R.id.temp_range);
		this.weatherTv = (TextView) getActivity().findViewById(R.id.weather);
		this.windTv = (TextView) getActivity().findViewById(R.id.wind_range);
		this.weatherIco = (ImageView) getActivity().findViewById(R.id.weather_ico);
		this.degreeViews[0] = getActivity().findViewById(R.id.first);
		this.degreeViews[1] = getActivity().findViewById(R.id.second);
		this.degreeViews[2] = getActivity().findViewById(R.id.third);
		this.degreeViews[3] = getActivity().findViewById(R.id.fouth);
		this.degreeViews[4] = getActivity().findViewById(R.id.fifth);
		this.degreeViews[5] = getActivity().findViewById(R.id.sixth);
		// 设置标题——城市名
		title_txt.setText(spf.getString("weathercity", "深圳"));
		// 设置中间部分温度、风、天气情况
		String mTemperature = spf.getString("temperature", "18");
		// A one-character temperature gets a leading space: "5" is shown as " 5°".
		if (mTemperature.length() == 1) {
			mTemperature = " " + mTemperature;
		}
		tempTv.setText(mTemperature + "°");
		windTv.setText(spf.getString("wind", "东风4~5级"));
		String weather = spf.getString("weather", "多云");
		weatherTv.setText(weather);
		weatherIco.setBackgroundResource(Utils.getWeatherIconDetail(weather));
		tempRangeTv.setText(spf.getString("temprange", "3°C~18°C"));
		List<WeatherInfo> weatherDatas = CApplication.getInstance().getWeatherData();

		// When no forecast is cached and this fragment has not asked yet, this requests one for
		// the last queried city, falling back to the current city's id and name; the request sets
		// forecastAsked, so the refresh after its reply does not ask again.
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
		// First pass over the six slots. Each side of "~" loses its last character before being
		// parsed as an integer, and the larger side becomes the high whatever the order. For
		// example, "9℃~18℃" gives a=9, b=18, so high 18 and low 9.
		for (int i = 0; i < degreeViews.length; i++) {
			if (weatherDatas != null && weatherDatas.size() > 0) {
				WeatherInfo weatherInfo = weatherDatas.get(i);
				int hightemp = 0;
				int lowtemp = 0;
				if (!TextUtils.isEmpty(weatherInfo.getTemperater())) {
					String temps[] = weatherInfo.getTemperater().split("~");
					int a = Integer.valueOf(temps[0].substring(0, temps[0].length() - 1));
					int b = Integer.valueOf(temps[1].substring(0, temps[1].length() - 1));
					if (a > b) {
						hightemp = a;
						lowtemp = b;
					} else {
						hightemp = b;
						lowtemp = a;
					}
					// Slot 0 seeds the running extremes and later slots widen them. For example,
					// days 18/9, 20/12 and 15/7 give mHightemp 20, mLowtemp 7 and mChaZhi 13.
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

		// Second pass draws each slot: slot 0 uses style 1, slot 1 uses style 2 (shown as today),
		// and every later slot uses style 3.
		for (int i = 0; i < degreeViews.length; i++) {
			TextView weekday = (TextView) degreeViews[i].findViewById(R.id.weekday_tv);
			ImageView weathericon = (ImageView) degreeViews[i].findViewById(R.id.weather_iv);
			TextView highTv = (TextView) degreeViews[i].findViewById(R.id.temp_high_tv);
			ImageView zhuziIv = (ImageView) degreeViews[i].findViewById(R.id.zhuzhuangtu_iv);
			TextView lowTv = (TextView) degreeViews[i].findViewById(R.id.temp_low_tv);
			TextView dateTv = (TextView) degreeViews[i].findViewById(R.id.date_tv);
			RelativeLayout ll = (RelativeLayout) degreeViews[i].findViewById(R.id.zhuzi_rl);
			if (weatherDatas != null && weatherDatas.size() > 0) {
				WeatherInfo info = weatherDatas.get(i);
				int type;
				if (i == 0) {
					type = 1;
				} else if (i == 1) {
					type = 2;
				} else {
					type = 3;
				}
				initzhuzhuangtu(weekday, weathericon, highTv, zhuziIv, lowTv, dateTv, info, type, ll);

			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 7 matches the one onClick passes to startActivityForResult.
		if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			String cityName = data.getExtras().getString("cityName");// 得到新Activity
																		// 关闭后返回的数据
			String id = DataUtil.getCityIdFromWeatherDatabase(mContext, cityName);// 根据选中的城市名称到城市天气数据库找到相应的城市id
			// A name with no id in the weather database is not added; a toast reports it instead.
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(cityName)) {
				// A city already listed is not added again; the test is contains() on the joined
				// names string.
				if (TextUtils.isEmpty(mCities) || !mCities.contains(cityName)) {
					CityModel cityModel = new CityModel();
					cityModel.setCityId(id);
					cityModel.setCityName(cityName);
					cityListData.add(cityModel);
					adapter.notifyDataSetChanged();
					// Both strings grow by one entry at the same time as cityListData, which keeps
					// names, ids and rows in the same order, and both are saved at once.
					mCities += cityName + ",";
					mCityIds += id + ",";
					spf.edit().putString("weathercities", mCities).commit();
					spf.edit().putString("weathercityids", mCityIds).commit();
				}
			} else {
				Toast.makeText(mContext, "无该城市天气信息", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_btn:
			// Opens the city picker with a "fromWeatherDetail" extra; its result comes back to
			// onActivityResult with code 7.
			Intent gotoCityList = new Intent(mContext, CityList.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromWeatherDetail", "1");
			gotoCityList.putExtras(bundle);
			startActivityForResult(gotoCityList, 7);
			break;
		}
	}

	/**
	 * Builds one row per CityModel from the list it shares with the fragment, showing the city
	 * name, a marker on the selected city and a delete button.
	 */
	class CityListAdapter extends BaseAdapter {

		private List<CityModel> data;
		private LayoutInflater mInflater;

		public CityListAdapter(List<CityModel> data, Context context) {
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CityModel model = data.get(position);
			Holder holder;

			// Reused rows keep their Holder in the view tag, so the three child views are looked
			// up only once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weather_city_item, null);
				holder = new Holder();
				holder.cityNameTv = (TextView) convertView.findViewById(R.id.city_name);
				holder.defaultIv = (ImageView) convertView.findViewById(R.id.default_ico);
				holder.deleteBtn = (Button) convertView.findViewById(R.id.example_row_b_action_3);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.cityNameTv.setText(model.getCityName());
			if (model.isSelected()) {
				holder.defaultIv.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space, so names stay aligned.
				holder.defaultIv.setVisibility(View.INVISIBLE);
			}
			// The listener is rebound on every getView so it captures this row's current model and
			// position.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The selected city, whose weather is on screen, cannot be deleted; a toast
					// says so.
					if (model.isSelected()) {
						Toast.makeText(mContext, "默认城市不能删除", Toast.LENGTH_SHORT).show();
					} else {
						// Removes the row from the shared list, then strips "name," and "id," from
						// the saved strings and writes them back. For example, "A,B,C," minus B
						// gives "A,C,".
						data.remove(position);
						adapter.notifyDataSetChanged();
						if (!TextUtils.isEmpty(mCities) && !TextUtils.isEmpty(mCityIds)) {
							if (model != null && !TextUtils.isEmpty(model.getCityName())) {
								mCities = mCities.replace(model.getCityName() + ",", "");
							}
							if (model != null && !TextUtils.isEmpty(model.getCityId())) {
								mCityIds = mCityIds.replace(model.getCityId() + ",", "");
							}
							spf.edit().putString("weathercities", mCities).commit();
							spf.edit().putString("weathercityids", mCityIds).commit();
						}
						cityList.closeOpenedItems();
					}

				}
			});
			return convertView;
		}
	}

	class Holder {
		TextView cityNameTv;
		ImageView defaultIv;
		Button deleteBtn;
	}

	/**
	 * Styles one forecast slot and sizes its bar: type picks the text colour and bar drawable, and
	 * the weather icon is decoded and tinted with SRC_IN so its opaque pixels take that colour.
	 * Texts and bar geometry come from info.
	 */
	private void initzhuzhuangtu(TextView weekdayTv, ImageView weatherIv, TextView highTv, ImageView zhuziIv,
			TextView lowTv, TextView dateTv, WeatherInfo info, int type, RelativeLayout ll) {
		switch (type) {
		case 1:
			weekdayTv.setTextColor(Color.parseColor("#4e5967"));
			highTv.setTextColor(Color.parseColor("#4e5967"));
			lowTv.setTextColor(Color.parseColor("#4e5967"));
			dateTv.setTextColor(Color.parseColor("#4e5967"));
			zhuziIv.setBackgroundResource(R.drawable.zhuzhuangtu_bai);
			if (!TextUtils.isEmpty(info.getWeather())) {
				Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(),
						Utils.getWeatherIconZhuZhuangTu(info.getWeather()));
				Drawable drawable = new BitmapDrawable(this.getResources(), bitMap);
				drawable.setColorFilter(Color.parseColor("#4e5967"), PorterDuff.Mode.SRC_IN);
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
				Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(),
						Utils.getWeatherIconZhuZhuangTu(info.getWeather()));
				Drawable drawable = new BitmapDrawable(this.getResources(), bitMap);
				drawable.setColorFilter(Color.parseColor("#ff8533"), PorterDuff.Mode.SRC_IN);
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
				Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(),
						Utils.getWeatherIconZhuZhuangTu(info.getWeather()));
				Drawable drawable = new BitmapDrawable(this.getResources(), bitMap);
				drawable.setColorFilter(Color.parseColor("#acc2dd"), PorterDuff.Mode.SRC_IN);
				weatherIv.setBackgroundDrawable(drawable);
			}
			break;

		}
		// Style 2 shows the today label and today's date as MM/dd instead of the reply's values,
		// but only when the reply carries those fields.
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

				String temps[] = info.getTemperater().split("~");
				int a = Integer.valueOf(temps[0].substring(0, temps[0].length() - 1));
				int b = Integer.valueOf(temps[1].substring(0, temps[1].length() - 1));
				int high;
				int low;
				if (a > b) {
					high = a;
					low = b;
				} else {
					high = b;
					low = a;
				}

				highTv.setText(high + "°C");
				lowTv.setText(low + "°C");
				// Worked example: a screen height of 1600 gives totalHeight 400. With mLowtemp 7,
				// mHightemp 20 and mChaZhi 13, integer division gives danwei 30. A day of 18/9
				// then gets a bar 270 high, top padding 60 and bottom padding 60, so all bars
				// share one temperature scale.
				int totalHeight = Utils.getScreenHeight(mContext) / 4;// 把整个屏幕高度的1/4拿出来当成温差展示的长度
				int cha = low - mLowtemp;// 最低温距离整个最低温的差值
				int cha2 = mHightemp - high;// 最高温距离整个最高温的差值
				int danwei = 0;
				// With all slots at the same temperatures mChaZhi is 0, so danwei stays 0 rather
				// than dividing by zero.
				if (mChaZhi != 0) {
					danwei = totalHeight / mChaZhi;
				}
				int zhuziHeight = (high - low) * danwei;// 某个循环最高温距离最低温的差值相当于高度
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zhuziIv.getLayoutParams();
				params.height = zhuziHeight;
				zhuziIv.setLayoutParams(params);
				// Top padding is the gap to the overall high and bottom padding the gap to the
				// overall low, both in the same units as the bar height.
				ll.setPadding(0, cha2 * danwei, 0, cha * danwei);

			}
		}
	}

}
