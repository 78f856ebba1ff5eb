/*
 * Holds the account's settlement card: the bank name and card number.
 */
package com.bellebex.youyi.common.bean;

public class QueryAccountSettleCard {
    private String bankName;//银行名称
    /**
     * Kept as text so leading zeros and length survive.
     */
    private String bankAccountNo;//银行卡号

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
}
