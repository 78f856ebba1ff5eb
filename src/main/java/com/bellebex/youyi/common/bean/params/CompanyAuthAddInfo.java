/*
 * Holds the merchant certification details as plain strings plus one business licence image, read
 * and written only through its getters and setters. Every field starts as null and stays null
 * until set, and nothing here validates or links the fields to each other. Place names and place
 * codes are kept in separate fields at province, city and county level.
 */
package com.bellebex.youyi.common.bean.params;

/**
 * 商户认证数据
 */

public class CompanyAuthAddInfo {
    private String companyName;                     //商户名称
    private String companyAbbr;                     //商户简称
    private String detailAddress;                   //详细地址
    private String companyProvince;                 //所在省
    /**
     * Code for the province held by name in companyProvince; the setters do not keep the two in
     * step.
     */
    private String companyProvinceCode;             //所在省
    private String companyCity;                     //所在市
    /**
     * Code for the city held by name in companyCity; setting one of the pair leaves the other
     * unchanged.
     */
    private String companyCityCode;                     //所在市
    private String companyCountyName;               //所在县名称
    /**
     * Pairs with companyCountyName in the same way, one field for the name and one for the code.
     */
    private String companyCountyCode;               //所在县编码
    private String managementRange;                 //经营范围
    private String businessNo;                      //营业执照编号
    private String comSiteweb;                      //商户官网
    /**
     * Unlike the other fields it has no label, and it is set and read the same way as the rest.
     */
    private String token;
    /**
     * A MerchantImage built through its constructor reports "jpg" as its suffix unless
     * setImgSuffix changes it.
     */
    private MerchantImage imgInfo;                //营业执照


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

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getCompanyProvince() {
        return companyProvince;
    }

    public void setCompanyProvince(String companyProvince) {
        this.companyProvince = companyProvince;
    }

    public String getCompanyProvinceCode() {
        return companyProvinceCode;
    }

    public void setCompanyProvinceCode(String companyProvinceCode) {
        this.companyProvinceCode = companyProvinceCode;
    }

    public String getCompanyCity() {
        return companyCity;
    }

    public void setCompanyCity(String companyCity) {
        this.companyCity = companyCity;
    }

    public String getCompanyCityCode() {
        return companyCityCode;
    }

    public void setCompanyCityCode(String companyCityCode) {
        this.companyCityCode = companyCityCode;
    }

    public String getCompanyCountyName() {
        return companyCountyName;
    }

    public void setCompanyCountyName(String companyCountyName) {
        this.companyCountyName = companyCountyName;
    }

    public String getCompanyCountyCode() {
        return companyCountyCode;
    }

    public void setCompanyCountyCode(String companyCountyCode) {
        this.companyCountyCode = companyCountyCode;
    }

    public String getManagementRange() {
        return managementRange;
    }

    public void setManagementRange(String managementRange) {
        this.managementRange = managementRange;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getComSiteweb() {
        return comSiteweb;
    }

    public void setComSiteweb(String comSiteweb) {
        this.comSiteweb = comSiteweb;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public MerchantImage getImgInfo() {
        return imgInfo;
    }

    /**
     * Keeps the passed reference, so later changes to that MerchantImage show up through
     * getImgInfo.
     */
    public void setImgInfo(MerchantImage imgInfo) {
        this.imgInfo = imgInfo;
    }

}
