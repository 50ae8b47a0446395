package cn.fenbedex.talkmoment.common.provider;

import java.util.ArrayList;

/**
 * What a paged provider tells the view it feeds.
 */
public class ListDataSource {

    public interface ProviderListener<T> {
        /**
         * A page arrived; null when the load failed, empty when nothing more exists.
         */
        void onDataLoaded(ArrayList<T> items);

        /**
         * Follows every page: noMore once a page came back empty, error when the load failed.
         */
        void onLoadStateChanged(boolean noMore, boolean error);

        /**
         * The provider dropped what it had loaded.
         */
        void onReset();
    }
}
