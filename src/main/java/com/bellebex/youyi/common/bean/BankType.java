/*
 * Holds one bank's code and display name; being Serializable, it can be put in an Intent extra or
 * a Bundle.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class BankType implements Serializable {
    private String typeCode;//银行编码
    private String typeName;//银行名称

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
