package unnamed;

/** Colours given another alpha. */
public class ColorBlender {
    /** The colour with its alpha set to the fraction (0 transparent, 1 opaque). */
    public static int applyAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }
}
