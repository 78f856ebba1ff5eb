/*
 * Carries the payload of one notification, all as strings. The template code says which event is
 * reported, and the other fields hold a masked mobile, time, record, merchant and provider
 * identifiers, a quantity and an activation code. How some fields should be read depends on the
 * template code, as the buyDate and quantity comments show.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class NotificationDetail implements Serializable {
    private String mobileMask;//手机号(脱敏)
    /**
     * Kept as a string, so matching a template means comparing text such as "5204", not numbers.
     */
    private String msgTemplate;//消息模板编码(5201:服务商级别消息;5202:激活失败;5203:激活成功(流量卡不属于这里);5204:机具到货 ;5206:流量卡到货;5208:机具退货;5209:流量卡撤回)
    private String postTime;//消息推送时间
    private String recordId;//机具记录ID
    /**
     * The meaning shifts with msgTemplate: purchase time in general, activation time for an
     * activation success and order time for a terminal arrival.
     */
    private String buyDate;//机具购卖时间（激活成功回复：激活时间）（机具到货回复：下单成功时间）
    /**
     * Per their comments, both this field and serverProviderNo carry a service provider number;
     * the class keeps them as separate values.
     */
    private String qkSpUserCode;//服务商编号
    /**
     * Stored as text; for an activation success it is the number of terminals activated together.
     */
    private String quantity;//申请机具台数(激活成功是一次激活多台机具台数)
    private String companyName;//商户名称
    private String merchantNo;//商户号
    private String serverProviderNo;//服务商编号
    private String actCodeNum;//激活码

    public String getMobileMask() {
        return mobileMask;
    }

    public void setMobileMask(String mobileMask) {
        this.mobileMask = mobileMask;
    }

    public String getMsgTemplate() {
        return msgTemplate;
    }

    public void setMsgTemplate(String msgTemplate) {
        this.msgTemplate = msgTemplate;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public String getQkSpUserCode() {
        return qkSpUserCode;
    }

    public void setQkSpUserCode(String qkSpUserCode) {
        this.qkSpUserCode = qkSpUserCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getServerProviderNo() {
        return serverProviderNo;
    }

    public void setServerProviderNo(String serverProviderNo) {
        this.serverProviderNo = serverProviderNo;
    }

    public String getActCodeNum() {
        return actCodeNum;
    }

    public void setActCodeNum(String actCodeNum) {
        this.actCodeNum = actCodeNum;
    }
}
