package cn.fenbedex.corelib.core;

/** Told when something finishes: with null on success, else with the error. */
public interface ErrorCallback {
    void onComplete(Exception error);
}
