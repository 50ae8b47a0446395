package cn.fenbedex.talkmoment.common.provider;

import cn.fenbedex.corelib.core.ResultCallback2;

import java.util.ArrayList;

/**
 * A PagedDataProvider whose pages are asked for by key rather than by index: the first page with
 * "", each later one with the key of the last item received.
 */
public class SimpleDataProvider<T> extends PagedDataProvider<T> {

    private String lastKey = "";

    public void setLoader(final KeyedLoader<T> loader) {
        setLoader(new RemotePageLoader<T>() {
            @Override
            public void load(long index, final ResultCallback2<ArrayList<T>> callback) {
                loader.load(index == 0 ? "" : lastKey, new ResultCallback2<ArrayList<T>>() {
                    @Override
                    public void onResult(ArrayList<T> items) {
                        if (items != null && !items.isEmpty()) {
                            lastKey = loader.getKey(items.get(items.size() - 1));
                        }
                        callback.onResult(items);
                    }
                });
            }
        });
    }
}
