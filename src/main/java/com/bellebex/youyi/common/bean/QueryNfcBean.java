/*
 * Holds one NFC device application: its number, receiver and address, time, application and
 * delivery statuses, logistics details and the list of stores it covers. The store list nests a
 * second bean type, so one record carries everything needed for a detail view.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

/**
 * Not Serializable, unlike the device application record. It cannot be put in an extra as a
 * Serializable without changing this declaration and QueryOrderNfcShopBean's.
 */
public class QueryNfcBean {
    private String applyNo;//申请单号
    private String receiveName;//收货人
    private String receiveMobile;//收货人手机号
    private String address;//收货地址
    private String createTime;//申请时间
    /**
     * Application status and delivery status are separate fields. One can advance while the other
     * does not, so read both before showing progress.
     */
    private String applyStatus;//申请状态
    private String deliveryStatus;//发货状态
    private String logisticsCompany;//物流公司
    private String logisticsNum;//物流单号
    /**
     * May be null or empty when no store is attached. Guard before iterating or indexing.
     */
    private List<QueryOrderNfcShopBean> nfcStoreList;//申请门店

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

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

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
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

    public List<QueryOrderNfcShopBean> getNfcStoreList() {
        return nfcStoreList;
    }

    public void setNfcStoreList(List<QueryOrderNfcShopBean> nfcStoreList) {
        this.nfcStoreList = nfcStoreList;
    }
}
