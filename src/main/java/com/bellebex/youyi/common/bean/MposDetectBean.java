/*
 * Carries terminal activation and deposit settings as a serializable set of String fields, each
 * with a plain getter and setter. No value is parsed, checked or derived here, so codes and
 * amounts stay in whatever string form they were given. The field comments say some values apply
 * only to type 1, but this class does not enforce that.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class MposDetectBean implements Serializable {
    // "1 第一笔交易满额，2 绑定通知"
    private String firstLimitTransAmount;
    // "机具押金金额"
    private String depositAmount;
    /**
     * Unlike its neighbours this field has no comment, and like them it is stored and returned
     * unchanged.
     */
    private String activateTargetCumulateDeadline;
    // "激活时效性 静态，类型1的时候使用 "
    private String activateTargetCumulateGenExpCalType;
    // "激活有效期 ，类型1的时候使用  "
    private String activateTargetCumulateExpiryDate;
    // "激活目标累计金额 ，类型1的时候使用  "
    private String activateTargetCumulateAmount;
    // "0,否; 1,是  是否需要押金（0：否，1：是）"
    private String isNeedDeposit;
    // "押金返回商户的金额"
    private String depositReturnMerchantAmount;
    // "机具到货方式 (1 标准 / 2 到付)"
    private String terminalDeliveryType;

    /**
     * Returned as stored; the field comment lists the codes 1 and 2 for it, and no numeric
     * conversion happens here.
     */
    public String getFirstLimitTransAmount() {
        return firstLimitTransAmount;
    }

    public void setFirstLimitTransAmount(String firstLimitTransAmount) {
        this.firstLimitTransAmount = firstLimitTransAmount;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public String getActivateTargetCumulateDeadline() {
        return activateTargetCumulateDeadline;
    }

    public void setActivateTargetCumulateDeadline(String activateTargetCumulateDeadline) {
        this.activateTargetCumulateDeadline = activateTargetCumulateDeadline;
    }

    public String getActivateTargetCumulateGenExpCalType() {
        return activateTargetCumulateGenExpCalType;
    }

    public void setActivateTargetCumulateGenExpCalType(String activateTargetCumulateGenExpCalType) {
        this.activateTargetCumulateGenExpCalType = activateTargetCumulateGenExpCalType;
    }

    public String getActivateTargetCumulateExpiryDate() {
        return activateTargetCumulateExpiryDate;
    }

    public void setActivateTargetCumulateExpiryDate(String activateTargetCumulateExpiryDate) {
        this.activateTargetCumulateExpiryDate = activateTargetCumulateExpiryDate;
    }

    public String getActivateTargetCumulateAmount() {
        return activateTargetCumulateAmount;
    }

    public void setActivateTargetCumulateAmount(String activateTargetCumulateAmount) {
        this.activateTargetCumulateAmount = activateTargetCumulateAmount;
    }

    /**
     * Returns the deposit flag as a string, "0" for no and "1" for yes per the field comment, so a
     * check must compare strings, as in "1".equals(getIsNeedDeposit()).
     */
    public String getIsNeedDeposit() {
        return isNeedDeposit;
    }

    public void setIsNeedDeposit(String isNeedDeposit) {
        this.isNeedDeposit = isNeedDeposit;
    }

    public String getDepositReturnMerchantAmount() {
        return depositReturnMerchantAmount;
    }

    public void setDepositReturnMerchantAmount(String depositReturnMerchantAmount) {
        this.depositReturnMerchantAmount = depositReturnMerchantAmount;
    }

    /**
     * Returns the delivery code as a string, "1" for standard or "2" for pay on arrival per the
     * field comment; any other value passes through untouched.
     */
    public String getTerminalDeliveryType() {
        return terminalDeliveryType;
    }

    public void setTerminalDeliveryType(String terminalDeliveryType) {
        this.terminalDeliveryType = terminalDeliveryType;
    }
}
