package cn.fenbedex.corelib.core;

import android.util.Log;

/** Debug messages to the system log. */
public class Logger {
    private static final String TAG = "talkmoment";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
