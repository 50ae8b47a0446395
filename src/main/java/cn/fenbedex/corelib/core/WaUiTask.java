package cn.fenbedex.corelib.core;

/** UiTask under another name. */
public abstract class WaUiTask extends UiTask {
}
