/*
 * Thin forwarders to LayoutUtils. The three dp-to-px names all reach the same conversion, and the
 * two bar heights ignore their Context. The three measure names reach one LayoutUtils method, as
 * do the three layout names, so the names within each group behave the same.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/** LayoutUtils' dp sizes and bar heights, asked with a Context, and its measuring and placing. */
public class DimensionHelper {
    public static int dpToPx(Context context, int dp) {
        return LayoutUtils.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, int dp) {
        return LayoutUtils.dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return LayoutUtils.dpToPx(context, dp);
    }

    /**
     * The context is not passed on; the height comes from LayoutUtils alone, as it does for the
     * title bar below.
     */
    public static int getStatusBarHeight(Context context) {
        return LayoutUtils.getStatusBarHeight();
    }

    public static int getTitleBarHeight(Context context) {
        return LayoutUtils.getTitleBarHeight();
    }

    public static void measure(View view, int width, int height) {
        LayoutUtils.measure(view, width, height);
    }

    /**
     * Same call with the same arguments as measure; no separate mode is chosen here.
     */
    public static void measureExactly(View view, int width, int height) {
        LayoutUtils.measure(view, width, height);
    }

    public static void measureView(View view, int width, int height) {
        LayoutUtils.measure(view, width, height);
    }

    public static void layout(View view, int left, int top) {
        LayoutUtils.layout(view, left, top);
    }

    public static void layoutAt(View view, int left, int top) {
        LayoutUtils.layout(view, left, top);
    }

    public static void layoutView(View view, int left, int top) {
        LayoutUtils.layout(view, left, top);
    }
}
