/*
 * Filled by LoginResultParser from a success response; absent keys become empty strings.
 */
package com.lormebex.sdk.bean;

public class LoginResult {
    public String userId;
    public String sessionKey;
    public String account;
    public String password;
}
