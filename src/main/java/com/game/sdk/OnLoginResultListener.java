/*
 * onFailed may come several times, once per refused login, while the form stays open.
 */
package com.game.sdk;

/**
 * Results of YTSDKManager.showLogin.
 */
public interface OnLoginResultListener {
    void onFailed(int code, String msg);

    void onLoginSuccess(String uid, String token);

    void onLogout();

    void onSwitch();
}
