package cn.fenbedex.corelib.core.utils;

import android.graphics.Color;

/**
 * Colours derived from a theme colour so that what is drawn on it stays readable: light text on
 * dark colours, dark text on light ones.
 */
public class WaColorUtil {
    private static final int DARK_TEXT = 0xFF333333;
    private static final int DARK_SUBTITLE = 0xFFA6A6A6;

    /** Perceived brightness, 0 (black) to 255 (white). */
    public static int getLightness(int color) {
        return (int) (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color));
    }

    public static boolean isDark(int color) {
        return getLightness(color) < 128;
    }

    /** Primary text on the colour (titles, names). */
    public static int getPrimaryTextColor(int background) {
        return isDark(background) ? Color.WHITE : DARK_TEXT;
    }

    /** Secondary text on the colour. */
    public static int getSecondaryTextColor(int background) {
        return isDark(background) ? 0xB3FFFFFF : DARK_SUBTITLE;
    }

    /** Lines and dividers on the colour. */
    public static int getLineColor(int background) {
        return isDark(background) ? 0x4DFFFFFF : 0x4D000000;
    }

    /** A tag's fill over the colour: 20% white on dark colours, 20% black on light ones. */
    public static int getTagBgColor(int background) {
        return isDark(background) ? 0x33FFFFFF : 0x33000000;
    }

    /** Each channel (alpha too) moved from the first colour towards the second by the ratio. */
    public static int blend(int from, int to, float ratio) {
        float keep = 1 - ratio;
        return Color.argb(Math.round(Color.alpha(from) * keep + Color.alpha(to) * ratio),
                Math.round(Color.red(from) * keep + Color.red(to) * ratio),
                Math.round(Color.green(from) * keep + Color.green(to) * ratio),
                Math.round(Color.blue(from) * keep + Color.blue(to) * ratio));
    }
}
