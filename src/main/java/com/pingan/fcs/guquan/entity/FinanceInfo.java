/*
 * Serializable bean of indexCompany, netasset, netmargin, totalassets and year, all Strings read
 * and written directly with no parsing, so a figure such as "1,200.5" stays exactly as it was set.
 */
package com.pingan.fcs.guquan.entity;

import java.io.Serializable;

public class FinanceInfo implements Serializable {

    /**
     * Fixed at 1L; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String indexCompany;

    private String netasset;

    private String netmargin;

    private String totalassets;

    private String year;

    public String getIndexCompany() {
        return indexCompany;
    }

    public void setIndexCompany(String indexCompany) {
        this.indexCompany = indexCompany;
    }

    public String getNetasset() {
        return netasset;
    }

    public void setNetasset(String netasset) {
        this.netasset = netasset;
    }

    public String getNetmargin() {
        return netmargin;
    }

    public void setNetmargin(String netmargin) {
        this.netmargin = netmargin;
    }

    public String getTotalassets() {
        return totalassets;
    }

    public void setTotalassets(String totalassets) {
        this.totalassets = totalassets;
    }

    /**
     * year is a String too, so sorting entries by it is textual; that matches numeric order only
     * while every year has the same number of digits.
     */
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

}
