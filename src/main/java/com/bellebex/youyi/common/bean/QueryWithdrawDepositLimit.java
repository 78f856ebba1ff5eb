/*
 * Holds an available amount and the minimum and maximum withdrawal amounts, all as strings with
 * plain getters and setters.
 */
package com.bellebex.youyi.common.bean;

public class QueryWithdrawDepositLimit {
    /**
     * The bean does not parse these amounts or check that the minimum is at most the maximum, or
     * that the available amount lies between them. Callers must make any such comparison after
     * converting the text.
     */
    private String availableAmount;
    private String minWithdrawDepositAmount;
    private String maxWithdrawDepositAmount;

    public String getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getMinWithdrawDepositAmount() {
        return minWithdrawDepositAmount;
    }

    public void setMinWithdrawDepositAmount(String minWithdrawDepositAmount) {
        this.minWithdrawDepositAmount = minWithdrawDepositAmount;
    }

    public String getMaxWithdrawDepositAmount() {
        return maxWithdrawDepositAmount;
    }

    public void setMaxWithdrawDepositAmount(String maxWithdrawDepositAmount) {
        this.maxWithdrawDepositAmount = maxWithdrawDepositAmount;
    }
}
