/*
 * Holds one map place as plain strings exactly as received, with getters and setters and no logic
 * or checks. Every field starts null and stays null until it is set. Being Serializable, an
 * instance can travel as an Intent or Bundle extra.
 */
package com.pingan.fcs.entity;

import java.io.Serializable;

/**
 * One place of the MapInfo reply (or of a nearby list). Coordinates are decimal-degree strings as
 * the server sends them; distance is in metres, filled in by MapAroundActivity.
 */
public class MapSearchEntity implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable after compatible changes such as added
	 * fields; changing a field's type breaks them.
	 */
	private static final long serialVersionUID = 1L;

	private String mapId;
	private String companyName;
	private String city;
	private String address;
	/**
	 * Kept as text, so any arithmetic must parse it first, e.g. Double.parseDouble("121.47"); a
	 * null or non-numeric value throws at that point.
	 */
	private String longitude;
	private String latitude;
	private String type;
	private String levelType;
	private String series;
	private String phone;
	private String distance;

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
