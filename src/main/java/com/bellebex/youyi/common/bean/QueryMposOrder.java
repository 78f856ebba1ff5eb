/*
 * Wraps one page of device applications together with the total page count.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

public class QueryMposOrder {
    /**
     * An int, so an unset value is 0. A loop paging while page <= pageCount then makes no request.
     */
    private int pageCount;//总页数
    private List<QuerMPOSBean> applyList;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<QuerMPOSBean> getApplyList() {
        return applyList;
    }

    public void setApplyList(List<QuerMPOSBean> applyList) {
        this.applyList = applyList;
    }
}
