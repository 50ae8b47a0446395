package unnamed;

import android.content.Context;
import android.util.Log;

/*
 * Stand-in for the outside analytics service, which is not rebuilt: it records each event's name
 * (and value) in the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public void onEvent(Context context, String event, String value) {
        Log.i(TAG, event + " " + value);
    }
}
