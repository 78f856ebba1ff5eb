/*
 * Holds a page count, a summed amount as text and a list of QueryWalletFlowList records, each with
 * a plain getter and setter.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

public class QueryWalletFlow {
    /**
     * pages is a primitive int, so an unset value reads as 0 rather than null.
     */
    private int pages;
    private String amountSum;
    private List<QueryWalletFlowList> withdrawRecord;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getAmountSum() {
        return amountSum;
    }

    public void setAmountSum(String amountSum) {
        this.amountSum = amountSum;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * bean; it is null until set.
     */
    public List<QueryWalletFlowList> getWithdrawRecord() {
        return withdrawRecord;
    }

    public void setWithdrawRecord(List<QueryWalletFlowList> withdrawRecord) {
        this.withdrawRecord = withdrawRecord;
    }
}
