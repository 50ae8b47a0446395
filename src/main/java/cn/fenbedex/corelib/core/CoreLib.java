package cn.fenbedex.corelib.core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds what the library's helpers read from the host: its package name and its context.
 */
public class CoreLib {
    public static String packageName;
    public static Context appContext;

    public static void attach(String packageName, Activity activity) {
        CoreLib.packageName = packageName;
        CoreLib.appContext = activity.getApplicationContext();
    }
}
