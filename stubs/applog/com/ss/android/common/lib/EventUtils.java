// Stand-in for the AppLog analytics SDK's events: it only logs what it is handed, under the log tag
// AppLog.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    public static void setRegister(String method, boolean success) {
        Log.i("AppLog", "register " + method + " " + success);
    }

    public static void setLogin(String method, boolean success) {
        Log.i("AppLog", "login " + method + " " + success);
    }

    public static void setUpdateLevel(int level) {
        Log.i("AppLog", "level " + level);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel, String currency,
                                   boolean success, int amount) {
        Log.i("AppLog", "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency
                + " " + success + " " + amount);
    }
}
