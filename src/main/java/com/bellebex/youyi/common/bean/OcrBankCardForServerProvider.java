/*
 * Holds a bank card recognition result: the bank name and the card number.
 */
package com.bellebex.youyi.common.bean;

public class OcrBankCardForServerProvider {
    private String bankName;//银行名称
    /**
     * Recognized text as a String, so leading zeros and full length are kept. Turning it into a
     * number would lose both and could overflow a long.
     */
    private String cardNumber;//卡号

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
