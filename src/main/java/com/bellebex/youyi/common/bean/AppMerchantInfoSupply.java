/*
 * Holds one merchant review check status as a nullable Integer, so a missing value stays null and
 * does not become 0.
 */
package com.bellebex.youyi.common.bean;

public class AppMerchantInfoSupply {
    private Integer checkStatus;

    public Integer getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(Integer checkStatus) {
        this.checkStatus = checkStatus;
    }
}
