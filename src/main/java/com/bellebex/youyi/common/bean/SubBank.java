/*
 * Holds one bank branch as its name and its interbank number. Serializable so a chosen branch can
 * be returned through an extra.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class SubBank implements Serializable {
    private String bankName;//支行名称
    /**
     * The identifier to submit. bankName is only for display and may repeat across branches.
     */
    private String bankChannelNo;//联行号

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankChannelNo() {
        return bankChannelNo;
    }

    public void setBankChannelNo(String bankChannelNo) {
        this.bankChannelNo = bankChannelNo;
    }
}
