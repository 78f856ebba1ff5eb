/*
 * Holds one device application record: receiver and address, application time and type, offline
 * flag, shipping status, handling time and logistics details. Serializable, so a record can be
 * passed whole to a detail screen.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * All fields are Strings, including flags and statuses. Compare them as text, for example
 * "1".equals(isOffline), which returns false when the value is null.
 */
public class QuerMPOSBean implements Serializable {
    private String receiveName;//收货人
    private String receiveMobile;//收货人手机号
    private String address;//收货地址
    private String createTime;//申请时间
    private String applyTypeDesc;//申请类型描述
    /**
     * Only "1" is documented as meaning offline. Treat any other value, including null, as not
     * marked offline.
     */
    private String isOffline;//是否线下 1：是
    /**
     * Only "0" and "1" are documented. Handle any other value with a default branch rather than
     * assuming it is one of the two.
     */
    private String applyStatus;//申请状态 0：待发货 1：已发货
    /**
     * Probably empty until the application is handled. Check for null before formatting it.
     */
    private String handleTime;//处理时间
    private String logisticsCompany;//物流公司
    /**
     * Meaningful only with logisticsCompany; together they identify a shipment. Expect both to be
     * empty while applyStatus is "0".
     */
    private String logisticsNum;//物流单号

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceiveMobile() {
        return receiveMobile;
    }

    public void setReceiveMobile(String receiveMobile) {
        this.receiveMobile = receiveMobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getApplyTypeDesc() {
        return applyTypeDesc;
    }

    public void setApplyTypeDesc(String applyTypeDesc) {
        this.applyTypeDesc = applyTypeDesc;
    }

    public String getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(String isOffline) {
        this.isOffline = isOffline;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getLogisticsNum() {
        return logisticsNum;
    }

    public void setLogisticsNum(String logisticsNum) {
        this.logisticsNum = logisticsNum;
    }
}
