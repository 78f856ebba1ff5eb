package com.bellebex.youyi.common.bean;

import java.math.BigDecimal;

/**
 * One member card purchase record: order number, status code, amount, card type code and creation
 * time. The amount is a BigDecimal, while the time is stored as text. Two helper methods turn the
 * numeric codes into display text.
 */
public class MemberBuyRecordDetails {
    private String orderNo;
    private int orderStatus;//0—未支付1—处理中2—已支付3—支付超时4—重新付款5—付款失败
    private BigDecimal transAmount;
    private int withdrawcardType;//1月卡，2年卡
    private String createTime;


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Maps codes 0 to 5 onto their labels; any other value, e.g. 7 or -1, falls back to "待支付", the
     * same text as code 0, so an unknown status looks like an unpaid order.
     */
    public String getOrderStatusDesc() {
        switch (orderStatus){
            case 0:return "待支付";
            case 1:return "处理中";
            case 2:return "已支付";
            case 3:return "支付超时";
            case 4:return "重新付款";
            case 5:return "付款失败";
            default:return "待支付";
        }
    }

    /**
     * Code 1 gives "月卡" and 2 gives "年卡"; any other value, including the default 0 of an unset
     * field, also gives "月卡".
     */
    public String getWithdrawcardTypeDesc() {
        switch (withdrawcardType){
            case 1:return "月卡";
            case 2:return "年卡";
            default:return "月卡";
        }
    }


    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public BigDecimal getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(BigDecimal transAmount) {
        this.transAmount = transAmount;
    }

    public int getWithdrawcardType() {
        return withdrawcardType;
    }

    public void setWithdrawcardType(int withdrawcardType) {
        this.withdrawcardType = withdrawcardType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


}
