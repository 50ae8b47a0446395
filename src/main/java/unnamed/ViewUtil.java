package unnamed;

import android.view.View;

/** LayoutUtils under another name. */
public class ViewUtil {
    public static int dipToPx(int dp) {
        return LayoutUtils.dp(dp);
    }

    public static int scaledDipToPx(int dp) {
        return LayoutUtils.scale(dp);
    }

    public static void measureExactly(View view, int width, int height) {
        LayoutUtils.measure(view, width, height);
    }

    public static void layoutAt(View view, int left, int top) {
        LayoutUtils.layout(view, left, top);
    }
}
