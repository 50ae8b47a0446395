package unnamed;

import android.view.View;

/** How a pushed page comes in: it slides in from the right edge. */
public class PageAnimation {
    public static class Config {
        public long duration = 300;
    }

    static void slideIn(View page, int distance, Config config, Runnable end) {
        page.setTranslationX(distance);
        page.animate().translationX(0).setDuration(config.duration).withEndAction(end);
    }
}
