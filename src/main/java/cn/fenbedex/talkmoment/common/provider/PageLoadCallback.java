package cn.fenbedex.talkmoment.common.provider;

import cn.fenbedex.corelib.core.ResultCallback2;

import java.util.ArrayList;

/**
 * Loads the pages of a PagedDataProvider, counted from 0. The callback gets the page, or null
 * when the load failed.
 */
public interface PageLoadCallback<T> {

    void load(long index, ResultCallback2<ArrayList<T>> callback);

    /**
     * Serves the page from local data; false when it cannot, and the page is then loaded.
     */
    boolean loadLocal(long index, ResultCallback2<ArrayList<T>> callback);

    boolean hasLocalData();
}
