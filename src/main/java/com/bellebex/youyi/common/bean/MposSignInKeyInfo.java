/*
 * Holds four key strings, each paired with a check-value string, in serializable form. Setters
 * store each string and getters return it unchanged, and toString is the only method here that
 * reads all eight together.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class MposSignInKeyInfo implements Serializable {
    /**
     * Fields run in pairs, each key followed by its check value, and toString prints them in this
     * same order.
     */
    private String tmkKey;
    private String tmkChkValue;
    private String takKey;
    private String takChkValue;
    private String tpkKey;
    private String tpkChkValue;
    private String tdkKey;
    private String tdkChkValue;


    public String getTmkKey() {
        return tmkKey;
    }

    public void setTmkKey(String tmkKey) {
        this.tmkKey = tmkKey;
    }

    public String getTmkChkValue() {
        return tmkChkValue;
    }

    public void setTmkChkValue(String tmkChkValue) {
        this.tmkChkValue = tmkChkValue;
    }

    public String getTakKey() {
        return takKey;
    }

    public void setTakKey(String takKey) {
        this.takKey = takKey;
    }

    public String getTakChkValue() {
        return takChkValue;
    }

    public void setTakChkValue(String takChkValue) {
        this.takChkValue = takChkValue;
    }

    public String getTpkKey() {
        return tpkKey;
    }

    public void setTpkKey(String tpkKey) {
        this.tpkKey = tpkKey;
    }

    public String getTpkChkValue() {
        return tpkChkValue;
    }

    public void setTpkChkValue(String tpkChkValue) {
        this.tpkChkValue = tpkChkValue;
    }

    public String getTdkKey() {
        return tdkKey;
    }

    public void setTdkKey(String tdkKey) {
        this.tdkKey = tdkKey;
    }

    public String getTdkChkValue() {
        return tdkChkValue;
    }

    public void setTdkChkValue(String tdkChkValue) {
        this.tdkChkValue = tdkChkValue;
    }

    /**
     * Builds one line of text from all eight fields in declaration order, each wrapped in single
     * quotes. An unset field prints as null, giving for example tmkKey='null'. The key values
     * appear in full in the output.
     */
    @Override
    public String toString() {
        return "MposSignInKeyInfo{" +
                "tmkKey='" + tmkKey + '\'' +
                ", tmkChkValue='" + tmkChkValue + '\'' +
                ", takKey='" + takKey + '\'' +
                ", takChkValue='" + takChkValue + '\'' +
                ", tpkKey='" + tpkKey + '\'' +
                ", tpkChkValue='" + tpkChkValue + '\'' +
                ", tdkKey='" + tdkKey + '\'' +
                ", tdkChkValue='" + tdkChkValue + '\'' +
                '}';
    }
}
