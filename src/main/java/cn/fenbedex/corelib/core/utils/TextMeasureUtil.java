package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

public class TextMeasureUtil {
    /** The text's width in whole pixels with the paint. */
    public static int getTextWidth(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }
}
