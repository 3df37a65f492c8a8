package com.jg.toolbox;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging through android.util.Log, each kind switched on by its BuildSettings.LOG_* flag.
 */
public final class Logg {

    public static void log(String tag, String msg) {
        if (BuildSettings.LOG_ENABLED) Log.d(tag, msg);
    }

    public static void billing(String tag, String msg) {
        if (BuildSettings.LOG_BILLING) Log.d(tag, msg);
    }

    public static void ads(String tag, String msg) {
        if (BuildSettings.LOG_ADS) Log.d(tag, msg);
    }

    public static void touch(String tag, String msg) {
        if (BuildSettings.LOG_TOUCHES) Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (BuildSettings.LOG_ENABLED) Log.e(tag, msg, throwable);
    }

    /**
     * Logs the message and, while logging is on, also shows it as a toast.
     */
    public static void toastLog(Context context, String tag, String msg) {
        if (!BuildSettings.LOG_ENABLED) return;
        Log.d(tag, msg);
        Toast.makeText(context, tag + ": " + msg, Toast.LENGTH_SHORT).show();
    }
}
