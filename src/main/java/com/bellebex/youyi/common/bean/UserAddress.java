/*
 * Holds one delivery address with receiver, phone, province, city and county names, each name
 * paired with its code, plus the detail line and a default flag. Serializable, so an address can
 * be passed between the list and edit screens.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * Two identifiers exist, id and addressNo. Keep track of which one a request expects, since they
 * are separate fields.
 */
public class UserAddress implements Serializable {
    private String id;//地址ID
    private String addressNo;//地址编号
    private String realName;//收货人
    private String mobile;//手机号
    /**
     * Each place name has a matching code field. When one changes, set its partner too, or the
     * name and code disagree.
     */
    private String province;//省
    private String provinceCode;//省编码
    private String city;//市
    private String cityCode;//市编码
    private String county;//区县
    private String countyCode;//区县编码
    /**
     * Holds the province, city and county part; detailAddress holds the street-level remainder.
     * Join the two to show a full address.
     */
    private String address;//省市区
    private String detailAddress;//详细地址
    /**
     * Only "1" is documented as the default. Treat any other value, including null, as not
     * default.
     */
    private String isDefault;//是否默认 1：是

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
