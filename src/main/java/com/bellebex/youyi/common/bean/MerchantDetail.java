/*
 * Holds the logged-in merchant's identity, company and settlement bank details as strings that can
 * only be read. The class has getters and no setters or constructor arguments. A maintainer adding
 * a field must also add its getter, or nothing outside the class can reach the value.
 */
package com.bellebex.youyi.common.bean;

/**
 * The logged-in merchant's details (merchantDetail reply), kept in AppConfig.merchantDetail.
 */
public class MerchantDetail {
    /**
     * With no setters, these fields cannot be assigned through the class's own methods. They are
     * filled only by field-level means such as reflection-based binding, and stay null otherwise.
     */
    private String merchantNo;//商户编号
    private String realName;//姓名
    /**
     * Holds an already masked value, so the full number is not present here. Any logic that needs
     * the full value must get it from elsewhere.
     */
    private String idCardNoMask;//身份证号（脱敏处理）
    private String mobileMask;//手机号（脱敏处理）
    private String email;//邮箱
    private String companyName;//商户名称
    private String companyAbbr;//商户简称
    private String bankName;//结算银行
    private String bankProvince;//开户省
    private String bankCity;//开户市
    /**
     * Masked like the id and mobile fields. Show it as is; it cannot serve as an account number
     * for a transfer.
     */
    private String bankAccountNoMask;//结算卡号（脱敏处理）
    private String bankAccountName;//结算户名

    public String getMerchantNo() {
        return merchantNo;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCardNoMask() {
        return idCardNoMask;
    }

    public String getMobileMask() {
        return mobileMask;
    }

    public String getEmail() {
        return email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAbbr() {
        return companyAbbr;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public String getBankCity() {
        return bankCity;
    }

    public String getBankAccountNoMask() {
        return bankAccountNoMask;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }
}
