/*
 * Plain holder for one city's weather, as either the current reading or one forecast day, with
 * getters and setters and no logic. Unlike the entities above it is not Serializable, so it cannot
 * go into an Intent as a Serializable extra.
 */
package com.pingan.fcs.entity;

/**
 * One city's weather as Utils' parsers read it: the current temperature ("18") or a day's range
 * ("A℃~B℃"), the weather words ("多云"), the wind, and for a forecast day its weekday ("星期一")
 * and date ("MM/dd").
 */
public class WeatherInfo {

	private String cityname;
	/**
	 * Holds either a single value or a range, so a reader must check for "~" before treating it as
	 * one number.
	 */
	private String temperater;
	private String wind;
	private String weather;
	private String weekday;
	private String date;

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getTemperater() {
		return temperater;
	}

	public void setTemperater(String temperater) {
		this.temperater = temperater;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
