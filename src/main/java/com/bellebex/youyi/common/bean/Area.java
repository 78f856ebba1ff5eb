package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * Province, city or county entry. The plain area lists fill areaCode/areaName; the chain and NFC
 * lists and the merchant location fill cityCode/cityName, so either pair may be null.
 */
public class Area implements Serializable {
    /**
     * Serializable, so an Area can go through AccountStore.putObject or an Intent extra. Check
     * which pair is filled before reading.
     */
    private String areaCode;//地区编码
    private String areaName;//地区名称
    private String cityCode;//城市编码
    private String cityName;//城市名称

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
