/*
 * Holds a generated QR code's content and the order number tied to it.
 */
package com.bellebex.youyi.common.bean;

public class QrCodeSwept {
    /**
     * The text to encode in the QR image. The order number is what later status queries use.
     */
    private String qrCode;//二维码内容
    private String orderNo;//订单号

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
