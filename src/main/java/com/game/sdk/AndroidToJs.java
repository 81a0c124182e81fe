package com.game.sdk;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.game.sdk.util.Logger;

import org.json.JSONObject;

public class AndroidToJs {
    public Activity mActivity;
    WebView webView;
    YTSDKManager sdkManager;

    public AndroidToJs(Activity activity, WebView webView) {
        mActivity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void initSDKOfAndriod(final String initInfo) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // initInfo is only logged. The manager is fetched once and kept for later
                    // calls.
                    Logger.msg(initInfo);
                    if (sdkManager == null) {
                        sdkManager = YTSDKManager.getInstance(mActivity);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void loginSDKOfAndriod(final String uid) {
        if (mActivity != null) {
            if (sdkManager == null) {
                sdkManager = YTSDKManager.getInstance(mActivity);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkManager.showLogin(mActivity, new OnLoginResultListener() {
                        @Override
                        public void onFailed(int code, String msg) {
                            ToastUtil.showToast(mActivity, msg);
                        }

                        @Override
                        public void onLoginSuccess(String uid, String token) {
                            webView.loadUrl("javascript:loginSuccess(" + jsString(uid) + "," + jsString(token) + ")");
                        }

                        @Override
                        public void onLogout() {
                            ToastUtil.showToast(mActivity, "退出成功");
                            webView.loadUrl("javascript:loginOutSuccess()");
                        }

                        @Override
                        public void onSwitch() {

                            // A switch is reported to the page the same way as a logout.
                            ToastUtil.showToast(mActivity, "切换账号成功");
                            webView.loadUrl("javascript:loginOutSuccess()");
                        }
                    });
                }
            });
        }
    }


    @JavascriptInterface
    public void paySDKOfAndriod(final String orderInfo) {
        Logger.msg("支付数据" + orderInfo);
        if (mActivity != null) {

            // Set here before posting, so the posted runnable reads a non-null sdkManager.
            if (sdkManager == null) {
                sdkManager = YTSDKManager.getInstance(mActivity);
            }
            mActivity.runOnUiThread(new AndroidToJs$3(this, orderInfo));
        }
    }

    @JavascriptInterface
    public void roleSDKOfAndriod(final String roleInfo) {
        if (mActivity != null) {
            if (sdkManager == null) {
                sdkManager = YTSDKManager.getInstance(mActivity);
            }
            mActivity.runOnUiThread(new AndroidToJs$4(this, roleInfo));

        }
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

}
