/*
 * Wraps one page of NFC applications together with the total page count.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

public class QueryNfcOrder {
    /**
     * An int, so a missing value reads as 0 and a page loop keyed on it makes no request.
     */
    private int pageCount;//总页数
    private List<QueryNfcBean> applyList;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<QueryNfcBean> getApplyList() {
        return applyList;
    }

    public void setApplyList(List<QueryNfcBean> applyList) {
        this.applyList = applyList;
    }
}
