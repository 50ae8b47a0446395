package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.utils.InputUtils;
import cn.fenbedex.talkmoment.AppManager;

/**
 * The app's checks before acting on a tap or a result (a click too soon after the last one, a
 * page still coming in, a screen that is gone, no signed-in user) and small helpers around them.
 */
public class AppState {
    /** Clicks closer together than this count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    /** Told of one item; calls onItemFinish when done with it, so the next one starts. */
    public interface ItemCallback {
        void onItem(Object item, ErrorCallback onItemFinish, int position);
    }

    /** True when the previous click was less than FAST_CLICK_INTERVAL ago; else records this one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (elapsed < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** A page is still coming in. */
    public static boolean isBusy() {
        return AppManager.getInstance().isBusy();
    }

    public static boolean isTransitioning(Context context) {
        return isBusy();
    }

    /** The screen behind the context is finishing or gone (or there is no context). */
    public static boolean isContextInvalid(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /** True, and the sign-in shown, when nobody is signed in. */
    public static boolean needsLogin(Context context) {
        if (SessionManager.getInstance().isLoggedIn()) {
            return false;
        }
        SessionManager.getInstance().showLogin();
        return true;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Text that is more than blanks. */
    public static boolean isSearchable(String text) {
        return !InputUtils.isEmpty(text);
    }

    /** Not a web address that an image can be loaded from. */
    public static boolean isInvalidUrl(String url) {
        return isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"));
    }

    /** The text, or null when it is not a JSON object. */
    public static JSONObject parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The message a server result carries for the user, or "" when it has none. */
    public static String getMessage(JSONObject result) {
        return result == null ? "" : result.optString("message");
    }

    public static void showKeyboard(View view) {
        KeyboardUtils.showSoftInput(view);
    }

    /**
     * Hands the items to the callback one at a time, each after the previous one finished; then
     * tells onFinish (with the first error, if an item failed, after which no more are handed).
     */
    public static void forEachAsync(ItemCallback callback, ErrorCallback onFinish, List<?> items) {
        next(callback, onFinish, items, 0);
    }

    private static void next(final ItemCallback callback, final ErrorCallback onFinish, final List<?> items, final int position) {
        if (position >= items.size()) {
            if (onFinish != null) {
                onFinish.onComplete(null);
            }
            return;
        }
        callback.onItem(items.get(position), new ErrorCallback() {
            @Override
            public void onComplete(Exception error) {
                if (error != null) {
                    if (onFinish != null) {
                        onFinish.onComplete(error);
                    }
                    return;
                }
                next(callback, onFinish, items, position + 1);
            }
        }, position);
    }
}
