/*
 * Holds the reply to a terminal sign-in: a result code, its description and the terminal key
 * information.
 */
package com.bellebex.youyi.common.bean;

public class MposSignInBean {
    private String respCode;//返回码
    private String respDesc;//返回信息
    /**
     * Likely null when sign-in fails. Check respCode first, and check this field for null before
     * reading keys from it.
     */
    private MposSignInKeyInfo termKeyInfo;//终端密钥

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    public MposSignInKeyInfo getTermKeyInfo() {
        return termKeyInfo;
    }

    public void setTermKeyInfo(MposSignInKeyInfo termKeyInfo) {
        this.termKeyInfo = termKeyInfo;
    }
}
