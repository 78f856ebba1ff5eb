package com.bellebex.youyi.common.bean;

/**
 * Envelope of every server reply. data is the hex SM2 cipher text of the payload JSON, or empty
 * when the reply has no payload; GsonUtil decrypts and reads it.
 */
public class CommonData {
    /**
     * Equal to AppConfig.channel means success; the callers test it before reading data.
     */
    private String code;//返回码
    private String message;//返回信息
    private String data;//加密的业务数据

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
