/*
 * Holds the account type, uid and session key with plain accessors. GoogleLoginHandler fills it
 * with type 8, the backend user id and the session key.
 */
package com.lormebex.sdk.bean;

/**
 * The logged-in user handed to the game's listener.
 */
public class GumpUser {
    private int accountType;
    private String uid;
    private String sessionKey;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
