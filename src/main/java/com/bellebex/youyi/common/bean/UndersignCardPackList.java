/*
 * Wraps a list of UndersignCardPack entries; the list may be null when unset.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

public class UndersignCardPackList {
    private List<UndersignCardPack> list;

    public List<UndersignCardPack> getList() {
        return list;
    }

    public void setList(List<UndersignCardPack> list) {
        this.list = list;
    }
}
