/*
 * Stateless helpers, grouped by use: parsing weather replies into WeatherInfo and choosing icons,
 * building title buttons and toasts, file and digest utilities, device and screen metrics,
 * calendar bounds, the saved weather city list, and trip time and distance text. The only shared
 * data are the "config" preferences and the city database, both read by getCityListInWeather.
 */
package com.pingan.fcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.R;
import com.pingan.fcs.entity.CityModel;
import com.pingan.fcs.entity.RedirectEntity;
import com.pingan.fcs.entity.WeatherInfo;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** True while less than thirty minutes have passed since date. */
	public static boolean isInThirtyMinites(Date date) {
		// A date in the future also counts, since the difference is then negative.
		return System.currentTimeMillis() - date.getTime() < 30 * 60 * 1000L;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Null, blank text, or an empty collection or map. */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Any other object is judged by its toString(), so a value whose text is blank counts as
		// empty.
		return isBlank(obj.toString());
	}

	/**
	 * Current weather, www.weather.com.cn/data/sk/&lt;id&gt;.html. Reads
	 * {"weatherinfo":{"city":"深圳","temp":"18","WD":"东风","WS":"4级",...}}: cityname = city,
	 * temperater = temp, wind = WD + WS. Never null: a reply it cannot read gives empty fields.
	 */
	public static WeatherInfo parseJson(String json) {
		WeatherInfo info = new WeatherInfo();
		try {
			JSONObject obj = new JSONObject(json).getJSONObject("weatherinfo");
			// The null fallback leaves a missing field null rather than empty text.
			info.setCityname(obj.optString("city", null));
			info.setTemperater(obj.optString("temp", null));
			// A missing part adds nothing, so the wind is empty when both are absent.
			info.setWind(obj.optString("WD", "") + obj.optString("WS", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Six-day forecast, m.weather.com.cn/data/&lt;id&gt;.html. Reads
	 * {"weatherinfo":{"city":"深圳","date_y":"2014年3月4日","week":"星期二",
	 * "temp1".."temp6":"25℃~18℃","weather1".."weather6":"多云","wind1".."wind6":"微风"}}.
	 * Entry 0 (day 1) is the day before date_y, entry 1 is date_y (today) and entry n is date_y
	 * plus n-1 days, as the day bars read them: its date as "MM/dd" and its weekday ("星期三")
	 * come from that date (week names date_y's own weekday). Null when the reply cannot be read.
	 */
	public static List<WeatherInfo> parseCityInfoJson(String json) {
		try {
			JSONObject obj = new JSONObject(json).getJSONObject("weatherinfo");
			Calendar day = Calendar.getInstance();
			day.setTime(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(obj.getString("date_y")));
			// Starts one day early, so entry i (counting from 1) gets date_y plus i-2 days; with
			// date_y a Tuesday, the first entry is Monday and the second Tuesday.
			day.add(Calendar.DAY_OF_MONTH, -1);
			SimpleDateFormat mmdd = new SimpleDateFormat("MM/dd", Locale.CHINA);
			List<WeatherInfo> list = new ArrayList<WeatherInfo>();
			for (int i = 1; i <= 6; i++) {
				WeatherInfo info = new WeatherInfo();
				info.setCityname(obj.optString("city", null));
				// temp and weather are required: a missing one throws and the whole list becomes
				// null, while city and wind may be absent.
				info.setTemperater(obj.getString("temp" + i));
				info.setWeather(obj.getString("weather" + i));
				info.setWind(obj.optString("wind" + i, null));
				info.setDate(mmdd.format(day.getTime()));
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEKDAYS.
				info.setWeekday(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
				list.add(info);
				// Calendar arithmetic carries across month and year ends, so the last day of a
				// month is followed by the 1st of the next.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Today's weather, php.weather.sina.com.cn/xml.php?city=..&amp;day=0 (type is the caller's
	 * request type, 2). Reads the first Weather of
	 * &lt;Profiles&gt;&lt;Weather&gt;&lt;city&gt;深圳&lt;/city&gt;&lt;status1&gt;多云&lt;/status1&gt;&lt;status2&gt;晴&lt;/status2&gt;
	 * &lt;direction1&gt;东风&lt;/direction1&gt;&lt;power1&gt;3-4&lt;/power1&gt;&lt;temperature1&gt;25&lt;/temperature1&gt;
	 * &lt;temperature2&gt;18&lt;/temperature2&gt;...&lt;/Weather&gt;&lt;/Profiles&gt;: weather = status1, or
	 * "status1转status2" when they differ; temperater = "18℃~25℃" (temperature2~temperature1);
	 * wind = direction1 + power1 + "级". Null when there is no Weather element.
	 */
	public static WeatherInfo parseXML(String xml, int type) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Map<String, String> values = new HashMap<String, String>();
			boolean inWeather = false;
			// The loop breaks at the first Weather end tag, so only the first city in the reply is
			// read.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("Weather".equals(parser.getName())) {
						inWeather = true;
					} else if (inWeather) {
						// Every child of Weather is stored by tag name, and a repeated tag
						// replaces the earlier value; nextText() throws on a child with nested
						// elements, which ends in null.
						values.put(parser.getName(), parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "Weather".equals(parser.getName())) {
					break;
				}
			}
			// An empty Weather element still returns a WeatherInfo, with a null weather and city
			// and an empty wind.
			if (!inWeather) {
				return null;
			}
			WeatherInfo info = new WeatherInfo();
			String status1 = values.get("status1"), status2 = values.get("status2");
			info.setCityname(values.get("city"));
			// e.g. 多云 and 晴 give "多云转晴", while an empty or equal status2 leaves status1 alone.
			info.setWeather(TextUtils.isEmpty(status2) || status2.equals(status1) ? status1 : status1 + "转" + status2);
			if (values.get("temperature1") != null && values.get("temperature2") != null) {
				// If either temperature is missing, the temperature stays unset rather than half
				// filled.
				info.setTemperater(values.get("temperature2") + "℃~" + values.get("temperature1") + "℃");
			}
			String direction = values.get("direction1"), power = values.get("power1");
			// e.g. 东风 and 3-4 give "东风3-4级"; an empty power also drops the 级 suffix.
			info.setWind((direction == null ? "" : direction) + (TextUtils.isEmpty(power) ? "" : power + "级"));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Home panel icon for weather words such as "多云转晴" (the first part decides). */
	public static int getWeatherIcon(String weather) {
		// Only the part before the first 转 is checked, so "小雨转晴" picks the 雨 drawable.
		String w = weather == null ? "" : weather.split("转")[0];
		// Order matters: 雪 is tested before 雨, so "雨夹雪" gives weather_xue. A null or unmatched
		// text falls through to weather_duoyun.
		if (w.contains("雪")) {
			return R.drawable.weather_xue;
		} else if (w.contains("雨")) {
			return R.drawable.weather_yu;
		} else if (w.contains("雾") || w.contains("霾") || w.contains("沙") || w.contains("尘")) {
			return R.drawable.weather_wu;
		} else if (w.contains("阴")) {
			return R.drawable.weather_yin;
		} else if (w.contains("晴") && !w.contains("云")) {
			return R.drawable.weather_qing;
		}
		return R.drawable.weather_duoyun;
	}

	/** Weather detail icon (the same icon set as the home panel). */
	public static int getWeatherIconDetail(String weather) {
		return getWeatherIcon(weather);
	}

	/** Bar chart icon; a bitmap resource, tinted by the chart. */
	public static int getWeatherIconZhuZhuangTu(String weather) {
		return getWeatherIcon(weather);
	}

	/**
	 * Styles a title button from a page's headerShow: type "1" shows content as text, "2" shows
	 * the drawable named content (its text if there is none), anything else hides the button.
	 */
	public static void showAsRedirectValue(RedirectEntity entity, Button left, Button right) {
		showTitleButton(left, entity.getLeftType(), entity.getLeftContent());
		showTitleButton(right, entity.getRightType(), entity.getRightContent());
	}

	private static void showTitleButton(Button button, String type, String content) {
		if (button == null) {
			return;
		}
		// The content is looked up as a drawable name in the app package; 0 means there is no such
		// drawable.
		int icon = content == null ? 0 : button.getResources().getIdentifier(content, "drawable",
				button.getContext().getPackageName());
		// Type "2" falls back to showing text when no drawable matches.
		if ("2".equals(type) && icon != 0) {
			button.setText("");
			button.setBackgroundResource(icon);
			button.setVisibility(View.VISIBLE);
		} else if ("1".equals(type) || "2".equals(type)) {
			button.setText(content);
			button.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the title layout does not
			// shift.
			button.setVisibility(View.INVISIBLE);
		}
	}

	/** A centred toast with a tip icon (when withIcon), the text and, below it, the description. */
	public static void showTipToast(Activity act, String text, String desc, boolean withIcon) {
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(0xcc000000);
		// 16 dp, e.g. 32 px at density 2 (16 * 2 + 0.5, truncated).
		int pad = dip2px(act, 16);
		layout.setPadding(pad, pad, pad, pad);
		if (withIcon) {
			ImageView icon = new ImageView(act);
			icon.setImageResource(android.R.drawable.ic_dialog_info);
			layout.addView(icon);
		}
		String[] lines = { text, desc };
		// Index 0 is the bold title; empty entries are skipped, so a missing description leaves no
		// blank row.
		for (int i = 0; i < lines.length; i++) {
			if (!TextUtils.isEmpty(lines[i])) {
				TextView tv = new TextView(act);
				tv.setText(lines[i]);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(i == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				layout.addView(tv);
			}
		}
		Toast toast = new Toast(act);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void toastInfo(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Creates the file, and its parent directories, unless it exists. */
	public static boolean createNewFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// An existing file counts as success and is left untouched. If mkdirs did not make the
			// directory, createNewFile throws and the method returns false.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The file's bytes as plain Base64 (no line breaks); "" when it cannot be read. */
	public static String getEncodeStr(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			FileUtils.copy(in, data);
			in.close();
			return Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Build.FINGERPRINT identifies the build, not the device, so every device with the same
		// build shares this fallback.
		return TextUtils.isEmpty(id) ? Build.FINGERPRINT : id;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	/** The digest of text (UTF-8) under algorithm, in lower-case hex; null if unavailable. */
	public static String encodeEncrypt(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte is
				// exactly two hex digits, e.g. -1 gives "ff"; an unknown algorithm ends in the
				// catch and returns null.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(Resources res, int dp) {
		// Truncates rather than rounds, e.g. 1 dp at density 1.5 gives 1 here but 2 from dip2px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The bitmap cut to a circle of its shorter side. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as a mask; SRC_IN then keeps the bitmap only where the circle
		// is opaque.
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Crops the centre square, e.g. 300x200 gives side 200 and left offset 50.
		int left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return out;
	}

	public static void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** An extra of the activity's intent as text; null when absent. */
	public static String GetBundleValue(Activity act, String key) {
		Bundle extras = act.getIntent().getExtras();
		// Non-string extras come back through toString(), e.g. an int 3 gives "3".
		Object value = extras == null ? null : extras.get(key);
		return value == null ? null : value.toString();
	}

	public static Serializable GetBundleSerializable(Activity act, String key) {
		return act.getIntent().getSerializableExtra(key);
	}

	/** The calendar's first day: date ("yyyy-MM-dd"), or today when it is missing or unreadable. */
	public static Date getLastDate(String date) {
		Calendar cal = dayOf(date);
		// Today is taken at midnight, because dayOf always zeroes the time of day.
		return cal == null ? dayOf(null).getTime() : cal.getTime();
	}

	/**
	 * The calendar's end, exclusive: the day after date ("yyyy-MM-dd"), so date itself can be
	 * picked; a year from today when date is missing or unreadable.
	 */
	public static Date getNextDate(String date) {
		Calendar cal = dayOf(date);
		if (cal == null) {
			cal = dayOf(null);
			cal.add(Calendar.YEAR, 1);
		} else {
			// Moves to the next midnight, so the exclusive end still lets the given date be
			// picked.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTime();
	}

	private static Calendar dayOf(String date) {
		Calendar cal = Calendar.getInstance();
		try {
			// A null date keeps the current day; an unreadable one returns null so each caller can
			// pick its own fallback.
			if (date != null) {
				// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
				// over instead of failing.
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			}
		} catch (Exception e) {
			return null;
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * The saved weather cities (prefs "config" weathercities/weathercityids, comma lists, else the
	 * current city), sorted by spelling with their sort letter, spelling and short name from the
	 * city database; null when there is none.
	 */
	public static List<CityModel> getCityListInWeather(Context context) {
		SharedPreferences spf = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String names = spf.getString("weathercities", "");
		String ids = spf.getString("weathercityids", "");
		// With no saved list, the current city, or the built-in default, becomes a one-item list.
		if (TextUtils.isEmpty(names)) {
			names = spf.getString("currentcity", "深圳");
			ids = spf.getString("currentcityid", "101280601");
		}
		// Names and ids are paired by position; when the id list is shorter, the extra cities get
		// a null id.
		String[] nameArr = names.split(","), idArr = ids.split(",");
		List<CityModel> list = new ArrayList<CityModel>();
		SQLiteDatabase db = null;
		// A database that cannot be opened is not fatal: the cities keep the "#" sort letter and
		// an empty spelling.
		try {
			db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < nameArr.length; i++) {
			if (TextUtils.isEmpty(nameArr[i])) {
				continue;
			}
			CityModel city = new CityModel();
			city.setCityName(nameArr[i]);
			city.setCityId(i < idArr.length ? idArr[i] : null);
			city.setNameSort("#");
			city.setCitySpelling("");
			city.setCityShortName("");
			if (db != null) {
				Cursor c = db.rawQuery("SELECT NAMESORT, SPELLING, SHORTNAME1 FROM caiku_city WHERE CITYNAME = ?",
						new String[] { nameArr[i] });
				if (c.moveToFirst()) {
					city.setNameSort(c.getString(0));
					city.setCitySpelling(c.getString(1));
					city.setCityShortName(c.getString(2));
				}
				c.close();
			}
			list.add(city);
		}
		if (db != null) {
			db.close();
		}
		Collections.sort(list, new Comparator<CityModel>() {
			@Override
			public int compare(CityModel a, CityModel b) {
				// Compares the spelling text, so cities with no database row, whose spelling is
				// empty, come first.
				return a.getCitySpelling().compareTo(b.getCitySpelling());
			}
		});
		// Null rather than an empty list when every name was blank.
		return list.isEmpty() ? null : list;
	}

	/** Arrival time, "HH:mm", of a trip of seconds starting now. */
	public static String caculateClock(int seconds) {
		// The 1000L makes the product long, so a large second count does not overflow int.
		return DateConvertUtil.convertDatelineToTime(new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	/** A trip's duration: "1小时5分钟", or "25分钟" under an hour (at least 1分钟). */
	public static String getTimeByHour(int seconds) {
		// Rounds up to whole minutes: 61 s gives 2分钟, 3900 s gives 65 minutes, shown as 1小时5分钟,
		// and 0 s still gives 1分钟.
		int minutes = Math.max(1, (seconds + 59) / 60);
		return minutes >= 60 ? (minutes / 60) + "小时" + (minutes % 60) + "分钟" : minutes + "分钟";
	}

	/** Metres as kilometres with one decimal, e.g. 12345 → "12.3". */
	public static String getKilometres(int metres) {
		// Locale.US keeps '.' as the decimal separator on devices whose locale writes a comma.
		return String.format(Locale.US, "%.1f", metres / 1000.0);
	}

	public static void hideBottomBar(View bar) {
		bar.setVisibility(View.GONE);
	}

	public static void showBottomBar(View bar) {
		bar.setVisibility(View.VISIBLE);
	}
}
