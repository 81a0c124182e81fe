// Stand-in for the AppLog analytics SDK, which no registry serves: it only logs what it is handed,
// under the log tag AppLog.
package com.ss.android.common.applog;

import android.util.Log;

public class TeaAgent {

    public static void init(TeaConfig config) {
        Log.i("AppLog", "init " + config);
    }

    public static void setUserUniqueID(String id) {
        Log.i("AppLog", "uniqueId " + id);
    }
}
