package com.bellebex.youyi.common.bean;

/**
 * Card BIN lookup result; cardType is a JSON number, and 2 or 3 shows the CVN field.
 */
public class CardBinInfo {
    /**
     * A missing field reads as 0, which is neither 2 nor 3, so the CVN field stays hidden.
     */
    private int cardType;//卡类型

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
