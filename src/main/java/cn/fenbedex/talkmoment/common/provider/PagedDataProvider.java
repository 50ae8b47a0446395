package cn.fenbedex.talkmoment.common.provider;

import android.os.Handler;
import android.os.Looper;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;

import java.util.ArrayList;

/**
 * Loads a list page by page through its PageLoadCallback and reports each page to its listener on
 * the main thread. One load runs at a time; a request made meanwhile, or after an empty page, is
 * dropped. A failed page is asked for again by the next request.
 */
public class PagedDataProvider<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PageLoadCallback<T> loader;

    private ListDataSource.ProviderListener<T> listener;

    private long pageIndex;

    private boolean loading;

    private boolean noMore;

    public void setLoader(PageLoadCallback<T> loader) {
        this.loader = loader;
    }

    public void setListener(ListDataSource.ProviderListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Starts again from the first page.
     */
    public void load() {
        if (loading) {
            return;
        }
        pageIndex = 0;
        noMore = false;
        loadMore();
    }

    public void loadMore() {
        if (loading || noMore) {
            return;
        }
        loading = true;

        ResultCallback2<ArrayList<T>> callback = new ResultCallback2<ArrayList<T>>() {
            @Override
            public void onResult(final ArrayList<T> items) {
                handler.post(new UiTask() {
                    @Override
                    public void execute() {
                        onPageLoaded(items);
                    }
                });
            }
        };
        if (!(loader.hasLocalData() && loader.loadLocal(pageIndex, callback))) {
            loader.load(pageIndex, callback);
        }
    }

    private void onPageLoaded(ArrayList<T> items) {
        loading = false;
        if (items == null) {
            listener.onDataLoaded(null);
            listener.onLoadStateChanged(false, true);
            return;
        }

        pageIndex++;
        noMore = items.isEmpty();
        listener.onDataLoaded(items);
        listener.onLoadStateChanged(noMore, false);
    }
}
