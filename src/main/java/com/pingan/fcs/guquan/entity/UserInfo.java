/*
 * Serializable bean of five Strings, seq, um, umName, count and dateNew, each read and written
 * directly with no checks.
 */
package com.pingan.fcs.guquan.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = -32881424587414523L;

    // 序号
    private String seq;

    // 工号
    private String um;

    // 工号姓名
    private String umName;

    /**
     * Stored as text, so sorting by it compares characters: "10" comes before "9" unless the
     * values are parsed first.
     */
    private String count;

    /**
     * Kept as a String, so ordering by it is chronological only if every value uses one
     * fixed-width format.
     */
    private String dateNew;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDateNew() {
        return dateNew;
    }

    public void setDateNew(String dateNew) {
        this.dateNew = dateNew;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getUm() {
        return um;
    }

    public void setUm(String um) {
        this.um = um;
    }

    public String getUmName() {
        return umName;
    }

    public void setUmName(String umName) {
        this.umName = umName;
    }

}
