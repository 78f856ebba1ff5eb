/*
 * Holds one NFC industry category as a code and a display name. Serializable so it can be passed
 * as an extra.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

public class MerchantNFCMCC implements Serializable {
    /**
     * This is the key to send back or compare on. mccName is only for display.
     */
    private String mcc;//行业编码
    private String mccName;//行业名称

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMccName() {
        return mccName;
    }

    public void setMccName(String mccName) {
        this.mccName = mccName;
    }
}
