/*
 * Serializable holder for one city's name, sort key, short name, id, spelling and a selection
 * flag, each read and written through plain getters and setters.
 */
package com.pingan.fcs.entity;

import java.io.Serializable;

public class CityModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after class changes
     * that leave this value unchanged.
     */
    private static final long serialVersionUID = -1085876851675992529L;

	private String CityName;

	private String NameSort;
	
	private String CityShortName;
	
	/**
	 * Starts false, so a new instance reads as unselected until setSelected(true) is called.
	 */
	private boolean isSelected = false;
	
	private String CityId;
	private String CitySpelling;
    /**
     * The String fields stay null until their setters run, and getters return whatever was last
     * set.
     */
    public String getCityName() {
        return CityName;
    }

    public void setCityName(String name) {
        this.CityName = name;
    }

    public String getNameSort() {
        return NameSort;
    }

    public void setNameSort(String sort) {
        this.NameSort = sort;
    }
    
    public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		this.CityId = cityId;
	}

	public String getCityShortName() {
		return CityShortName;
	}

	public void setCityShortName(String cityShortName) {
		this.CityShortName = cityShortName;
	}

	public String getCitySpelling() {
		return CitySpelling;
	}

	public void setCitySpelling(String citySpelling) {
		this.CitySpelling = citySpelling;
	}
}
