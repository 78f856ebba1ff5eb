/*
 * Holds the reply to a parameter update: a result code and description, plus the terminal and
 * merchant numbers assigned.
 */
package com.bellebex.youyi.common.bean;

public class ParamsUpdateBean {
    /**
     * Read termId and merchId only after this code reports success. On failure they may be absent.
     */
    private String respCode;//返回码
    private String respDesc;//返回信息
    private String termId;//终端号
    private String merchId;//商户号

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

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }
}
