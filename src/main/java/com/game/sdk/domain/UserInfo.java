/*
 * Built by showLogin from the login reply; username comes from the form.
 */
package com.game.sdk.domain;

/**
 * What a login returns.
 */
public class UserInfo {
    public String username;
    public String uid;
    public String token;
    public String sign;
}
