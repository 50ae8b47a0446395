package unnamed;

import android.util.Log;

/** Debug messages to the system log under a tag of the caller's. */
public class LogUtil {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
