package com.bellebex.youyi.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Pages a list of replacement orders together with an int page count; since the class is
 * Serializable, serializing it also writes out the list, so the list and its elements must be
 * serializable too.
 */
public class ChangeMposOrderBean implements Serializable{
    private int pageCount;
    private List<ChangeMposOrderBeanInfo> replaceList;

    public List<ChangeMposOrderBeanInfo> getReplaceList() {
        return replaceList;
    }

    public void setReplaceList(List<ChangeMposOrderBeanInfo> replaceList) {
        this.replaceList = replaceList;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
