/*
 * Holds one store's entry in an order: an id, the store name, three card quantities and a
 * completion flag, each kept as a String with a plain getter and setter.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class QueryOrderNfcShopBean implements Serializable {
    private String id;
    private String storeName;
    /**
     * The quantities are text, not numbers. The bean neither parses them nor checks that they add
     * up, so callers must convert them and handle null or non-numeric values themselves.
     */
    private String cardApplyQuantity;
    private String cardSuccQuantity;
    private String cardUnQuantity;
    //订单是否完成
    private String isComplated;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getCardApplyQuantity() {
        return cardApplyQuantity;
    }

    public void setCardApplyQuantity(String cardApplyQuantity) {
        this.cardApplyQuantity = cardApplyQuantity;
    }

    public String getCardSuccQuantity() {
        return cardSuccQuantity;
    }

    public void setCardSuccQuantity(String cardSuccQuantity) {
        this.cardSuccQuantity = cardSuccQuantity;
    }

    public String getCardUnQuantity() {
        return cardUnQuantity;
    }

    public void setCardUnQuantity(String cardUnQuantity) {
        this.cardUnQuantity = cardUnQuantity;
    }

    public String getIsComplated() {
        return isComplated;
    }

    public void setIsComplated(String isComplated) {
        this.isComplated = isComplated;
    }
}
