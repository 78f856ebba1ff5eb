package com.bellebex.youyi.common.bean.probean;

import java.io.Serializable;

/**
 * Login reply; kept in the account store, so it stays Serializable.
 */
public class UserBaseInfo implements Serializable {
    /**
     * Adding or renaming fields changes the default serial version, so copies stored earlier may
     * no longer read back.
     */
    private String sessionId;//会话ID
    private String merchantNo;//商户编号

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }
}
