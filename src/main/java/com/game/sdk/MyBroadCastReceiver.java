/*
 * On each broadcast it receives, sends a heartbeat POST to YTAppService.heartbeatUrl, but only
 * while this app's main process is in the foreground. The foreground check walks the running
 * process list for a process named after the package. The request is built from static session and
 * device data held in YTAppService and runs as an HttpPostTask on YTAppService's shared executor.
 * A non-empty response is handed to HttpJsonUtil.parseHttpJson. When the device has no network, a
 * short toast is shown instead of sending.
 */
package com.game.sdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.game.sdk.cmsnet.HttpPostTask;
import com.game.sdk.util.DataSafeUtil;
import com.game.sdk.util.Logger;
import com.game.sdk.util.NetworkImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.msg("定时服务计时");
		// Stays false, and no request is sent, when the package name is empty, the ActivityManager
		// or process list is null, or no matching process is in the foreground.
		boolean isRunningforeground = false;
		String packageName = context.getPackageName();// 该方法获取当前应用的包名

		if (!TextUtils.isEmpty(packageName)) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				if (appProcesses != null) {
					for (ActivityManager.RunningAppProcessInfo runningAppProcesses : appProcesses) {
						if (runningAppProcesses != null) {
							String foregroundProcess = runningAppProcesses.processName;
							Logger.msg("自己的程序包名：" + packageName);
							// Matches only a process whose name equals the package name, which is
							// the default name of an app's main process; a process named with a
							// suffix, such as package:remote, does not count.
							if (foregroundProcess.equals(packageName)) {
								// Importance must equal IMPORTANCE_FOREGROUND exactly; a visible
								// or service importance leaves the flag false.
								if (runningAppProcesses.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
									Logger.msg("前台运行的程序包名：" + foregroundProcess);
									isRunningforeground = true;
									break;
								}
							}
						}
					}
				}
			}
		}
                if (isRunningforeground) {
                    HttpResultCallBack httpTask = new HttpResultCallBack() {
                        @Override
                        public void requestResultCallBack(String jsonString) {
                            if (!TextUtils.isEmpty(jsonString)) {
                                // YTAppService.HEARTBEAT is passed to the parser as its first
                                // argument, along with the raw response text.
                                HttpJsonUtil.parseHttpJson(YTAppService.HEARTBEAT, jsonString);
                            }
                        }
                    };
                    if (NetworkImpl.isNetWorkConneted(context)) {
                        String imei = "";
                        String deviceinfo = "";
                        String useragent = "";
                        // Device fields fall back to empty strings until YTAppService.deviceMsg
                        // has been set.
                        if (YTAppService.deviceMsg != null) {
                            imei = YTAppService.deviceMsg.imeil;
                            deviceinfo = YTAppService.deviceMsg.deviceinfo;
                            useragent = YTAppService.deviceMsg.userua;
                        }
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        // Keys are short codes, and values are added as they stand, so a null
                        // userId or sign goes into the list as a null value.
                        list.add(new BasicNameValuePair("a", YTAppService.userId));// 用户ID
                        list.add(new BasicNameValuePair("c", imei));// UUID/imei
                        list.add(new BasicNameValuePair("e", YTAppService.sign));// sign
                        list.add(new BasicNameValuePair("d", "1"));
                        list.add(new BasicNameValuePair("f", deviceinfo));// 设备型号
                        list.add(new BasicNameValuePair("g", useragent));// 用户的useragent
                        // Non-string values become text by concatenation with "", so a null
                        // heartbeatInterval is sent as the text "null".
                        list.add(new BasicNameValuePair("w", DataSafeUtil.code + ""));
                        list.add(new BasicNameValuePair("x", YTAppService.heartbeatInterval + "")); // 心跳间隔
                        list.add(new BasicNameValuePair("y", ""));
                        list.add(new BasicNameValuePair("ab", YTAppService.packageName));// 包名
                        list.add(new BasicNameValuePair("ad", YTAppService.sdkVersion));// SDK版本号
                        list.add(new BasicNameValuePair("az", ""));
                        HttpPostTask task = new HttpPostTask(context, httpTask);
                        // Runs the task on YTAppService's shared thread pool, with the context,
                        // URL and parameter list as its arguments.
                        task.executeOnExecutor(YTAppService.executorService, context, YTAppService.heartbeatUrl, list);
                    } else {
                        // A toast needs no activity, so the broadcast's context is enough to show
                        // it.
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                }
	}

	/**
	 * 发送心跳请求
	 */
	private void sendHeartbeat(Context context) {
		// Builds and posts the same heartbeat request as onReceive but without the foreground
		// check, so the caller decides when it should run.
		HttpResultCallBack httpTask = new HttpResultCallBack() {
			@Override
			public void requestResultCallBack(String jsonString) {
				if (!TextUtils.isEmpty(jsonString)) {
					HttpJsonUtil.parseHttpJson(YTAppService.HEARTBEAT, jsonString);
				}
			}
		};
		if (NetworkImpl.isNetWorkConneted(context)) {
			String imei = "";
			String deviceinfo = "";
			String useragent = "";
			if (YTAppService.deviceMsg != null) {
				imei = YTAppService.deviceMsg.imeil;
				deviceinfo = YTAppService.deviceMsg.deviceinfo;
				useragent = YTAppService.deviceMsg.userua;
			}
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("a", YTAppService.userId));
			list.add(new BasicNameValuePair("c", imei));
			list.add(new BasicNameValuePair("e", YTAppService.sign));
			list.add(new BasicNameValuePair("d", "1"));
			list.add(new BasicNameValuePair("f", deviceinfo));
			list.add(new BasicNameValuePair("g", useragent));
			list.add(new BasicNameValuePair("w", DataSafeUtil.code + ""));
			list.add(new BasicNameValuePair("x", YTAppService.heartbeatInterval + ""));
			list.add(new BasicNameValuePair("y", ""));
			list.add(new BasicNameValuePair("ab", YTAppService.packageName));
			list.add(new BasicNameValuePair("ad", YTAppService.sdkVersion));
			list.add(new BasicNameValuePair("az", ""));
			HttpPostTask task = new HttpPostTask(context, httpTask);
			task.executeOnExecutor(YTAppService.executorService, context, YTAppService.heartbeatUrl, list);
		} else {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 看是否在前台运行
	 */
	private static boolean isTopActivityOwnPackage(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task and returns true when that task's top activity
		// belongs to this package. Every call that finds a task also shows a toast with both
		// package names.
		List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
		if (!taskInfos.isEmpty()) {
			ComponentName topActivity = taskInfos.get(0).topActivity;
			Logger.msg("前台运行的页面对应的包名：" + topActivity.getPackageName() + "&&当前运行的应用包名："
					+ context.getPackageName());
			Toast.makeText(context, "前台运行的页面对应的包名：" + topActivity.getPackageName() + "&&当前运行的应用包名："
					+ context.getPackageName(), Toast.LENGTH_SHORT).show();
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}

		}

		return false;

	}

	/**
	 * 判断进程是否运行
	 */
	private static boolean isProcessRunning(Context context, String appPackageName) {
		// Returns true only when a process whose name equals appPackageName runs at foreground
		// importance. An empty name or a missing ActivityManager gives false without scanning.
		if (TextUtils.isEmpty(appPackageName))
			return false;

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (manager == null) {
			return false;
		} else {
			List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
			if (appProcesses != null) {
				for (ActivityManager.RunningAppProcessInfo runningAppProcesses : appProcesses) {
					if (runningAppProcesses != null) {
						String foregroundProcess = runningAppProcesses.processName;
						Logger.msg("自己的程序包名：" + appPackageName);
						if (foregroundProcess.equals(appPackageName)) {
							if (runningAppProcesses.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								Logger.msg("前台运行的程序包名：" + foregroundProcess);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

}
