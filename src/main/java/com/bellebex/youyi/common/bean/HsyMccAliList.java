package com.bellebex.youyi.common.bean;

import java.util.List;

/**
 * Pages a list of HsyWXSecond category entries together with totalPage, an int that reads as 0
 * unless it has been set.
 */
public class HsyMccAliList {
    private List<HsyWXSecond> mccInfoList;
    private int totalPage;

    public List<HsyWXSecond> getMccInfoList() {
        return mccInfoList;
    }

    public void setMccInfoList(List<HsyWXSecond> mccInfoList) {
        this.mccInfoList = mccInfoList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
