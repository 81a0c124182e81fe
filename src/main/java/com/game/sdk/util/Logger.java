/*
 * Debug-logs under tag YTSDK; String.valueOf turns a null msg into "null", which Log.d would not
 * accept.
 */
package com.game.sdk.util;

import android.util.Log;

public class Logger {

    public static void msg(String msg) {
        Log.d("YTSDK", String.valueOf(msg));
    }
}
