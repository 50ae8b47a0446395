package unnamed;

import cn.fenbedex.corelib.core.utils.WaColorUtil;

/** Colour mixing, as WaColorUtil does it. */
public class ColorBlender {
    public static int blend(int from, int to, float ratio) {
        return WaColorUtil.blend(from, to, ratio);
    }

    /** The colour with its alpha set to the fraction (0 transparent, 1 opaque). */
    public static int applyAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }
}
