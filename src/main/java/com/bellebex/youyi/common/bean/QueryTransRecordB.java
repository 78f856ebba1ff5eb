package com.bellebex.youyi.common.bean;

import java.util.List;

/**
 * pages is a string; callers parse it as an int.
 */
public class QueryTransRecordB {
    /**
     * Null or non-numeric text cannot be parsed as an int, so check before parsing.
     */
    private String pages;//总页数
    private List<QueryTransRecord> transList;

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public List<QueryTransRecord> getTransList() {
        return transList;
    }

    public void setTransList(List<QueryTransRecord> transList) {
        this.transList = transList;
    }
}
