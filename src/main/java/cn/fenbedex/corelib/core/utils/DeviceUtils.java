package cn.fenbedex.corelib.core.utils;

public class DeviceUtils {
    /** Whether the app may use larger images: true when its heap allows 256 MB or more. */
    public static boolean isHighQuality() {
        return Runtime.getRuntime().maxMemory() >= 256L * 1024 * 1024;
    }
}
