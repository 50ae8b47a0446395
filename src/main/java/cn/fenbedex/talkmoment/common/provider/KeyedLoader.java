package cn.fenbedex.talkmoment.common.provider;

import cn.fenbedex.corelib.core.ResultCallback2;

import java.util.ArrayList;

/**
 * Loads the pages of a SimpleDataProvider by key: the first page with "", each later one with the
 * key of the last item loaded so far.
 */
public interface KeyedLoader<T> {

    void load(String key, ResultCallback2<ArrayList<T>> callback);

    String getKey(T object);
}
