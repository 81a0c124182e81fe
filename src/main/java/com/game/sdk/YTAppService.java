/*
 * Holds the SDK's process-wide state in static fields, which other classes such as
 * MyBroadCastReceiver read directly. The state covers login flags, user id and sign, device
 * details, server URLs, heartbeat settings and a shared thread pool. As an Android Service it only
 * keeps itself alive: ensureServiceRunning starts it when no running instance is found.
 * onStartCommand then puts it in the foreground and asks the system to restart it if killed.
 * onBind returns null, so it cannot be bound.
 */
package com.game.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.game.sdk.domain.DesDeclaration;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.Proclamation;
import com.game.sdk.domain.UserInfo;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YTAppService extends Service {
	public static boolean h_success = false;// 初始化开关
	public static boolean s_login = false;// 登陆开关
	public static String sessionKey = "JSESSIONID";
	public static String userinfo = "userInfobean";
	public static UserInfo userInfo;// 登陆接口返回的信息集
	public static String cookiestr = "";// cookie
	public static String userId; // 用户id
	public static String sign; // 摘要
	public static String appId;
	public static String channelId;
	public static DeviceMsg deviceMsg;
	public static String loginUrl = "https://api.example/sdk/login.php";
	public static String payUrl = "https://api.example/sdk/pay.php";
	public static String roleUrl = "https://api.example/sdk/role.php";
	public static String heartbeatUrl = "https://api.example/sdk/heartbeat.php";
	// 公告
	public static Proclamation proclamation;
	public static String versionCode;
	public static String heartbeatInterval;// 心跳间隔时间
	public static String coinUrl;// 用户中心的游币url
	public static String packageName = "";// 包名
	public static String sdkVersion = "1.0.9";// SDK版本号
	public static boolean debug = false;// debug开关
	/**
	 * A TreeMap keeps these default request parameters sorted by key.
	 */
	public static TreeMap<String, String> PARMAS = new TreeMap<String, String>();// 默认请求参数
	public static boolean initsuccess = false;
	public static char[] keyChars;
	static DesDeclaration ds;
	public static int loginCount;
	public static String sessionToken;
	public static int retryCount;
	public static String gameName;
	public static String gameVersion;
	public static String useragent = "";
	public static int HEARTBEAT = 60;
	/**
	 * A cached pool creates threads on demand and reuses idle ones, so concurrent posts such as
	 * heartbeats do not queue behind each other.
	 */
	public static ExecutorService executorService = Executors.newCachedThreadPool();// 异步任务的线程池
	public static String sid = "";
	private static String secretKey;// 密钥

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts the service only when this app's own service is not running.
	 */
	public static void ensureServiceRunning(Context context) {
		// The check means repeated calls send no further start command while an instance is
		// already running.
		if (!isServiceRunning(context)) {
			Intent intent = new Intent(context, YTAppService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// The extra's value is discarded. The try also absorbs the NullPointerException thrown
			// when the system restarts a sticky service with a null intent.
			intent.getStringExtra("login_success");
		} catch (Exception e) {
		}
		Notification notification = new Notification(0, "", System.currentTimeMillis());
		Intent notificationIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, "", "", pendingIntent);
		// Uses notification id 1; showForegroundNotice below builds the same notification.
		startForeground(1, notification);
		// START_STICKY asks the system to recreate the service after killing it, and that restart
		// is when the null intent handled above can arrive.
		return START_STICKY;
	}

	private void showForegroundNotice() {
		Notification notification = new Notification(0, "", System.currentTimeMillis());
		Intent notificationIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, "", "", pendingIntent);
		startForeground(1, notification);
	}

	private static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Passing Integer.MAX_VALUE requests the whole list of running services rather than a
		// capped number.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null && services.size() != 0) {
			for (int i = 0; i < services.size(); i++) {
				// Matched by this app's package and class name, so an instance in any of its processes counts.
				if (services.get(i).service.equals(new ComponentName(context, YTAppService.class))) {
					return true;
				}
			}
		}
		return false;
	}

}
