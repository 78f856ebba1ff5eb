/*
 * Holds the full detail of one transaction: order, merchant and store, type and status, amounts
 * and fee, card and bank, and separate transaction and payment date and time. Every field is a
 * String with no parsing here. Serializable, so a record can be handed whole to a detail screen.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * Field names are the only link to whatever fills the object. Renaming one, for example merchNm,
 * leaves it null unless the source is renamed too.
 */
public class QueryTransInfo implements Serializable {
    private String orderNo;//订单号
    private String merchId;//商户号
    private String merchNm;//商户名称
    private String nfcShopName;//NFC门店名称
    private String transType;//交易类型
    private String transStatus;//交易状态
    /**
     * The amount, fee and credited amount are all text. Parse them with BigDecimal before any
     * arithmetic: "0.60" parses exactly that way, while a double holds only a close approximation.
     */
    private String amount;//交易金额
    private String fee;//手续费
    private String factAmount;//实际到账金额
    private String cardNo;//卡号
    private String bankShortNm;//银行简称
    /**
     * Date and time are kept in separate fields. Join them to show or sort a full moment, and do
     * the same for payDate and payTime.
     */
    private String transDate;//交易日期
    private String transTime;//交易时间
    private String payDate;//支付日期
    private String payTime;//支付时间

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getMerchNm() {
        return merchNm;
    }

    public void setMerchNm(String merchNm) {
        this.merchNm = merchNm;
    }

    public String getNfcShopName() {
        return nfcShopName;
    }

    public void setNfcShopName(String nfcShopName) {
        this.nfcShopName = nfcShopName;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFactAmount() {
        return factAmount;
    }

    public void setFactAmount(String factAmount) {
        this.factAmount = factAmount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankShortNm() {
        return bankShortNm;
    }

    public void setBankShortNm(String bankShortNm) {
        this.bankShortNm = bankShortNm;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
