package cn.fenbedex.corelib.core;

public interface ResultCallback2<T> {
    void onResult(T result);
}
