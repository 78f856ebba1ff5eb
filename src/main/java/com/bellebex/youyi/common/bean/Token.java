/*
 * Holds a single token string from a reply.
 */
package com.bellebex.youyi.common.bean;

public class Token {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
