package com.bellebex.youyi.common.bean;

import java.util.List;

/**
 * Wraps one page of bank card records: the record list plus a page count kept as text, which
 * callers must parse before doing any arithmetic with it.
 */
public class BankCardRecordBean {
    private String pageCount;
    private List<BankCardRecord> recordList;


    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public List<BankCardRecord> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<BankCardRecord> recordList) {
        this.recordList = recordList;
    }
}
