/*
 * Holds one industry category entry: its code, short name and full name. Serializable, so an entry
 * can travel between screens as an extra.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * The code is the identifier; both names are text for display. Compare entries by code, not by
 * name.
 */
public class MerchantMCC implements Serializable {
    private String code;//行业编码
    private String shortName;//行业简称
    private String name;//行业名称

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
