/*
 * Carries a withdrawal amount and the fee charged on it, both kept as text exactly as set, with
 * plain getters and setters.
 */
package com.bellebex.youyi.common.bean;

public class WithdrawalFeeCalculation {
    private String amount;//提现金额
    private String feeAmount;//手续费

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }
}
