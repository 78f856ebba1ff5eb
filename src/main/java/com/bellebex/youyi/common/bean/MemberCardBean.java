/*
 * Carries one selectable card option: a selection flag plus a type, an amount and an offer amount.
 * All three values are kept as the strings supplied, with no parsing or validation.
 */
package com.bellebex.youyi.common.bean;

public class MemberCardBean {
    /**
     * The accessors are named isSelected and setSelected, so bean tools see a property called
     * selected rather than isSelected.
     */
    private boolean isSelected;
    private String withdrawcardType;
    private String withdrawcardAmount;
    private String withdrawcardOfferAmount;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getWithdrawcardType() {
        return withdrawcardType;
    }

    public void setWithdrawcardType(String withdrawcardType) {
        this.withdrawcardType = withdrawcardType;
    }

    public String getWithdrawcardAmount() {
        return withdrawcardAmount;
    }

    public void setWithdrawcardAmount(String withdrawcardAmount) {
        this.withdrawcardAmount = withdrawcardAmount;
    }

    public String getWithdrawcardOfferAmount() {
        return withdrawcardOfferAmount;
    }

    public void setWithdrawcardOfferAmount(String withdrawcardOfferAmount) {
        this.withdrawcardOfferAmount = withdrawcardOfferAmount;
    }
}
