/*
 * Holds the merchant onboarding answers in one shared object that the screens of the process fill
 * in step by step before it is sent. getAddInfo creates the object on first use and gives every
 * later caller the same instance, so a field set on one screen can be read on the next.
 * clearAddinfoData drops that instance, and the next getAddInfo starts from an empty one. The
 * class only stores values: no field is checked or converted here, and every field starts as null.
 */
package com.bellebex.youyi.common.bean.params;

import java.util.List;

/**
 * 商户进件资料暂存数据
 * The whole object is sent as JSON, so the field names are the request keys; the static instance
 * is not serialized.
 */
public class MerchantAddInfo {
    /**
     * The single shared instance. It is null before the first getAddInfo and again after
     * clearAddinfoData.
     */
    private static MerchantAddInfo addInfoData;
    private String idCardName;//身份证姓名
    private String idCardNo;//身份证号
    private String idCardNoAddress;//身份证地址
    private String idCardNoValidTime;//身份证有效期 开始-结束
    private String idCardExpired;//身份证有效期（补充资料）
    private String gender;//性别 男/女
    private String companyName;//公司名称
    private String companyAbbr;//公司简称
    private String career;//职业
    private String staff;//职业（补充资料）
    private String address;//住址
    private String email;//邮箱
    private String addressDetail;//经营详细地址
    private String mcc;//行业编码
    private String mccname;//行业名称
    private String mccAreaName;//经营地区
    private String countyCode;//区县编码
    private String bankName;//开户银行
    private String bankAccountNo;//银行卡号
    private String mobile;//预留手机号
    private String requestId;//活体检测请求ID
    private MerchantImage image;//补充资料图片
    private List<MerchantImage> imgList;//身份证图片

    /**
     * Private, so getAddInfo is the only way to obtain an instance and every screen works on the
     * same one.
     */
    private MerchantAddInfo() {
    }

    /**
     * Creates the instance on the first call and returns that same object until clearAddinfoData
     * runs. After that, the next call returns a new, empty one.
     */
    public static MerchantAddInfo getAddInfo() {
        if (addInfoData == null)
            addInfoData = new MerchantAddInfo();
        return addInfoData;
    }

    /**
     * 清空所有资料
     */
    public void clearAddinfoData() {
        // Only the static reference is dropped. The object this is called on, and any reference a
        // screen still holds to it, keep their values. A screen must call getAddInfo again after
        // clearing to see empty data.
        addInfoData = null;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public void setIdCardName(String idCardName) {
        this.idCardName = idCardName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getIdCardNoAddress() {
        return idCardNoAddress;
    }

    public void setIdCardNoAddress(String idCardNoAddress) {
        this.idCardNoAddress = idCardNoAddress;
    }

    public String getIdCardNoValidTime() {
        return idCardNoValidTime;
    }

    public void setIdCardNoValidTime(String idCardNoValidTime) {
        this.idCardNoValidTime = idCardNoValidTime;
    }

    public String getIdCardExpired() {
        return idCardExpired;
    }

    public void setIdCardExpired(String idCardExpired) {
        this.idCardExpired = idCardExpired;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAbbr() {
        return companyAbbr;
    }

    public void setCompanyAbbr(String companyAbbr) {
        this.companyAbbr = companyAbbr;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMccname() {
        return mccname;
    }

    public void setMccname(String mccname) {
        this.mccname = mccname;
    }

    public String getMccAreaName() {
        return mccAreaName;
    }

    public void setMccAreaName(String mccAreaName) {
        this.mccAreaName = mccAreaName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public MerchantImage getImage() {
        return image;
    }

    public void setImage(MerchantImage image) {
        this.image = image;
    }

    public List<MerchantImage> getImgList() {
        return imgList;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * up here and in the sent data.
     */
    public void setImgList(List<MerchantImage> imgList) {
        this.imgList = imgList;
    }
}
