/*
 * Holds a merchant's real name and masked ID card, bank account and mobile numbers as strings.
 * Setters store values unchanged and no masking is applied here, so the strings must already be
 * masked when they are set.
 */
package com.bellebex.youyi.common.bean;

public class QrcMerchantNeedInfo {
    private String realName;//姓名
    private String idCardNoMask;//身份证号（脱敏处理）
    private String bankAccountNoMask;//银行卡号（脱敏处理）
    private String mobileMask;//手机号（脱敏处理）

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobileMask() {
        return mobileMask;
    }

    public void setMobileMask(String mobileMask) {
        this.mobileMask = mobileMask;
    }

    public String getBankAccountNoMask() {
        return bankAccountNoMask;
    }

    public void setBankAccountNoMask(String bankAccountNoMask) {
        this.bankAccountNoMask = bankAccountNoMask;
    }

    public String getIdCardNoMask() {
        return idCardNoMask;
    }

    public void setIdCardNoMask(String idCardNoMask) {
        this.idCardNoMask = idCardNoMask;
    }
}
