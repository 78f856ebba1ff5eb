/*
 * Holds one terminal-replacement order as plain String fields with getters and setters; nothing is
 * parsed or checked, so each value stays exactly as set.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * One terminal-replacement order; travels in an Intent, so it stays Serializable.
 */
public class ChangeMposOrderBeanInfo implements Serializable {
    /**
     * Kept as text; nothing here parses it as a date.
     */
    private String bingTime;//绑定时间
    private String applyTime;//申请时间
    /**
     * A string, so serial numbers with leading zeros or letters stay whole.
     */
    private String bodyNo;//机身号
    private String modelName;//机具型号名称
    /**
     * A string code, so compare with equals against "0" or "1"; unset it stays null, which matches
     * neither.
     */
    private String handleStatus;//处理状态 0：未处理 1：已处理
    private String applyReason;//申请原因

    public String getBingTime() {
        return bingTime;
    }

    public void setBingTime(String bingTime) {
        this.bingTime = bingTime;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getBodyNo() {
        return bodyNo;
    }

    public void setBodyNo(String bodyNo) {
        this.bodyNo = bodyNo;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }
}
