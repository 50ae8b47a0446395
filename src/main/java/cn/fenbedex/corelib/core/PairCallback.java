package cn.fenbedex.corelib.core;

/** A result made of two values. */
public interface PairCallback<A, B> {
    void onResult(A first, B second);
}
