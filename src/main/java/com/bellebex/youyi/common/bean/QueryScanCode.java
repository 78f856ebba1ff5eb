/*
 * Holds five string values for a scan-code payment, each with a plain getter and setter. Nothing
 * is validated or derived, and every field is null until set.
 */
package com.bellebex.youyi.common.bean;

/**
 * Description:扫码支付
 */

public class QueryScanCode {
    private String payMethod;
    private String transMerchGroupCode;
    private String transMerchId;

    /**
     * amount is kept as text, so its format and any conversion to a number are left to the callers
     * that set and read it.
     */
    private String amount;
    private String merchNm;

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getTransMerchGroupCode() {
        return transMerchGroupCode;
    }

    public void setTransMerchGroupCode(String transMerchGroupCode) {
        this.transMerchGroupCode = transMerchGroupCode;
    }

    public String getTransMerchId() {
        return transMerchId;
    }

    public void setTransMerchId(String transMerchId) {
        this.transMerchId = transMerchId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMerchNm() {
        return merchNm;
    }

    public void setMerchNm(String merchNm) {
        this.merchNm = merchNm;
    }
}
