/*
 * Bridges JavaScript in a WebView to the game SDK. The page calls the four annotated methods with
 * plain strings or JSON text, and each method moves its work onto the activity's UI thread.
 * Results go back to the page by loading javascript: URLs that call page functions such as
 * loginSuccess, loginOutSuccess and paySuccess. The sdkManager field is fetched lazily from
 * YTSDKManager.getInstance on first use and shared by every later call. Pay and role requests are
 * parsed inside static Runnable classes that reach back through the bridge for the activity,
 * manager and WebView. Every entry point does nothing when the activity is null.
 */
package com.game.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.game.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToJs {
    public Activity mActivity;
    WebView webView;
    /**
     * Null until the first bridge call. Each entry point fills it before the manager is used, so
     * the page may call login, pay or role without calling init first.
     */
    YTSDKManager sdkManager;

    public AndroidToJs(Activity activity, WebView webView) {
        mActivity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void initSDKOfAndriod(final String initInfo) {
        if (mActivity != null) {
            // WebView runs interface methods on its own background thread, not the main thread, so
            // SDK work is posted to the UI thread here.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
            // The manager is fetched on the calling thread before posting, so the Runnable below
            // can use it without its own null check.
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
                            // Both values pass through jsString, so quotes or backslashes in them
                            // cannot break out of the JavaScript argument list.
                            webView.loadUrl("javascript:loginSuccess(" + jsString(uid) + "," + jsString(token) + ")");
                        }

                        @Override
                        public void onLogout() {
                            // Logout and account switch both end with the same page callback,
                            // loginOutSuccess, and differ only in the toast text.
                            ToastUtil.showToast(mActivity, "退出成功");
                            webView.loadUrl("javascript:loginOutSuccess()");
                        }

                        @Override
                        public void onSwitch() {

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

            if (sdkManager == null) {
                sdkManager = YTSDKManager.getInstance(mActivity);
            }
            // Parsing orderInfo and calling showPay both happen inside PayRunnable on the UI
            // thread.
            mActivity.runOnUiThread(new PayRunnable(this, orderInfo));
        }
    }

    @JavascriptInterface
    public void roleSDKOfAndriod(final String roleInfo) {
        if (mActivity != null) {
            if (sdkManager == null) {
                sdkManager = YTSDKManager.getInstance(mActivity);
            }
            mActivity.runOnUiThread(new RoleRunnable(this, roleInfo));

        }
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    static class PayRunnable implements Runnable {
        final AndroidToJs androidToJs;
        private String message;
        PayRunnable(AndroidToJs androidToJs, String message){
            this.androidToJs=androidToJs;
            this.message=message;
        }
        @Override
        public void run() {
            Logger.msg(message);

            // A null or empty order string skips the pay call entirely.
            if(!TextUtils.isEmpty(message))
            {
                String amount = "";
                String serverInfo = "";
                String productName = "";
                String productDiscrible = "";
                String roleID = "";
                String attachString = "";

                try {

                    // Expects a JSON object with the six keys read below, and getString throws on
                    // a missing key. On a failure, that field and all later ones stay empty
                    // strings, earlier fields keep their parsed values, and showPay below still
                    // runs.
                    JSONObject jsonObject = new JSONObject(message);
                    amount = jsonObject.getString("amount");
                    serverInfo = jsonObject.getString("serverInfo");
                    productName = jsonObject.getString("productName");
                    productDiscrible = jsonObject.getString("productDiscrible");
                    roleID = jsonObject.getString("roleID");
                    attachString = jsonObject.getString("attachString");

                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // The seventh argument to showPay is passed as an empty string on every call.
                androidToJs.sdkManager.showPay(androidToJs.mActivity, roleID, amount, serverInfo, productName, productDiscrible, "", attachString, new OnPayResultListener() {
                    @Override
                    public void onPaySuccess(String orderId) {
                        // Only a successful order id is sent back to the page; the failure and
                        // cancel callbacks do nothing.
                        androidToJs.webView.loadUrl("javascript:paySuccess("+jsString(orderId)+")");
                    }

                    @Override
                    public void onPayFail(String message) {
                    }

                    @Override
                    public void onPayCancel() {
                    }
                });

            }



        }

        private static String jsString(String value) {
            return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
        }

    }

    /**
     * Mirrors PayRunnable for role reports: it reads a JSON role description on the UI thread and
     * hands it to addUserRole.
     */
    static class RoleRunnable implements Runnable {
        final AndroidToJs androidToJs;
        private String message;
        RoleRunnable(AndroidToJs androidToJs, String message){
            this.androidToJs=androidToJs;
            this.message=message;
        }
        @Override
        public void run() {
            Logger.msg(message);

            if(!TextUtils.isEmpty(message))
            {
                String roleZoneName = "";
                String roleZone = "";
                String roleName = "";
                String roleID = "";
                String roleLevel = "";

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Page keys are renamed on the way to the SDK: areaName and areaID become the
                    // zone name and zone, and roleRank becomes the role level.
                    roleZoneName = jsonObject.getString("areaName");
                    roleZone = jsonObject.getString("areaID");
                    roleName = jsonObject.getString("roleName");
                    roleID = jsonObject.getString("roleID");
                    roleLevel = jsonObject.getString("roleRank");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // As with pay, this call still runs with empty strings for any field the JSON
                // failed to supply, and the listener ignores both outcomes.
                androidToJs.sdkManager.addUserRole(androidToJs.mActivity, roleZoneName, roleZone, roleName, roleID, roleLevel, new OnRoleResultListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        }

    }
}
