/*
 * Holds one found device for a selection list; the constructor fills all four fields, and only
 * name, address and selected have accessors.
 */
package com.bellebex.youyi.common.bean;

/**
 * A card reader found by the Bluetooth search; selected is list state only.
 */
public class BluetoothItem {
    private String name;//设备名称
    private String address;//MAC地址
    private int bondState;//配对状态
    private boolean selected;//是否选中

    /**
     * Arguments are stored as given with no checks, so a null name or address is kept as is.
     */
    public BluetoothItem(String name, String address, int bondState, boolean selected) {
        this.name = name;
        this.address = address;
        this.bondState = bondState;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only the list's highlight state; the device itself is not touched.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
