package cn.fenbedex.talkmoment.chat.search;

import android.view.View;

import cn.fenbedex.corelib.core.ResultCallback2;

import java.util.ArrayList;

/**
 * What one section of the search page shows: its default items for an empty keyword, its
 * matches for a keyword, a row per item, and what its empty result and "更多" do.
 */
public interface SearchDataSource<T> {

    void loadHistory(ResultCallback2<ArrayList<T>> callback);

    void search(String text, ResultCallback2<ArrayList<T>> callback);

    View getItemView(T model);

    /** Shown when the keyword matched nothing; null hides the section instead. */
    View getTipView(String text);

    void onMoreClick(String keyWord);

    /** Told after every answer, the failed ones too. */
    void onDataLoaded();
}
