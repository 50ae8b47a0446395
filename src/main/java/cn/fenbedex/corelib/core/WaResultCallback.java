package cn.fenbedex.corelib.core;

/** ResultCallback under another name. */
public interface WaResultCallback<T> extends ResultCallback<T> {
}
