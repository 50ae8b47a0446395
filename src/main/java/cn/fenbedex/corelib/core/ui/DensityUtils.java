package cn.fenbedex.corelib.core.ui;

import android.content.Context;

import unnamed.LayoutUtils;

/** dp to pixels, as LayoutUtils does it. */
public class DensityUtils {
    public static int dpToPx(Context context, int dp) {
        return LayoutUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return LayoutUtils.dpToPx(context, dp);
    }
}
