package cn.fenbedex.corelib.core;

/** Told of a click that the receiver handled. */
public interface WaClickCallback {
    void onClick();
}
