package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** Watches a page's touches, keeping where the last finger went down; it consumes none. */
public class TouchHelper implements View.OnTouchListener {
    private float downX;
    private float downY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        return false;
    }
}
