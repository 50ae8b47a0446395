package cn.fenbedex.corelib.core;

/** Told that an action happened (a tap on a title bar's action, an update). */
public interface ActionCallback {
    void onAction();
}
