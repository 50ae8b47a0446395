package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** What the owner of a page hears from the page stack (AppManager.pushPage). */
public class DialogCallbacks {
    public interface PageListener {
        /** The page has come in and is showing. */
        void onShown();

        /** The page has left the stack (Back, goBack). */
        void onDismissed();

        /**
         * Asked for each touch that reaches the top page; true keeps it from the page. filtered
         * tells whether the page stack would hold it back itself (a page is still coming in).
         */
        boolean interceptTouch(boolean filtered, MotionEvent event, View ownerView);
    }

    public static class PageListenerAdapter implements PageListener {
        @Override
        public void onShown() {
        }

        @Override
        public void onDismissed() {
        }

        @Override
        public boolean interceptTouch(boolean filtered, MotionEvent event, View ownerView) {
            return filtered;
        }
    }
}
