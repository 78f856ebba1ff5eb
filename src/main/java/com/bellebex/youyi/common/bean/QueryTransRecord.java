/*
 * Holds one row of a transaction list: order number, type, amount, date, card, bank and store
 * name. Detail beyond these is fetched separately by orderNo. Serializable, so a row can be passed
 * to the next screen.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * orderNo is the key that links this row to its full detail record.
 */
public class QueryTransRecord implements Serializable {
    private String orderNo;//订单号
    private String transType;//交易类型
    /**
     * A string; parse it with BigDecimal before summing rows so totals stay exact.
     */
    private String amount;//交易金额
    private String transDate;//交易日期
    /**
     * Shown as delivered, with no masking applied in this class.
     */
    private String cardNo;//卡号
    private String bankShortNm;//银行简称
    private String nfcShopName;//NFC门店名称

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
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

    public String getNfcShopName() {
        return nfcShopName;
    }

    public void setNfcShopName(String nfcShopName) {
        this.nfcShopName = nfcShopName;
    }
}
