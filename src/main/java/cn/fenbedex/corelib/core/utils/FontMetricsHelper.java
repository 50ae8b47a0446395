package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

public class FontMetricsHelper {
    public static int getTextHeight(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.bottom - metrics.top;
    }

    /** The baseline that centres the paint's text vertically in a box of the given height. */
    public static int getBaseline(int height, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return (height - metrics.bottom - metrics.top) / 2;
    }
}
