package com.bellebex.youyi.common.bean;

/**
 * Reply of getClientPrivateKey; data.key is the client private key, SM4-encrypted with the
 * device id.
 */
public class GetClientPrivateKeyBean {
    /**
     * Kept as text from the reply; compare it by string value.
     */
    private String code;//返回码
    private ClientKey data;

    /**
     * May be null when the reply carries no data, so check it before reading key.
     */
    public static class ClientKey {
        /**
         * Ciphertext only; decrypt it before use as a key.
         */
        private String key;//加密的客户端私钥

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ClientKey getData() {
        return data;
    }

    public void setData(ClientKey data) {
        this.data = data;
    }
}
