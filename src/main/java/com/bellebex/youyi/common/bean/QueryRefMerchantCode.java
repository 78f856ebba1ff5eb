/*
 * Wraps the single string refMerchantCode with a getter and a setter; it is null until set.
 */
package com.bellebex.youyi.common.bean;

/**
 * 被推荐商户号
 */

public class QueryRefMerchantCode {
    private String refMerchantCode;

    public String getRefMerchantCode() {
        return refMerchantCode;
    }

    public void setRefMerchantCode(String refMerchantCode) {
        this.refMerchantCode = refMerchantCode;
    }
}
