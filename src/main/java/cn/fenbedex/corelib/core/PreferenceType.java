package cn.fenbedex.corelib.core;

/** PrefType under another name. */
public final class PreferenceType {
    public static final PrefType STRING = PrefType.STRING;

    private PreferenceType() {
    }
}
