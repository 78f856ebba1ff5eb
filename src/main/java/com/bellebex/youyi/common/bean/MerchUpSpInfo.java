/*
 * Holds seven String fields, but only mobile can be read or written through methods in this class.
 */
package com.bellebex.youyi.common.bean;

public class MerchUpSpInfo {
    private String qkSpUserCode;
    private String teamName;
    private String realName;
    private String mobile;
    private String email;
    private String companyName;
    private String status;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
