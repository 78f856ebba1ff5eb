/*
 * Holds one settlement-card change request and its review outcome, each field a String with a
 * plain getter and setter; no value is checked or converted.
 */
package com.bellebex.youyi.common.bean;

/**
 * One settlement-card change record; checkStatus is a string code compared with equals.
 */
public class BankCardRecord {
    private String merNo;//商户编号
    private String bankAccountName;//开户名
    private String bankName;//开户银行
    /**
     * A string, so a long card number and any leading zeros are kept digit for digit.
     */
    private String bankAccountNo;//结算卡号
    /**
     * Kept as the server's text; nothing here parses it as a date.
     */
    private String createTime;//申请时间
    /**
     * Checked against the string codes "0" to "3" listed here; an unset value stays null.
     */
    private String checkStatus;//审核状态 0：未审核 1：审核中 2：审核通过 3：审核不通过
    private String checkRemark;//审核备注

    public String getMerNo() {
        return merNo;
    }

    public void setMerNo(String merNo) {
        this.merNo = merNo;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }
}
