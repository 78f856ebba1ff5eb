/*
 * Carries the data of one shop: identifiers, names, category name and code pairs, region name and
 * code pairs down to county, plus a selection flag and a count. Most members only store and return
 * values. getCount raises an unset count to 1 when read. equals matches beans by merchant name and
 * falls back to shop name, while hashCode looks only at the merchant name.
 */
package com.bellebex.youyi.common.bean;

import com.bellebex.youyi.common.uitls.StringUtils;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the Java runtime computes the serial version from the
 * class's members.
 */
public class QueryNfcMyShopBean implements Serializable {
    /**
     * isSelect is not transient, so the selection state is serialized along with the shop data; it
     * starts as false.
     */
    private boolean isSelect = false;
    /**
     * Of all the fields, only nfcMerName and nfcShopName take part in equals, so two beans with
     * different id or codes but the same merchant name count as equal.
     */
    private String id;
    private String nfcShopCode;
    private String nfcShopName;
    private String nfcMerName;
    private String nfcParentMccName;
    private String nfcParentMccCode;
    private String nfcMccName;
    private String nfcMccCode;
    private String userId;
    private String merchantNo;
    private String qrcChannelMerchantNo;
    private String qrcQrStatus;
    private String isDefault;
    private String nfcProvinceName;
    private String nfcProvinceCode;
    private String nfcCityName;
    private String nfcCityCode;
    //县/区
    private String countyName;
    private String countyCode;
    private String accessMode;
    private String deleteStatus;
    /**
     * count defaults to 0, and getCount reports that as 1, so a fresh bean reads as a count of
     * one.
     */
    private int count;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Reading has a side effect: a count of 0 is written back as 1 before it is returned. For
     * example, setCount(0) and then getCount() returns 1 and leaves count at 1. Any non-zero
     * value, negative included, is returned unchanged, so -2 stays -2.
     */
    public int getCount() {
        if (count == 0) {
            count++;
        }
        return count;
    }

    /**
     * Accepts any int without checks; a 0 stored here turns into 1 on the next getCount.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNfcMerName() {
        return nfcMerName;
    }

    public void setNfcMerName(String nfcMerName) {
        this.nfcMerName = nfcMerName;
    }

    public String getQrcQrStatus() {
        return qrcQrStatus;
    }

    public void setQrcQrStatus(String qrcQrStatus) {
        this.qrcQrStatus = qrcQrStatus;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getQrcChannelMerchantNo() {
        return qrcChannelMerchantNo;
    }

    public void setQrcChannelMerchantNo(String qrcChannelMerchantNo) {
        this.qrcChannelMerchantNo = qrcChannelMerchantNo;
    }

    public String getNfcShopName() {
        return nfcShopName;
    }

    public void setNfcShopName(String nfcShopName) {
        this.nfcShopName = nfcShopName;
    }

    public String getNfcShopCode() {
        return nfcShopCode;
    }

    public void setNfcShopCode(String nfcShopCode) {
        this.nfcShopCode = nfcShopCode;
    }

    public String getNfcParentMccName() {
        return nfcParentMccName;
    }

    public void setNfcParentMccName(String nfcParentMccName) {
        this.nfcParentMccName = nfcParentMccName;
    }

    public String getNfcParentMccCode() {
        return nfcParentMccCode;
    }

    public void setNfcParentMccCode(String nfcParentMccCode) {
        this.nfcParentMccCode = nfcParentMccCode;
    }

    public String getNfcMccName() {
        return nfcMccName;
    }

    public void setNfcMccName(String nfcMccName) {
        this.nfcMccName = nfcMccName;
    }

    public String getNfcMccCode() {
        return nfcMccCode;
    }

    public void setNfcMccCode(String nfcMccCode) {
        this.nfcMccCode = nfcMccCode;
    }

    public String getNfcProvinceName() {
        return nfcProvinceName;
    }

    public void setNfcProvinceName(String nfcProvinceName) {
        this.nfcProvinceName = nfcProvinceName;
    }

    public String getNfcProvinceCode() {
        return nfcProvinceCode;
    }

    public void setNfcProvinceCode(String nfcProvinceCode) {
        this.nfcProvinceCode = nfcProvinceCode;
    }

    public String getNfcCityName() {
        return nfcCityName;
    }

    public void setNfcCityName(String nfcCityName) {
        this.nfcCityName = nfcCityName;
    }

    public String getNfcCityCode() {
        return nfcCityCode;
    }

    public void setNfcCityCode(String nfcCityCode) {
        this.nfcCityCode = nfcCityCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    public String getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(String deleteStatus) {
        this.deleteStatus = deleteStatus;
    }


    // Compares by merchant name, or by shop name when the merchant name is empty
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false here before the cast is
        // reached.
        if (!(obj instanceof QueryNfcMyShopBean)) {
            return false;
        }
        QueryNfcMyShopBean nfcMyStore = (QueryNfcMyShopBean) obj;
        // Shop names are compared only when both merchant names are empty, so a.equals(b) and
        // b.equals(a) agree when one has a merchant name and the other does not.
        if (!StringUtils.isEmpty(nfcMerName)) {
            // When this bean has a merchant name, shop names are ignored entirely. Beans with
            // merchant "A" and shops "X" and "Y" are equal, while a null merchant name on the
            // other bean makes String.equals return false.
            if (nfcMerName.equals(nfcMyStore.nfcMerName)) {
                return true;
            }
            return false;
        } else if (!StringUtils.isEmpty(nfcShopName)) {
            if (StringUtils.isEmpty(nfcMyStore.nfcMerName) && nfcShopName.equals(nfcMyStore.nfcShopName)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Only nfcMerName is hashed. A null merchant name gives 0, the same as an empty one since
        // "".hashCode() is 0, so beans matched through shop name with either of those merchant
        // names share a hash.
        return nfcMerName != null ? nfcMerName.hashCode() : 0;
    }
}
