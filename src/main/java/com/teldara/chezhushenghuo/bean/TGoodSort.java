/*
 * Serializable holder for a goods category: its own id, name and level, plus a parent reference
 * and the parent's name. All are strings set and read through plain accessors with no checks.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the JVM derives one from the class shape, so any field change
 * alters it.
 */
public class TGoodSort implements Serializable{
	private String PSort;
    private String level;
    private String psrtName;
    private String sortId;
    private String sortName;

    public String getPSort() {
        return PSort;
    }

    public void setPSort(String PSort) {
        this.PSort = PSort;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPsrtName() {
        return psrtName;
    }

    public void setPsrtName(String psrtName) {
        this.psrtName = psrtName;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
