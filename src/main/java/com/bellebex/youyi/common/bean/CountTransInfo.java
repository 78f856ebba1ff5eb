/*
 * Holds transaction count and amount totals as strings: an overall pair, then one count and amount
 * pair each for POS, quick payment and QR code, and separate consume pairs for the WeChat/Alipay
 * and tap-to-pay figures. Nothing here adds the channel pairs together or checks them against the
 * overall totals, and nothing parses the strings; callers convert them to numbers themselves.
 */
package com.bellebex.youyi.common.bean;

/**
 * @description 描述  交易笔数和金额
 */
public class CountTransInfo {
    /**
     * The overall count and amount pair; the setters do not check it against the channel pairs
     * below.
     */
    private String totalCount;
    private String totalAmount;
    private String postotalCount;//POS统计
    private String postotalAmount;
    private String quicktotalCount;//快捷统计
    private String quicktotalAmount;
    private String qrcodetotalCount;//扫码统计
    private String qrcodetotalAmount;

    /**
     * These consume totals are kept apart from the qrcode totals above and are filled
     * independently of them.
     */
    private String qrcodeConsumeTotalCount;//统计微信支付宝 消费笔数
    private String qrcodeConsumeTotalAmount;//统计微信支付宝 消费总金额
    private String nfcConsumeTotalCount;//统计闪付笔数
    private String nfcConsumeTotalAmount;//统计闪付总金额


    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getPostotalCount() {
        return postotalCount;
    }

    public void setPostotalCount(String postotalCount) {
        this.postotalCount = postotalCount;
    }

    public String getPostotalAmount() {
        return postotalAmount;
    }

    public void setPostotalAmount(String postotalAmount) {
        this.postotalAmount = postotalAmount;
    }

    public String getQuicktotalCount() {
        return quicktotalCount;
    }

    public void setQuicktotalCount(String quicktotalCount) {
        this.quicktotalCount = quicktotalCount;
    }

    public String getQuicktotalAmount() {
        return quicktotalAmount;
    }

    public void setQuicktotalAmount(String quicktotalAmount) {
        this.quicktotalAmount = quicktotalAmount;
    }

    public String getQrcodetotalCount() {
        return qrcodetotalCount;
    }

    public void setQrcodetotalCount(String qrcodetotalCount) {
        this.qrcodetotalCount = qrcodetotalCount;
    }

    public String getQrcodetotalAmount() {
        return qrcodetotalAmount;
    }

    public void setQrcodetotalAmount(String qrcodetotalAmount) {
        this.qrcodetotalAmount = qrcodetotalAmount;
    }

    public String getQrcodeConsumeTotalCount() {
        return qrcodeConsumeTotalCount;
    }

    public void setQrcodeConsumeTotalCount(String qrcodeConsumeTotalCount) {
        this.qrcodeConsumeTotalCount = qrcodeConsumeTotalCount;
    }

    public String getQrcodeConsumeTotalAmount() {
        return qrcodeConsumeTotalAmount;
    }

    public void setQrcodeConsumeTotalAmount(String qrcodeConsumeTotalAmount) {
        this.qrcodeConsumeTotalAmount = qrcodeConsumeTotalAmount;
    }

    public String getNfcConsumeTotalCount() {
        return nfcConsumeTotalCount;
    }

    public void setNfcConsumeTotalCount(String nfcConsumeTotalCount) {
        this.nfcConsumeTotalCount = nfcConsumeTotalCount;
    }

    public String getNfcConsumeTotalAmount() {
        return nfcConsumeTotalAmount;
    }

    public void setNfcConsumeTotalAmount(String nfcConsumeTotalAmount) {
        this.nfcConsumeTotalAmount = nfcConsumeTotalAmount;
    }
}
