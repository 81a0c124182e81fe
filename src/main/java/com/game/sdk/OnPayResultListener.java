/*
 * showPay calls onPaySuccess or onPayFail once per request, on the main thread.
 */
package com.game.sdk;

/**
 * Results of YTSDKManager.showPay.
 */
public interface OnPayResultListener {
    void onPaySuccess(String orderId);

    void onPayFail(String message);

    void onPayCancel();
}
