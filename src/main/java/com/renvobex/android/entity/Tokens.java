/*
 * Wraps a single token string; getToken returns null until setToken runs.
 */
package com.renvobex.android.entity;

/**
 * A token of Login/getTokens.
 */
public class Tokens {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
