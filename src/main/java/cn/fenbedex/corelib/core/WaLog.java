package cn.fenbedex.corelib.core;

/** Logger under another name. */
public class WaLog {
    public static void debug(String message) {
        Logger.debug(message);
    }
}
