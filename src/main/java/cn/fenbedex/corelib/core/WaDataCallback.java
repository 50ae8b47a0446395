package cn.fenbedex.corelib.core;

/** Given data that was fetched, or null when there is none. */
public interface WaDataCallback {
    void onData(Object result);
}
