package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;

import unnamed.LayoutUtils;

/**
 * A round badge counting a five-minute period down as m:ss. It counts only between resume and
 * pause; each second it tells the update listener the milliseconds left. At zero it stops and
 * tells the end listener the period it finished (start and end, in wall-clock milliseconds);
 * restart counts a new period.
 */
public class CountdownView extends TextView {

    public static final long PERIOD = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final PairCallback<Long, Long> onEnd;

    private ResultCallback2<Long> onUpdate;

    private long remaining = PERIOD;

    /**
     * When the last tick (or resume) counted, in uptime milliseconds.
     */
    private long lastTick;

    private boolean running;

    private boolean finished;

    private final UiTask tick = new UiTask() {
        @Override
        public void execute() {
            count();
            if (remaining <= 0) {
                running = false;
                finished = true;
                long end = System.currentTimeMillis();
                onEnd.onResult(end - PERIOD, end);
                return;
            }
            handler.postDelayed(this, Math.min(1000, remaining));
        }
    };

    public CountdownView(Context context, PairCallback<Long, Long> onEnd) {
        super(context);
        this.onEnd = onEnd;
        setTextSize(7);
        setTextColor(0xff107bfc);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setStroke(LayoutUtils.dp(1.5f), 0xff107bfc);
        setBackground(background);
        show();
    }

    public void setOnUpdate(ResultCallback2<Long> onUpdate) {
        this.onUpdate = onUpdate;
    }

    private void count() {
        long now = SystemClock.uptimeMillis();
        remaining = Math.max(0, remaining - (now - lastTick));
        lastTick = now;
        show();
        if (onUpdate != null) {
            onUpdate.onResult(remaining);
        }
    }

    /**
     * Whole seconds left, rounded up, so a fresh period shows 5:00 and its last second 0:01.
     */
    private void show() {
        long seconds = (remaining + 999) / 1000;
        setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    public void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(tick);
        count();
        running = false;
    }

    /**
     * Counts on from where pause left off; a finished period stays finished until restart.
     */
    public void resume() {
        if (running || finished) {
            return;
        }
        running = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, Math.min(1000, remaining));
    }

    /**
     * A new full period; it counts at once while the view is on screen, else from the next resume.
     */
    public void restart() {
        handler.removeCallbacks(tick);
        running = false;
        finished = false;
        remaining = PERIOD;
        show();
        if (isAttachedToWindow()) {
            resume();
        }
    }
}
