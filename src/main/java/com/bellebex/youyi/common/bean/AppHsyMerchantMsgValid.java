/*
 * Carries an image captcha exchange: the code the user typed, the token that identifies which
 * captcha image was shown, and the main session id that has to travel with the next submission.
 * These are plain getter and setter fields with no checks, so null values pass through unchanged.
 */
package com.bellebex.youyi.common.bean;

/**
 * @description 描述  图片验证码 实体类
 */
public class AppHsyMerchantMsgValid {

    /***
     * 图形验证码
     */
    private String valid;
    /**主session的ID,下次提交需携带 */
    private String simuSessionId;
    /**图片验证码的标识*/
    private String validToken;


    public String getSimuSessionId() {
        return simuSessionId;
    }

    public void setSimuSessionId(String simuSessionId) {
        this.simuSessionId = simuSessionId;
    }

    public String getValidToken() {
        return validToken;
    }

    public void setValidToken(String validToken) {
        this.validToken = validToken;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }
}
