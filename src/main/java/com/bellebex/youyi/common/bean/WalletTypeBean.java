package com.bellebex.youyi.common.bean;

import java.math.BigDecimal;

/**
 * A wallet choice of the withdraw screen. Natural order is by balance, so the screen can put the
 * wallet with the most money first.
 */
public class WalletTypeBean implements Comparable<WalletTypeBean> {
    private String name;//钱包类型
    private String balance;//可提现余额
    /**
     * Starts false; the constructor does not set it.
     */
    private boolean isSelect;

    public WalletTypeBean(String name, String balance) {
        this.name = name;
        this.balance = balance;
    }

    @Override
    public int compareTo(WalletTypeBean other) {
        // Ascending order: "5.00" sorts before "12", and "1.0" equals "1.00". A balance that is
        // null or not a number throws.
        return new BigDecimal(balance).compareTo(new BigDecimal(other.balance));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
