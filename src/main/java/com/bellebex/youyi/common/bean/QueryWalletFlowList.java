/*
 * Holds one withdrawal entry: time, bank, card number, status and amount.
 */
package com.bellebex.youyi.common.bean;

public class QueryWalletFlowList {
    private String withdrawTime;//提现时间
    private String bankName;//银行名称
    private String bankCardNo;//银行卡号
    /**
     * Four text codes in non-progress order: "2" (clearing) sits between success "1" and failure
     * "3". Switch on exact values rather than comparing numerically. For example, treating status
     * >= 1 as finished would wrongly count "2".
     */
    private String remitStatus;//状态 0：未清算 1：提现成功 2：清算中 3：提现失败
    private String withdrawAmt;//提现金额

    public String getWithdrawTime() {
        return withdrawTime;
    }

    public void setWithdrawTime(String withdrawTime) {
        this.withdrawTime = withdrawTime;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getRemitStatus() {
        return remitStatus;
    }

    public void setRemitStatus(String remitStatus) {
        this.remitStatus = remitStatus;
    }

    public String getWithdrawAmt() {
        return withdrawAmt;
    }

    public void setWithdrawAmt(String withdrawAmt) {
        this.withdrawAmt = withdrawAmt;
    }
}
