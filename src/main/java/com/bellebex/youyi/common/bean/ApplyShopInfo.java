package com.bellebex.youyi.common.bean;

/**
 * One store of an NFC application (element of NfcAddShopInfo.nfcStoreList); sent as JSON.
 */
public class ApplyShopInfo {
    /**
     * A string, like storeId, so it goes out as a JSON string.
     */
    private String quantity;//申请数量
    private String storeId;//门店ID

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
