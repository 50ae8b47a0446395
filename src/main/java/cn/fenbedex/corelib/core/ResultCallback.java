package cn.fenbedex.corelib.core;

public interface ResultCallback<T> {
    void onResult(T result);
}
