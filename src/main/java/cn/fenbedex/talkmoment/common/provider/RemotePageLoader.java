package cn.fenbedex.talkmoment.common.provider;

import cn.fenbedex.corelib.core.ResultCallback2;

import java.util.ArrayList;

/**
 * A PageLoadCallback with no local data: every page is loaded.
 */
public abstract class RemotePageLoader<T> implements PageLoadCallback<T> {

    @Override
    public boolean loadLocal(long index, ResultCallback2<ArrayList<T>> callback) {
        return false;
    }

    @Override
    public boolean hasLocalData() {
        return false;
    }
}
