/*
 * Serializable bean of three Strings, character, indexCompany and ownstckproportion, with direct
 * accessors and no validation.
 */
package com.pingan.fcs.guquan.entity;

import java.io.Serializable;

public class Subsidiary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String character;

    private String indexCompany;

    /**
     * Held as text, unlike the float percent in StructEntity, so turning it into a float needs a
     * parse such as Float.parseFloat, which throws NumberFormatException on malformed text.
     */
    private String ownstckproportion;

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getIndexCompany() {
        return indexCompany;
    }

    public void setIndexCompany(String indexCompany) {
        this.indexCompany = indexCompany;
    }

    public String getOwnstckproportion() {
        return ownstckproportion;
    }

    public void setOwnstckproportion(String ownstckproportion) {
        this.ownstckproportion = ownstckproportion;
    }


}
