/*
 * Holds the order number returned for a protocol payment.
 */
package com.bellebex.youyi.common.bean;

public class ProtocolPay {
    private String orderNo;//订单号

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
