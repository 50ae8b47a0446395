package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/** The page stack over the main view: each pushed page fills the layer and covers what is below. */
public class PageLayer extends FrameLayout {
    private final ArrayList<View> pages = new ArrayList<>();
    private final ArrayList<DialogCallbacks.PageListener> listeners = new ArrayList<>();
    private boolean animating;

    public PageLayer(Context context) {
        super(context);
    }

    public void push(View page, final DialogCallbacks.PageListener listener, PageAnimation.Config animation) {
        pages.add(page);
        listeners.add(listener);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        animating = true;
        PageAnimation.slideIn(page, getWidth(), animation, new Runnable() {
            @Override
            public void run() {
                animating = false;
                if (listener != null) {
                    listener.onShown();
                }
            }
        });
    }

    /** Removes the top page; false when there is none. */
    public boolean pop() {
        if (pages.isEmpty()) {
            return false;
        }
        View page = pages.remove(pages.size() - 1);
        DialogCallbacks.PageListener listener = listeners.remove(listeners.size() - 1);
        // A page sent back while still coming in never reports onShown.
        page.animate().cancel();
        animating = false;
        removeView(page);
        if (listener != null) {
            listener.onDismissed();
        }
        return true;
    }

    public View getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pages.isEmpty()) {
            return false;
        }
        DialogCallbacks.PageListener listener = listeners.get(listeners.size() - 1);
        return listener == null ? animating : listener.interceptTouch(animating, event, getTopPage());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that the top page leaves stays here, so it does not reach the main view below.
        return !pages.isEmpty();
    }
}
