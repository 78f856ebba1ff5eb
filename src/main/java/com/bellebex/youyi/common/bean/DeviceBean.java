package com.bellebex.youyi.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Pages a list of terminal devices with an int page count; as a Serializable class it can be
 * written out whole with its DeviceBeanInfo elements, which are serializable too.
 */
public class DeviceBean implements Serializable{
    private int pages;
    private List<DeviceBeanInfo> terminalList;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<DeviceBeanInfo> getTerminalList() {
        return terminalList;
    }

    public void setTerminalList(List<DeviceBeanInfo> terminalList) {
        this.terminalList = terminalList;
    }
}
