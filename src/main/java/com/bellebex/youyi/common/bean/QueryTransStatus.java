/*
 * Holds an order's status, amount, message and push type. It is filled from both a query reply and
 * a push message.
 */
package com.bellebex.youyi.common.bean;

/**
 * Order status, read from a reply and from push JSON alike.
 */
public class QueryTransStatus {
    /**
     * A string; compare it as text against the reply's status codes.
     */
    private String orderStatus;//订单状态
    private String orderAmount;//订单金额
    private String respMsg;//返回信息
    /**
     * Present only when the object came from a push. On a plain query reply it stays null, which
     * tells the two sources apart.
     */
    private String pushMsgType;//推送类型

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public String getPushMsgType() {
        return pushMsgType;
    }

    public void setPushMsgType(String pushMsgType) {
        this.pushMsgType = pushMsgType;
    }
}
