package cn.fenbedex.talkmoment.common.provider;

import java.util.ArrayList;

/**
 * A view fed page by page: the first page, updates of what is shown, and further pages, each with
 * its failure.
 */
public interface PagedDataView<T> {

    void onFirstPage(boolean hasMore, boolean isPageActive);

    void onUpdate(ArrayList<T> list, boolean isFromServer);

    void onUpdateErr();

    void onNextPage(ArrayList<T> list, boolean hasMore);

    void onNextErr();
}
