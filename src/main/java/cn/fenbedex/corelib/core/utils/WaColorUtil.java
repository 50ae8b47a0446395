package cn.fenbedex.corelib.core.utils;

/** ColorUtils under other names. */
public class WaColorUtil {
    public static int getLightness(int color) {
        return ColorUtils.getLightness(color);
    }

    public static int getPrimaryTextColor(int background) {
        return ColorUtils.getTitleColor(background);
    }

    public static int getSecondaryTextColor(int background) {
        return ColorUtils.getSubtitleColor(background);
    }

    public static int getDividerColor(int background) {
        return ColorUtils.getLineColor(background);
    }

    /** A card's fill over the colour. */
    public static int getCardColor(int background) {
        return ColorUtils.getTagBgColor(background);
    }
}
