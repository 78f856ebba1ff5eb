/*
 * Holds a set of status and flag values as plain strings, one field per value, with a getter and a
 * setter for each and a toString that prints all of them. Nothing in the class reads or combines
 * the fields. Each setter stores its argument as given and each getter returns it, so any meaning
 * of a value lies with the code that fills or reads the bean. Every field starts as null, and the
 * calls can come in any order.
 */
package com.bellebex.youyi.common.bean;

/**
 * No constructor is declared, so Java supplies a public no-argument one, and an instance starts
 * with every field null until its setters are called.
 */
public class QueryNeedSupplyStatus {
    /**
     * Even values named like switches or yes/no flags are held as String rather than boolean, so
     * callers compare text, and an unset value is null rather than false.
     */
    private String posReportSwitch;
    private String posReportStatus;
    /**
     * The supply flag, its check status and checkRemark are independent fields, and setting one
     * never clears or updates another.
     */
    private String isNeedInfoSupply;
    private String supplyCheckStatus;
    private String checkRemark;
    private String isNeedPerfectInfo;
    /**
     * Whether an ID-card number is close to expiry is stored as whatever text the caller hands in;
     * the bean does no date check of its own.
     */
    private String isIdCardNoSoonExpired;
    private String perfectCheckStatus;
    private String perfectCheckDescribe;
    private String idCardNoCheckStatus;
    private String idCardNoCheckDescribe;
    /**
     * The two insert statuses and the channel status below sit side by side with no link between
     * them, and each is read and written on its own.
     */
    private String wxInsertStatus;
    private String alipayInsertStatus;
    private String unionpayQrcodeChnMerStatus;
    /**
     * These three isNeed fields are separate from the status fields above and below; the bean
     * never derives a need flag from a status or the other way round.
     */
    private String isNeedWxpay;
    private String isNeedAlipay;
    private String isNeedUnionpay;
    /**
     * The four union report statuses and unionSwitch are not summarised into one value, so a
     * caller that wants an overall result has to combine them itself.
     */
    private String unionReportStatus;
    private String unionWxReportStatus;
    private String unionAlipayReportStatus;
    private String unionQrCodeReportStatus;
    private String unionSwitch;

    private String isNeedSupplyHoldIdCardImg;

    /**
     * The company-prefixed statuses and remark form a set parallel to the unprefixed union report
     * fields; the bean keeps both sets and never copies values from one to the other.
     */
    private String companyUnionWxReportStatus;
    private String companyUnionAlipayReportStatus;
    private String companyUnionPayQrCodeReportStatus;
    private String companyUserAuthStatus;
    private String companyAuthCheckRemark;

    /**
     * Getters return the stored reference directly, and Strings are immutable, so a value read
     * here cannot change unless its setter is called again.
     */
    public String getPosReportSwitch() {
        return posReportSwitch;
    }

    /**
     * Setters accept any text, including null or empty, without validation, and a later call
     * simply overwrites the earlier value.
     */
    public void setPosReportSwitch(String posReportSwitch) {
        this.posReportSwitch = posReportSwitch;
    }

    public String getPosReportStatus() {
        return posReportStatus;
    }

    public void setPosReportStatus(String posReportStatus) {
        this.posReportStatus = posReportStatus;
    }

    /**
     * Fields that already start with "is" keep that prefix after "get", so JavaBeans introspection
     * names this property isNeedInfoSupply rather than needInfoSupply.
     */
    public String getIsNeedInfoSupply() {
        return isNeedInfoSupply;
    }

    public void setIsNeedInfoSupply(String isNeedInfoSupply) {
        this.isNeedInfoSupply = isNeedInfoSupply;
    }

    public String getSupplyCheckStatus() {
        return supplyCheckStatus;
    }

    public void setSupplyCheckStatus(String supplyCheckStatus) {
        this.supplyCheckStatus = supplyCheckStatus;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public String getIsNeedPerfectInfo() {
        return isNeedPerfectInfo;
    }

    public void setIsNeedPerfectInfo(String isNeedPerfectInfo) {
        this.isNeedPerfectInfo = isNeedPerfectInfo;
    }

    public String getIsIdCardNoSoonExpired() {
        return isIdCardNoSoonExpired;
    }

    public void setIsIdCardNoSoonExpired(String isIdCardNoSoonExpired) {
        this.isIdCardNoSoonExpired = isIdCardNoSoonExpired;
    }

    public String getPerfectCheckStatus() {
        return perfectCheckStatus;
    }

    public void setPerfectCheckStatus(String perfectCheckStatus) {
        this.perfectCheckStatus = perfectCheckStatus;
    }

    public String getPerfectCheckDescribe() {
        return perfectCheckDescribe;
    }

    public void setPerfectCheckDescribe(String perfectCheckDescribe) {
        this.perfectCheckDescribe = perfectCheckDescribe;
    }

    public String getIdCardNoCheckStatus() {
        return idCardNoCheckStatus;
    }

    public void setIdCardNoCheckStatus(String idCardNoCheckStatus) {
        this.idCardNoCheckStatus = idCardNoCheckStatus;
    }

    public String getIdCardNoCheckDescribe() {
        return idCardNoCheckDescribe;
    }

    public void setIdCardNoCheckDescribe(String idCardNoCheckDescribe) {
        this.idCardNoCheckDescribe = idCardNoCheckDescribe;
    }

    public String getWxInsertStatus() {
        return wxInsertStatus;
    }

    public void setWxInsertStatus(String wxInsertStatus) {
        this.wxInsertStatus = wxInsertStatus;
    }

    public String getAlipayInsertStatus() {
        return alipayInsertStatus;
    }

    public void setAlipayInsertStatus(String alipayInsertStatus) {
        this.alipayInsertStatus = alipayInsertStatus;
    }

    public String getUnionpayQrcodeChnMerStatus() {
        return unionpayQrcodeChnMerStatus;
    }

    public void setUnionpayQrcodeChnMerStatus(String unionpayQrcodeChnMerStatus) {
        this.unionpayQrcodeChnMerStatus = unionpayQrcodeChnMerStatus;
    }

    public String getIsNeedWxpay() {
        return isNeedWxpay;
    }

    public void setIsNeedWxpay(String isNeedWxpay) {
        this.isNeedWxpay = isNeedWxpay;
    }

    public String getIsNeedAlipay() {
        return isNeedAlipay;
    }

    public void setIsNeedAlipay(String isNeedAlipay) {
        this.isNeedAlipay = isNeedAlipay;
    }

    public String getIsNeedUnionpay() {
        return isNeedUnionpay;
    }

    public void setIsNeedUnionpay(String isNeedUnionpay) {
        this.isNeedUnionpay = isNeedUnionpay;
    }

    public String getUnionReportStatus() {
        return unionReportStatus;
    }

    public void setUnionReportStatus(String unionReportStatus) {
        this.unionReportStatus = unionReportStatus;
    }

    public String getUnionWxReportStatus() {
        return unionWxReportStatus;
    }

    public void setUnionWxReportStatus(String unionWxReportStatus) {
        this.unionWxReportStatus = unionWxReportStatus;
    }

    public String getUnionAlipayReportStatus() {
        return unionAlipayReportStatus;
    }

    public void setUnionAlipayReportStatus(String unionAlipayReportStatus) {
        this.unionAlipayReportStatus = unionAlipayReportStatus;
    }

    public String getUnionQrCodeReportStatus() {
        return unionQrCodeReportStatus;
    }

    public void setUnionQrCodeReportStatus(String unionQrCodeReportStatus) {
        this.unionQrCodeReportStatus = unionQrCodeReportStatus;
    }

    public String getUnionSwitch() {
        return unionSwitch;
    }

    public void setUnionSwitch(String unionSwitch) {
        this.unionSwitch = unionSwitch;
    }

    public String getIsNeedSupplyHoldIdCardImg() {
        return isNeedSupplyHoldIdCardImg;
    }

    public void setIsNeedSupplyHoldIdCardImg(String isNeedSupplyHoldIdCardImg) {
        this.isNeedSupplyHoldIdCardImg = isNeedSupplyHoldIdCardImg;
    }

    public String getCompanyUnionWxReportStatus() {
        return companyUnionWxReportStatus;
    }

    public void setCompanyUnionWxReportStatus(String companyUnionWxReportStatus) {
        this.companyUnionWxReportStatus = companyUnionWxReportStatus;
    }

    public String getCompanyUnionAlipayReportStatus() {
        return companyUnionAlipayReportStatus;
    }

    public void setCompanyUnionAlipayReportStatus(String companyUnionAlipayReportStatus) {
        this.companyUnionAlipayReportStatus = companyUnionAlipayReportStatus;
    }

    public String getCompanyUnionPayQrCodeReportStatus() {
        return companyUnionPayQrCodeReportStatus;
    }

    public void setCompanyUnionPayQrCodeReportStatus(String companyUnionPayQrCodeReportStatus) {
        this.companyUnionPayQrCodeReportStatus = companyUnionPayQrCodeReportStatus;
    }

    public String getCompanyUserAuthStatus() {
        return companyUserAuthStatus;
    }

    public void setCompanyUserAuthStatus(String companyUserAuthStatus) {
        this.companyUserAuthStatus = companyUserAuthStatus;
    }

    public String getCompanyAuthCheckRemark() {
        return companyAuthCheckRemark;
    }

    public void setCompanyAuthCheckRemark(String companyAuthCheckRemark) {
        this.companyAuthCheckRemark = companyAuthCheckRemark;
    }

    @Override
    public String toString() {
        // Prints all 28 fields, but not in declaration order: posReportStatus follows
        // isNeedUnionpay, and posReportSwitch follows unionSwitch. Each value is wrapped in single
        // quotes, so a null field shows as 'null' and an empty one as ''.
        return "QueryNeedSupplyStatus{" +
                "isNeedInfoSupply='" + isNeedInfoSupply + '\'' +
                ", supplyCheckStatus='" + supplyCheckStatus + '\'' +
                ", checkRemark='" + checkRemark + '\'' +
                ", isNeedPerfectInfo='" + isNeedPerfectInfo + '\'' +
                ", isIdCardNoSoonExpired='" + isIdCardNoSoonExpired + '\'' +
                ", perfectCheckStatus='" + perfectCheckStatus + '\'' +
                ", perfectCheckDescribe='" + perfectCheckDescribe + '\'' +
                ", idCardNoCheckStatus='" + idCardNoCheckStatus + '\'' +
                ", idCardNoCheckDescribe='" + idCardNoCheckDescribe + '\'' +
                ", wxInsertStatus='" + wxInsertStatus + '\'' +
                ", alipayInsertStatus='" + alipayInsertStatus + '\'' +
                ", unionpayQrcodeChnMerStatus='" + unionpayQrcodeChnMerStatus + '\'' +
                ", isNeedWxpay='" + isNeedWxpay + '\'' +
                ", isNeedAlipay='" + isNeedAlipay + '\'' +
                ", isNeedUnionpay='" + isNeedUnionpay + '\'' +
                ", posReportStatus='" + posReportStatus + '\'' +
                ", unionReportStatus='" + unionReportStatus + '\'' +
                ", unionWxReportStatus='" + unionWxReportStatus + '\'' +
                ", unionAlipayReportStatus='" + unionAlipayReportStatus + '\'' +
                ", unionQrCodeReportStatus='" + unionQrCodeReportStatus + '\'' +
                ", unionSwitch='" + unionSwitch + '\'' +
                ", posReportSwitch='" + posReportSwitch + '\'' +
                ", isNeedSupplyHoldIdCardImg='" + isNeedSupplyHoldIdCardImg + '\'' +
                ", companyUnionWxReportStatus='" + companyUnionWxReportStatus + '\'' +
                ", companyUnionAlipayReportStatus='" + companyUnionAlipayReportStatus + '\'' +
                ", companyUnionPayQrCodeReportStatus='" + companyUnionPayQrCodeReportStatus + '\'' +
                ", companyUserAuthStatus='" + companyUserAuthStatus + '\'' +
                ", companyAuthCheckRemark='" + companyAuthCheckRemark + '\'' +
                '}';
    }
}
