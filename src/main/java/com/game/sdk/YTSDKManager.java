/*
 * Runs the SDK's three server calls (login, pay and role) from the calling Activity. Each public
 * entry builds a form with pairs, which always leads with the session's a and e values, and sends
 * it through post to HttpPostTask on YTAppService's executor. On the main thread it then parses
 * the reply with HttpJsonUtil, judges it with ok and reports to the caller's listener. A
 * successful login writes the session into YTAppService's static fields and starts a repeating
 * alarm; logout clears those fields and cancels the alarm. Instances come from getInstance, which
 * also records device info and starts the service on its first call.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.game.sdk.cmsnet.HttpPostTask;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.UserInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Login, pay and role requests against the SDK's server. Session state is kept in YTAppService's
 * static fields.
 */
public class YTSDKManager {
    /**
     * These tags only label the reply in HttpJsonUtil's log line; they don't change how a reply is
     * parsed or judged.
     */
    static final int LOGIN = 1;
    static final int PAY = 2;
    static final int ROLE = 3;
    /**
     * Package-visible, so a test can set it back to null and make the next getInstance redo the
     * device setup and the service start.
     */
    static YTSDKManager instance;

    /**
     * One manager per process. The first call records the package name and device info and starts
     * YTAppService.
     */
    public static synchronized YTSDKManager getInstance(Activity activity) {
        // Later calls skip this block, so their activity argument is ignored and the device info
        // and package name stay those of the first caller.
        if (instance == null) {
            instance = new YTSDKManager();
            YTAppService.packageName = activity.getPackageName();
            DeviceMsg deviceMsg = new DeviceMsg();
            deviceMsg.imeil = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceMsg.deviceinfo = Build.MODEL;
            deviceMsg.userua = WebSettings.getDefaultUserAgent(activity);
            YTAppService.deviceMsg = deviceMsg;
            YTAppService.ensureServiceRunning(activity);
        }
        return instance;
    }

    /**
     * Logged out: a dialog asks for account and password and logs in. Logged in: a dialog shows the
     * account, to enter the game, switch account or log out.
     */
    public void showLogin(final Activity activity, final OnLoginResultListener listener) {
        // A session already exists, so no form is shown and no request is made; the account dialog
        // decides what happens next.
        if (YTAppService.s_login) {
            showAccount(activity, listener);
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(activity);
        account.setHint("账号");
        final EditText password = new EditText(activity);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(account);
        layout.addView(password);
        // Not cancelable, so back presses and outside taps can't close it; the form ends only on a
        // successful login or through the cancel button, which reports onFailed(-1, ...).
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("登录").setView(layout)
                .setCancelable(false)
                .setPositiveButton("登录", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onFailed(-1, "取消登录");
                    }
                }).show();
        // Set after show, so that a refused or empty login keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the account is trimmed; the password is sent exactly as typed, spaces
                // included.
                final String username = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // An empty field gives a toast and returns with no request and no listener call,
                // and the form stays open.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(activity, "请输入账号和密码");
                    return;
                }
                // pairs also prepends a and e from YTAppService; after a logout both are null, and
                // HttpPostTask sends them as empty values.
                post(activity, YTAppService.loginUrl, pairs("username", username, "password", pwd), new HttpResultCallBack() {
                    @Override
                    public void requestResultCallBack(String jsonString) {
                        // This runs on the main thread through HttpPostTask.onPostExecute, so
                        // using the dialog and listener here is allowed.
                        JSONObject reply = HttpJsonUtil.parseHttpJson(LOGIN, jsonString);
                        if (!ok(reply)) {
                            // A null reply (failed request or unparsable body) gives code -1 and
                            // message's fixed text for null; a reply that lacks code gives
                            // optInt's 0 and an empty msg. The form stays open in every case, so
                            // the user can retry.
                            listener.onFailed(reply == null ? -1 : reply.optInt("code"), message(reply));
                            return;
                        }
                        UserInfo userInfo = new UserInfo();
                        userInfo.username = username;
                        userInfo.uid = reply.optString("uid");
                        userInfo.token = reply.optString("token");
                        userInfo.sign = reply.optString("sign");
                        // showAccount reads userInfo.username, and pairs reads userId and sign,
                        // whenever s_login is true, so these fields are set together with it.
                        YTAppService.userInfo = userInfo;
                        YTAppService.userId = userInfo.uid;
                        YTAppService.sign = userInfo.sign;
                        YTAppService.sessionToken = userInfo.token;
                        YTAppService.s_login = true;
                        // Setting the alarm again with the same PendingIntent replaces any earlier
                        // one, so repeated logins never stack heartbeats.
                        startHeartbeat(activity);
                        // Dismissing only here is what keeps the form up after a refused or failed
                        // login.
                        dialog.dismiss();
                        listener.onLoginSuccess(userInfo.uid, userInfo.token);
                    }
                });
            }
        });
    }

    /**
     * Shown instead of the form while s_login is true; every button reaches the same listener and
     * branches on which.
     */
    private void showAccount(final Activity activity, final OnLoginResultListener listener) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Enter game makes no request: it reports the stored uid and token again as a
                // login success.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onLoginSuccess(YTAppService.userId, YTAppService.sessionToken);
                    return;
                }
                // Switch and log out both end the session first. For switch this order matters,
                // because showLogin checks s_login and would otherwise show this dialog again
                // instead of the form.
                logout(activity);
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onSwitch();
                    showLogin(activity, listener);
                } else {
                    listener.onLogout();
                }
            }
        };
        new AlertDialog.Builder(activity).setTitle("当前账号").setMessage(YTAppService.userInfo.username)
                .setPositiveButton("进入游戏", onClick)
                .setNeutralButton("切换账号", onClick)
                .setNegativeButton("退出登录", onClick).show();
    }

    /**
     * Clears every session field that a login sets and stops the heartbeat alarm.
     */
    private static void logout(Context context) {
        YTAppService.s_login = false;
        YTAppService.userInfo = null;
        YTAppService.userId = null;
        YTAppService.sign = null;
        YTAppService.sessionToken = null;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(heartbeat(context));
    }

    /**
     * Broadcasts to MyBroadCastReceiver every YTAppService.HEARTBEAT seconds until logout.
     */
    private static void startHeartbeat(Context context) {
        // Example: with HEARTBEAT 60 the string field becomes "60" and the interval 60000 ms, and
        // the first broadcast comes 60 s after now. ELAPSED_REALTIME does not wake a sleeping
        // device; a beat due during sleep is delivered once it wakes.
        YTAppService.heartbeatInterval = String.valueOf(YTAppService.HEARTBEAT);
        // The long literal keeps the seconds-to-milliseconds product in long arithmetic.
        long interval = YTAppService.HEARTBEAT * 1000L;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, heartbeat(context));
    }

    /**
     * Request code 0 with an Intent for the same receiver class gives an equal PendingIntent on
     * every call. This lets logout's cancel match the alarm that startHeartbeat set.
     */
    private static PendingIntent heartbeat(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, MyBroadCastReceiver.class), 0);
    }

    /**
     * Only an order that the server answers as paid reaches onPaySuccess.
     */
    public void showPay(Activity activity, String roleID, String amount, String serverInfo, String productName,
                        String productDiscrible, String callbackUrl, String attach, final OnPayResultListener listener) {
        // A reply with code 0 and paid false still ends in onPayFail, carrying the server's msg.
        post(activity, YTAppService.payUrl, pairs("roleID", roleID, "amount", amount, "serverInfo", serverInfo,
                "productName", productName, "productDiscrible", productDiscrible, "callbackUrl", callbackUrl,
                "attach", attach), new HttpResultCallBack() {
            @Override
            public void requestResultCallBack(String jsonString) {
                JSONObject reply = HttpJsonUtil.parseHttpJson(PAY, jsonString);
                // Example: {"code":0,"paid":false,"msg":"x"} calls onPayFail("x"); a failed
                // request calls onPayFail with message's fixed text for null.
                if (ok(reply) && reply.optBoolean("paid")) {
                    listener.onPaySuccess(reply.optString("orderId"));
                } else {
                    listener.onPayFail(message(reply));
                }
            }
        });
    }

    public void addUserRole(Activity activity, String zoneName, String zone, String roleName, String roleID,
                            String roleLevel, final OnRoleResultListener listener) {
        post(activity, YTAppService.roleUrl, pairs("zoneName", zoneName, "zone", zone, "roleName", roleName,
                "roleID", roleID, "roleLevel", roleLevel), new HttpResultCallBack() {
            @Override
            public void requestResultCallBack(String jsonString) {
                // A code other than 0, a missing code or a failed request all give onFail; the
                // reply's other fields are not read.
                if (ok(HttpJsonUtil.parseHttpJson(ROLE, jsonString))) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        });
    }

    /**
     * The logged-in user (a) and sign (e), then the given keys and values.
     */
    private static List<NameValuePair> pairs(String... keysAndValues) {
        // Keys a and e always come first, then the arguments in order. keysAndValues must
        // alternate key and value with an even count, or reading i + 1 throws
        // ArrayIndexOutOfBoundsException.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("a", YTAppService.userId));
        list.add(new BasicNameValuePair("e", YTAppService.sign));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            list.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return list;
    }

    private static void post(Context context, String url, List<NameValuePair> list, HttpResultCallBack callBack) {
        // Runs on YTAppService.executorService rather than AsyncTask's default serial executor, so
        // the test can swap that executor to wait for requests. The params order (context, url,
        // list) is the one HttpPostTask reads.
        new HttpPostTask(context, callBack).executeOnExecutor(YTAppService.executorService, context, url, list);
    }

    private static boolean ok(JSONObject reply) {
        // optInt's default of -1 makes a reply without code fail: {"code":0} passes, while
        // {"code":1} and null do not.
        return reply != null && reply.optInt("code", -1) == 0;
    }

    private static String message(JSONObject reply) {
        // null means no parsable reply came back; a reply without msg gives the empty string.
        return reply == null ? "网络错误" : reply.optString("msg");
    }
}
