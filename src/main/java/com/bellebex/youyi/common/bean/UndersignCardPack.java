/*
 * Holds display data for one bank card as strings, along with a boolean selection flag and an int
 * view type. Every member has a plain getter and setter, and the class is Serializable so all of
 * it can be passed along together.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class UndersignCardPack implements Serializable {
    private String bankName;
    /**
     * Masked values are stored exactly as set; the bean does no masking of its own, so whatever
     * string a caller stores is what the getter returns.
     */
    private String bankAccountNoMask;
    private String bankCardUuid;
    private String isNeedReSigning;
    /**
     * isSelect and viewType are not transient, so they are serialized with the card data; they
     * start as false and 0.
     */
    private boolean isSelect = false;
    private String mobileMask;
    /**
     * viewType accepts any int through its setter without a range check.
     */
    private int viewType = 0;

    public String getMobileMask() {
        return mobileMask;
    }

    public void setMobileMask(String mobileMask) {
        this.mobileMask = mobileMask;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccountNoMask() {
        return bankAccountNoMask;
    }

    public void setBankAccountNoMask(String bankAccountNoMask) {
        this.bankAccountNoMask = bankAccountNoMask;
    }

    public String getBankCardUuid() {
        return bankCardUuid;
    }

    public void setBankCardUuid(String bankCardUuid) {
        this.bankCardUuid = bankCardUuid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getIsNeedReSigning() {
        return isNeedReSigning;
    }

    public void setIsNeedReSigning(String isNeedReSigning) {
        this.isNeedReSigning = isNeedReSigning;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
