/*
 * Holds the reply to a merchant signing SMS request: order number, SMS id, signing status and a
 * message.
 */
package com.bellebex.youyi.common.bean;

public class MerchantSignSms {
    private String orderNo;//订单号
    private String smsId;//短信ID
    /**
     * A string, so test it with "2".equals(signStatus). That form also returns false when the
     * value is null, instead of throwing.
     */
    private String signStatus;//签约状态 2：已签约
    private String respMsg;//返回信息

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }
}
