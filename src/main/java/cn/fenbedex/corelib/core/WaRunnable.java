package cn.fenbedex.corelib.core;

/** UiTask under another name. */
public abstract class WaRunnable extends UiTask {
}
