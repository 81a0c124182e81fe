/*
 * YTSDKManager passes one per request and parses the string with HttpJsonUtil.
 */
package com.game.sdk;

/**
 * Gets the reply body of an HttpPostTask on the main thread, or null when the request failed.
 */
public interface HttpResultCallBack {
    void requestResultCallBack(String jsonString);
}
