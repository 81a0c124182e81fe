/*
 * Robolectric tests that run the SDK from the page bridge. Each test calls AndroidToJs methods as
 * the page would, fills and clicks the real AlertDialogs through shadows, and then checks the URL
 * the WebView last loaded, the toasts, the alarms and the forms SdkServer recorded. Requests run
 * on real threads of YTAppService.executorService, so a test must call settle (fill and
 * fireHeartbeat do this) before checking a reply's effects. setUp points every YTAppService URL at
 * a fresh local server and resets the static session, because the SDK keeps it in static fields
 * that outlive each test.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Service;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.game.sdk.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Drives the SDK through the example game's page bridge, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private SdkServer server;
    private GameActivity activity;
    private AndroidToJs page;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        YTAppService.loginUrl = server.url("login.php");
        YTAppService.payUrl = server.url("pay.php");
        YTAppService.roleUrl = server.url("role.php");
        YTAppService.heartbeatUrl = server.url("heartbeat.php");
        // Static fields survive between tests in one JVM, so the singleton, the login flag and the
        // analytics init flag are cleared here; otherwise a test's first init or login would see
        // the previous test's state.
        YTSDKManager.instance = null;
        YTAppService.s_login = false;
        TouTiaoUtil.inited = false;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The object the page reaches as sdk; calling it directly plays the part of the page's
        // script.
        page = (AndroidToJs) shadowOf(activity.webView).getJavascriptInterface("sdk");
    }

    @After
    public void tearDown() {
        // The server listens on port 0, so each test gets a fresh port and empty records; stopping
        // it frees the port.
        server.stop();
    }

    @Test
    public void initRecordsDeviceAndStartsServiceOnce() {
        page.initSDKOfAndriod("{}");
        page.initSDKOfAndriod("{}");
        assertEquals(activity.getPackageName(), YTAppService.packageName);
        assertEquals(Build.MODEL, YTAppService.deviceMsg.deviceinfo);
        assertEquals(YTAppService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The first getNextStartedService call consumes the one recorded start, so a second start
        // would mean getInstance redid its setup.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void loginBeforeInitGivesEachAccountItsUid() throws Exception {
        // SdkServer gives a new account the uid 10000 plus the number of accounts it already
        // knows, so alice gets 10000 and bob 10001. Logging in alice again must return her first
        // uid.
        String url = login("alice", "secret");
        assertEquals(loginUrl(), url);
        String alice = YTAppService.userId;
        // Clearing only s_login makes showLogin show the form again without a logout; the alarm
        // and the other session fields stay set.
        YTAppService.s_login = false;
        url = login("bob", "other");
        assertEquals(loginUrl(), url);
        assertNotEquals(alice, YTAppService.userId);
        YTAppService.s_login = false;
        login("alice", "secret");
        assertEquals(alice, YTAppService.userId);
    }

    @Test
    public void loginFailuresShowToastsAndKeepTheForm() throws Exception {
        login("alice", "secret");
        YTAppService.s_login = false;
        // The page's last URL after the good login; none of the failures below may replace it.
        String alice = shadowOf(activity.webView).getLastLoadedUrl();
        page.loginSDKOfAndriod("");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Empty password: only a toast, and the server still counts just the one earlier login.
        fill(form, "alice", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("login.php").size());
        // A known account with the wrong password gets code 1, and the toast shows the server's
        // msg.
        fill(form, "alice", "wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // With the server gone, HttpPostTask returns null and the toast shows message's fixed text
        // for null.
        server.stop();
        fill(form, "alice", "secret");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // After three failed attempts the form must still be showing and no session may be set.
        assertTrue(form.isShowing());
        assertFalse(YTAppService.s_login);
        assertEquals(alice, shadowOf(activity.webView).getLastLoadedUrl());
        // Cancel reports onFailed(-1, ...), and the page's toast shows that message.
        click(form, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInAccountCanEnterSwitchAndLogOut() throws Exception {
        login("alice", "secret");
        page.loginSDKOfAndriod("");
        // The account dialog shows userInfo.username as its message.
        assertEquals("alice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Enter game reloads loginSuccess with the unchanged uid and token and makes no request.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(loginUrl(), shadowOf(activity.webView).getLastLoadedUrl());

        page.loginSDKOfAndriod("");
        // Switch logs out, tells the page through loginOutSuccess and opens the form, which the
        // next fill uses.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("切换账号成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:loginOutSuccess()", shadowOf(activity.webView).getLastLoadedUrl());
        fill(ShadowAlertDialog.getLatestAlertDialog(), "bob", "other");
        assertEquals(loginUrl(), shadowOf(activity.webView).getLastLoadedUrl());

        page.loginSDKOfAndriod("");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:loginOutSuccess()", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(YTAppService.s_login);
    }

    @Test
    public void onlyAPaidOrderReachesThePage() throws Exception {
        String loggedIn = login("alice", "secret");
        String order = "{\"amount\":\"6\",\"serverInfo\":\"s1\",\"productName\":\"gem\",\"productDiscrible\":\"60 gems\","
                + "\"roleID\":\"r9\",\"attachString\":\"note\"}";
        // The server answers paid false until setPaid, so this first order ends in onPayFail and
        // leaves the page's URL unchanged.
        page.paySDKOfAndriod(order);
        settle();
        assertEquals(loggedIn, shadowOf(activity.webView).getLastLoadedUrl());
        server.setPaid(true);
        page.paySDKOfAndriod(order);
        settle();
        // get(1) is the second, paid order; the server stored the orderId it issued in that form,
        // and the page must receive exactly that id.
        Map<String, String> paid = server.received("pay.php").get(1);
        assertEquals("javascript:paySuccess(\"" + paid.get("orderId") + "\")", shadowOf(activity.webView).getLastLoadedUrl());
        // The page's attachString arrives at the server as attach, which checks the bridge's field
        // mapping.
        assertEquals("6 s1 gem 60 gems r9 note", paid.get("amount") + " " + paid.get("serverInfo") + " "
                + paid.get("productName") + " " + paid.get("productDiscrible") + " " + paid.get("roleID") + " " + paid.get("attach"));
    }

    @Test
    public void roleReachesTheServerUnderTheSdkNames() throws Exception {
        login("alice", "secret");
        // The page's names areaName, areaID and roleRank must arrive as zoneName, zone and
        // roleLevel, and field a must carry the session uid.
        page.roleSDKOfAndriod("{\"areaName\":\"S1\",\"areaID\":\"1\",\"roleName\":\"hero\",\"roleID\":\"r9\",\"roleRank\":\"30\"}");
        settle();
        Map<String, String> role = server.received("role.php").get(0);
        assertEquals(YTAppService.userId, role.get("a"));
        assertEquals("S1 1 hero r9 30", role.get("zoneName") + " " + role.get("zone") + " " + role.get("roleName") + " "
                + role.get("roleID") + " " + role.get("roleLevel"));
    }

    @Test
    public void heartbeatAfterLoginCarriesTheSession() throws Exception {
        login("alice", "secret");
        // 60000 ms is HEARTBEAT seconds times 1000, as startHeartbeat sets it.
        assertEquals(60000L, alarms().peekNextScheduledAlarm().getIntervalMs());
        fireHeartbeat();
        Map<String, String> beat = server.received("heartbeat.php").get(0);
        // Field x carries the interval string, ab the package name and ad the fixed version text
        // this test expects.
        assertEquals(YTAppService.userId + " " + YTAppService.sign + " 60 " + activity.getPackageName() + " 1.0.9",
                beat.get("a") + " " + beat.get("e") + " " + beat.get("x") + " " + beat.get("ab") + " " + beat.get("ad"));
    }

    @Test
    public void heartbeatSkipsBackgroundAndOfflineAndStopsAtLogout() throws Exception {
        login("alice", "secret");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        // A cached process makes the first beat skip silently. The second beat runs in the
        // foreground but offline, so it gives a toast and also sends nothing.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        fireHeartbeat();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fireHeartbeat();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("heartbeat.php").isEmpty());
        page.loginSDKOfAndriod("");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Logout's cancel must leave no alarm scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void serviceStaysInTheForegroundEvenWithoutIntent() {
        YTAppService service = Robolectric.buildService(YTAppService.class).create().get();
        // Android passes a null intent when it restarts a sticky service, and the service must
        // still return START_STICKY and post a foreground notification; startForeground rejects id
        // 0.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void analyticsReportOnlyAfterInitAndPurchasesAboveOne() {
        // Events sent before initTea must log nothing under AppLog.
        TouTiaoUtil.setLoginEvent("phone", true);
        assertTrue(ShadowLog.getLogsForTag("AppLog").isEmpty());
        TouTiaoUtil.initTea(activity, "game", "ch", 7);
        // Of these three amounts only "2.9" is logged, truncated to 2; "1.99" and the empty string
        // are not reported.
        TouTiaoUtil.setPurchaseEvent("gem", "60 gems", "alipay", true, "2.9");
        TouTiaoUtil.setPurchaseEvent("gem", "60 gems", "alipay", true, "1.99");
        TouTiaoUtil.setPurchaseEvent("gem", "60 gems", "alipay", true, "");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLog");
        assertEquals(2, logs.size());
        assertEquals("init appName=game channel=ch aid=7", logs.get(0).msg);
        // id null, num 1 and currency RMB are not among the arguments, so TouTiaoUtil supplies
        // them.
        assertEquals("purchase gem 60 gems null 1 alipay RMB true 2", logs.get(1).msg);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private void fireHeartbeat() throws Exception {
        // Sends the scheduled broadcast at once instead of waiting for the alarm. Idling the main
        // looper delivers it, and settle waits for any request the broadcast starts.
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    private String loginUrl() {
        // The URL that a loginSuccess call loads, built from the session now stored.
        return "javascript:loginSuccess(\"" + YTAppService.userId + "\",\"" + YTAppService.sessionToken + "\")";
    }

    /**
     * Logs in through the page's form and returns the page's last callback.
     */
    private String login(String account, String password) throws Exception {
        page.loginSDKOfAndriod("");
        fill(ShadowAlertDialog.getLatestAlertDialog(), account, password);
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private void fill(AlertDialog form, String account, String password) throws Exception {
        // Relies on the form's layout: the account field is child 0 and the password child 1.
        LinearLayout fields = (LinearLayout) shadowOf(form).getView();
        ((EditText) fields.getChildAt(0)).setText(account);
        ((EditText) fields.getChildAt(1)).setText(password);
        // Clicks through the listener showLogin installs after show, then settles so the reply's
        // callback has run.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the requests in flight, then runs their callbacks on the main thread.
     */
    static void settle() throws InterruptedException {
        // The new pool goes in first, so requests made by callbacks during idle still run.
        // shutdown then lets awaitTermination wait, up to 10 s, only for requests already queued
        // before the main looper runs their onPostExecute.
        ExecutorService running = YTAppService.executorService;
        YTAppService.executorService = Executors.newCachedThreadPool();
        running.shutdown();
        running.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
