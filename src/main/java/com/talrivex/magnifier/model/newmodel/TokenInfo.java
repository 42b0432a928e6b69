/*
 * Mutable holder for a login token, a user secret and the isDeline flag, each with a plain getter
 * and setter and no checks; the flag stays false until it is set.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 登录令牌
 */
public class TokenInfo {
    private String token;
    private String userSecret;
    private boolean isDeline;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public boolean getIsDeline() {
        return isDeline;
    }

    public void setIsDeline(boolean isDeline) {
        this.isDeline = isDeline;
    }
}
