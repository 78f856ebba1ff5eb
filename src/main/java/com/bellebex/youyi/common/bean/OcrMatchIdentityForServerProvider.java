/*
 * Holds identity card fields read by recognition: name, sex, id number, address and validity
 * period. All are kept as raw strings, with no parsing or checks in this class.
 */
package com.bellebex.youyi.common.bean;

public class OcrMatchIdentityForServerProvider {
    private String userName;//姓名
    private String sex;//性别
    private String idNumber;//身份证号
    private String address;//住址
    /**
     * The two dates are joined by '-' and use dots inside, so splitting on '-' gives the start and
     * end. For example, "2015.03.01-2035.03.01" splits into "2015.03.01" and "2035.03.01", and
     * each half parses with the pattern yyyy.MM.dd.
     */
    private String validPeriod;//有效期限 yyyy.MM.dd-yyyy.MM.dd

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }
}
