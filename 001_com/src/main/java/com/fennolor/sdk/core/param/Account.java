/*
 * Mutable holder for the logged-in user's ID and token. Both start null until the channel sets
 * them, and SDKBase.loginSucceed sends them to the game.
 */
package com.fennolor.sdk.core.param;

/**
 * The logged-in user, as the channel reports it.
 */
public class Account {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String _userId) {
        userId = _userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String _token) {
        token = _token;
    }
}
