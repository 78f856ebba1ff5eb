/*
 * Wraps one page of purchase records together with the total page count.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

public class MemberBuyRecord {
    /**
     * Kept as an int, unlike the list wrappers here that hold their page count as text. An unset
     * value reads as 0, so a loop that pages while the current page is at or below it runs zero
     * times.
     */
    private int pages;//总页数
    /**
     * Null until set. Check for null before iterating.
     */
    private List<MemberBuyRecordDetails> buyRecordList;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<MemberBuyRecordDetails> getBuyRecordList() {
        return buyRecordList;
    }

    public void setBuyRecordList(List<MemberBuyRecordDetails> buyRecordList) {
        this.buyRecordList = buyRecordList;
    }
}
