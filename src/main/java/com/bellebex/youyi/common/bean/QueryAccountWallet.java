/*
 * Reports a wallet's total amount, its total withdrawable balance and six per-channel withdrawable
 * balances, all as strings in fen. Nothing here parses the strings or checks that the parts add up
 * to the totals, so callers convert and compare them themselves.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class QueryAccountWallet implements Serializable {
    /**
     * Amounts are whole fen in text form, and showing yuan means dividing by 100, so "1050"
     * becomes 10.50.
     */
    private String walletTotalAmount;// 钱包总金额（分）
    /**
     * The withdrawable total sits beside the overall total; the class keeps the two as independent
     * values and does not derive one from the other.
     */
    private String walletTotalWithdrawBalance;// 钱包总可提现金额（分）
    /**
     * The six channel balances pair each of pos, qrCode and quick with a T1 and a D0 variant, all
     * in fen like the totals.
     */
    private String posT1WalletWithdrawBalance;// pos机T1钱包可提现金额（分）
    private String posD0WalletWithdrawBalance;// D0钱包可提现金额(分)
    private String qrCodeT1WalletWithdrawBalance;// 活码T1钱包可提现金额(分)
    private String qrCodeD0WalletWithdrawBalance;// 活码D0钱包可提现金额(分)
    private String quickT1WalletWithdrawBalance;// 云闪付T1钱包可提现金额(分)
    private String quickD0WalletWithdrawBalance;// 云闪付D0钱包可提现金额(分)

    public String getWalletTotalAmount() {
        return walletTotalAmount;
    }

    public void setWalletTotalAmount(String walletTotalAmount) {
        this.walletTotalAmount = walletTotalAmount;
    }

    /**
     * Returns the text as stored, or null if it was never set.
     */
    public String getWalletTotalWithdrawBalance() {
        return walletTotalWithdrawBalance;
    }

    public void setWalletTotalWithdrawBalance(String walletTotalWithdrawBalance) {
        this.walletTotalWithdrawBalance = walletTotalWithdrawBalance;
    }

    public String getPosT1WalletWithdrawBalance() {
        return posT1WalletWithdrawBalance;
    }

    public void setPosT1WalletWithdrawBalance(String posT1WalletWithdrawBalance) {
        this.posT1WalletWithdrawBalance = posT1WalletWithdrawBalance;
    }

    public String getPosD0WalletWithdrawBalance() {
        return posD0WalletWithdrawBalance;
    }

    public void setPosD0WalletWithdrawBalance(String posD0WalletWithdrawBalance) {
        this.posD0WalletWithdrawBalance = posD0WalletWithdrawBalance;
    }

    public String getQrCodeT1WalletWithdrawBalance() {
        return qrCodeT1WalletWithdrawBalance;
    }

    public void setQrCodeT1WalletWithdrawBalance(String qrCodeT1WalletWithdrawBalance) {
        this.qrCodeT1WalletWithdrawBalance = qrCodeT1WalletWithdrawBalance;
    }

    public String getQrCodeD0WalletWithdrawBalance() {
        return qrCodeD0WalletWithdrawBalance;
    }

    public void setQrCodeD0WalletWithdrawBalance(String qrCodeD0WalletWithdrawBalance) {
        this.qrCodeD0WalletWithdrawBalance = qrCodeD0WalletWithdrawBalance;
    }

    public String getQuickT1WalletWithdrawBalance() {
        return quickT1WalletWithdrawBalance;
    }

    public void setQuickT1WalletWithdrawBalance(String quickT1WalletWithdrawBalance) {
        this.quickT1WalletWithdrawBalance = quickT1WalletWithdrawBalance;
    }

    public String getQuickD0WalletWithdrawBalance() {
        return quickD0WalletWithdrawBalance;
    }

    public void setQuickD0WalletWithdrawBalance(String quickD0WalletWithdrawBalance) {
        this.quickD0WalletWithdrawBalance = quickD0WalletWithdrawBalance;
    }
}
