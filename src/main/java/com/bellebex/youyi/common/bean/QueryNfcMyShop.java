/*
 * Wraps the list of NFC stores; the list may be null when unset.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

public class QueryNfcMyShop {
    private List<QueryNfcMyShopBean> list;

    public List<QueryNfcMyShopBean> getList() {
        return list;
    }

    public void setList(List<QueryNfcMyShopBean> list) {
        this.list = list;
    }
}
