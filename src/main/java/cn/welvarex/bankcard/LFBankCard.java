/*
 * Holds the fields of one recognized bank card on top of LFCard, all as strings filled one by one
 * through plain setters.
 */
package cn.welvarex.bankcard;

import cn.welvarex.ocr.LFCard;

/**
 * 银行卡识别结果
 */
public class LFBankCard extends LFCard {
    private String bankName;
    private String cardName;
    private String cardType;
    private String cardNumber;
    private String requestID;
    private String bankIdentificationNumber;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setBankIdentificationNumber(String bankIdentificationNumber) {
        this.bankIdentificationNumber = bankIdentificationNumber;
    }
}
