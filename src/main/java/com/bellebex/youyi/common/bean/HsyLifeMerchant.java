/*
 * Holds one merchant entry as four plain strings: name, address, id and group code. It implements
 * Serializable, so a whole entry can be passed as a Bundle or Intent extra or written to a Java
 * object stream. Because every field is a String, all of them serialize with no custom handling.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field changes it, and copies serialized under the old shape will not read back.
 */
public class HsyLifeMerchant implements Serializable {
    private String merchName;//商户名称
    private String address;//商户地址
    private String merchId;//商户ID
    private String merchGroupCode;//商户组编码

    public String getMerchName() {
        return merchName;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getMerchGroupCode() {
        return merchGroupCode;
    }

    public void setMerchGroupCode(String merchGroupCode) {
        this.merchGroupCode = merchGroupCode;
    }
}
