/*
 * Node with a name, cid, percent and character that links to further StructEntity nodes through
 * subStruct and parentStruct, so one node can be reached both upward and downward. Defaults are
 * empty strings, 0 and empty lists, so the getters return non-null values unless a setter was
 * given null.
 */
package com.pingan.fcs.guquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class StructEntity implements Serializable {

    private static final long serialVersionUID = -9200736655920639035L;
    
    private String name = "";
    
    private String cid = "";
    
    private float percent = 0;
    
    // 子公司结构图
    private ArrayList<StructEntity> subStruct = new ArrayList<StructEntity>();
    
    /**
     * A node listed in another's subStruct that names it in its own parentStruct forms a cycle;
     * Java serialization writes each object once, so such cycles serialize without looping.
     */
    private ArrayList<StructEntity> parentStruct = new ArrayList<StructEntity>();

    private String character = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * Returns the live list, so callers can add children directly without calling the setter.
     */
    public ArrayList<StructEntity> getSubStruct() {
        return subStruct;
    }

    public void setSubStruct(ArrayList<StructEntity> subStruct) {
        this.subStruct = subStruct;
    }

    public ArrayList<StructEntity> getParentStruct() {
        return parentStruct;
    }

    public void setParentStruct(ArrayList<StructEntity> parentStruct) {
        this.parentStruct = parentStruct;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

}
