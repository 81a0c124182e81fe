/*
 * addUserRole calls one of these once per request, on the main thread.
 */
package com.game.sdk;

/**
 * Results of YTSDKManager.addUserRole.
 */
public interface OnRoleResultListener {
    void onSuccess();

    void onFail();
}
