/*
 * Holds a payment result: order number and status, message, trace and reference numbers,
 * settlement date, and terminal and merchant numbers.
 */
package com.bellebex.youyi.common.bean;

public class TransInfoBean {
    private String orderNo;//订单号
    /**
     * Only "2" is documented as success. Test with "2".equals(orderStatus) so a null value counts
     * as not successful.
     */
    private String orderStatus;//订单状态 2：支付成功
    private String rpDesc;//返回信息
    /**
     * traceNo and rrn are separate references for the same transaction. Keep both when printing or
     * storing a receipt.
     */
    private String traceNo;//流水号
    private String settleDate;//清算日期
    private String rrn;//参考号
    private String termId;//终端号
    private String merchId;//商户号

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRpDesc() {
        return rpDesc;
    }

    public void setRpDesc(String rpDesc) {
        this.rpDesc = rpDesc;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }
}
