package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * Describes one terminal device as returned for listing and detail screens: its identity and
 * model, the service provider and merchant it belongs to, its install and status information, and
 * a block of deposit and activation target figures. Every business value, amounts, day counts and
 * times included, is held as a String, so callers parse or format them; nothing here computes one
 * value from another. The single int field, viewType, starts at 0 and changes only through its
 * setter. The class is Serializable, so a whole instance with all its fields can be passed on
 * through Java serialization.
 */
public class DeviceBeanInfo implements Serializable{
    /**
     * id, modelId and terminalNo are separate identifiers for the same device, so code that looks
     * a device up has to use the identifier its source expects.
     */
    private String id;//设备ID 机具编码
    private String modelId;//机具型号ID 机具型号编码
    private String terminalNo;//机具编号 sn码 机具编号
    private String modelType;//机具型号类型
    private String modelName;//机具型号名称 机具类型名称
    /**
     * The provider and the merchant each come as an id plus a number; both members of each pair
     * are stored independently and nothing checks that they agree.
     */
    private String qkServerProviderId;//服务商ID 服务商编码
    private String qkServerProviderNo;//服务商编号
    private String qkMerchantId;//商户ID 商户编码
    private String qkMerchantNo;//商户编号
    private String intoType;//入账类型
    private String bodyNo;//机身组
    private String mccCode;//行业编码
    private String mccName;//行业名称
    private String installAddress;//安装地址
    /**
     * status is kept apart from terminalUseStatus and the activation and participation states
     * below; each has its own getter and is set independently.
     */
    private String status;//机具状态
    private String revokeNote;//撤销说明
    /**
     * The three time fields are plain strings, so their format is whatever the sender supplied and
     * no ordering among them is enforced here.
     */
    private String createTime;
    private String distributionTime;
    private String installTime;
    private String terminalUseStatus;

    /**
     * This block carries the deposit and activation target data; the cumulative swipe amount, the
     * remaining amount and the remaining days are all stored as sent, and nothing here recomputes
     * the remainder from the target and the cumulative amount.
     */
    private String depositAmount;//保证金金额
    private String depositAmountReturnStatus;//保证金返还状态
    private String activateTargetCumulateExpiryDate;//达标截至日期
    private String targetSurplusDate;//达标剩余天数
    private String transAmountCumulate;//刷卡累计
    private String remainTransAmountCumulate;//达标剩余金额
    private String firstLimitTransAmount;//突破首金
    private String activateTargetCumulateAmount;//激活金额
    private String terminalDeliveryType;//下发类型
    private String participateStatus;//参与状态
    private String activateStatus;//激活状态
    private String activateTime;//激活时间
    private String merchantName;//商户名称
    /**
     * Unlike the other fields it has a default, 0, and it is an int rather than a String, so an
     * instance that was never given a value reads as 0, not null.
     */
    private int viewType = 0;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getQkServerProviderId() {
        return qkServerProviderId;
    }

    public void setQkServerProviderId(String qkServerProviderId) {
        this.qkServerProviderId = qkServerProviderId;
    }

    public String getQkServerProviderNo() {
        return qkServerProviderNo;
    }

    public void setQkServerProviderNo(String qkServerProviderNo) {
        this.qkServerProviderNo = qkServerProviderNo;
    }

    public String getQkMerchantId() {
        return qkMerchantId;
    }

    public void setQkMerchantId(String qkMerchantId) {
        this.qkMerchantId = qkMerchantId;
    }

    public String getQkMerchantNo() {
        return qkMerchantNo;
    }

    public void setQkMerchantNo(String qkMerchantNo) {
        this.qkMerchantNo = qkMerchantNo;
    }

    public String getIntoType() {
        return intoType;
    }

    public void setIntoType(String intoType) {
        this.intoType = intoType;
    }

    public String getBodyNo() {
        return bodyNo;
    }

    public void setBodyNo(String bodyNo) {
        this.bodyNo = bodyNo;
    }

    public String getMccCode() {
        return mccCode;
    }

    public void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public String getMccName() {
        return mccName;
    }

    public void setMccName(String mccName) {
        this.mccName = mccName;
    }

    public String getInstallAddress() {
        return installAddress;
    }

    public void setInstallAddress(String installAddress) {
        this.installAddress = installAddress;
    }

    public String getRevokeNote() {
        return revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTerminalUseStatus() {
        return terminalUseStatus;
    }

    public void setTerminalUseStatus(String terminalUseStatus) {
        this.terminalUseStatus = terminalUseStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDistributionTime() {
        return distributionTime;
    }

    public void setDistributionTime(String distributionTime) {
        this.distributionTime = distributionTime;
    }

    public String getInstallTime() {
        return installTime;
    }

    public void setInstallTime(String installTime) {
        this.installTime = installTime;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public String getDepositAmountReturnStatus() {
        return depositAmountReturnStatus;
    }

    public void setDepositAmountReturnStatus(String depositAmountReturnStatus) {
        this.depositAmountReturnStatus = depositAmountReturnStatus;
    }

    public String getActivateTargetCumulateExpiryDate() {
        return activateTargetCumulateExpiryDate;
    }

    public void setActivateTargetCumulateExpiryDate(String activateTargetCumulateExpiryDate) {
        this.activateTargetCumulateExpiryDate = activateTargetCumulateExpiryDate;
    }

    public String getTargetSurplusDate() {
        return targetSurplusDate;
    }

    public void setTargetSurplusDate(String targetSurplusDate) {
        this.targetSurplusDate = targetSurplusDate;
    }

    public String getTransAmountCumulate() {
        return transAmountCumulate;
    }

    public void setTransAmountCumulate(String transAmountCumulate) {
        this.transAmountCumulate = transAmountCumulate;
    }

    public String getRemainTransAmountCumulate() {
        return remainTransAmountCumulate;
    }

    public void setRemainTransAmountCumulate(String remainTransAmountCumulate) {
        this.remainTransAmountCumulate = remainTransAmountCumulate;
    }

    public String getFirstLimitTransAmount() {
        return firstLimitTransAmount;
    }

    public void setFirstLimitTransAmount(String firstLimitTransAmount) {
        this.firstLimitTransAmount = firstLimitTransAmount;
    }

    public String getActivateTargetCumulateAmount() {
        return activateTargetCumulateAmount;
    }

    public void setActivateTargetCumulateAmount(String activateTargetCumulateAmount) {
        this.activateTargetCumulateAmount = activateTargetCumulateAmount;
    }

    public String getTerminalDeliveryType() {
        return terminalDeliveryType;
    }

    public void setTerminalDeliveryType(String terminalDeliveryType) {
        this.terminalDeliveryType = terminalDeliveryType;
    }

    public String getParticipateStatus() {
        return participateStatus;
    }

    public void setParticipateStatus(String participateStatus) {
        this.participateStatus = participateStatus;
    }

    public String getActivateStatus() {
        return activateStatus;
    }

    public void setActivateStatus(String activateStatus) {
        this.activateStatus = activateStatus;
    }

    public String getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(String activateTime) {
        this.activateTime = activateTime;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
