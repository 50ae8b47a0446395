package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

/** TextMeasureUtil under another name. */
public class TextMeasurer {
    public static int getTextWidth(Paint paint, String text) {
        return TextMeasureUtil.getTextWidth(paint, text);
    }
}
