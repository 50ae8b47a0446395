package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming less than 500 ms after the last one it took, so a
 * double tap acts once. The body is onSafeClick.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;

    private final boolean debounce;
    private long lastClickTime;
    private boolean clicked;

    public SafeClickListener() {
        this(true);
    }

    /** With debounce false every click is taken. */
    public SafeClickListener(boolean debounce) {
        this.debounce = debounce;
    }

    public abstract void onSafeClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (debounce && clicked && now - lastClickTime < INTERVAL) {
            return;
        }
        clicked = true;
        lastClickTime = now;
        onSafeClick(view);
    }
}
