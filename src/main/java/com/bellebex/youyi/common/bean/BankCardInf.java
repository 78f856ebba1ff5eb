/*
 * Holds the card type, the bank type code and the bank name of a bank card as three plain strings.
 * The setters do no checking, so whatever values the caller gives, null included, are stored and
 * returned as they are.
 */
package com.bellebex.youyi.common.bean;

/*
* 银行卡信息
*/
public class BankCardInf {
    private String bankCardType;

    private String bankTypeCode;//银行卡类型统一标识码

    private String bankName;


    public String getBankCardType() {
        return bankCardType;
    }

    public void setBankCardType(String bankCardType) {
        this.bankCardType = bankCardType;
    }

    public String getBankTypeCode() {
        return bankTypeCode;
    }

    public void setBankTypeCode(String bankTypeCode) {
        this.bankTypeCode = bankTypeCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
