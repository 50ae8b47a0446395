/*
 * Turns a keyword into rows for one section. search() records the keyword and asks the data source
 * for defaults or matches, and show() rebuilds the rows from the answer. The keyword field is
 * shared by the answer check, the title choice, the tip and the "更多" tap, so all of them follow
 * the latest search() call. Old rows go through releaseItems before each rebuild.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

/**
 * One section of the search page (0 groups, 1 users, 2 posts): a title with "更多", then a row per
 * item. An empty keyword shows the section's defaults; a keyword its matches, or the source's tip
 * when there are none. A section with nothing to show hides.
 */
public class SearchResultView<T> extends LinearLayout {

    /**
     * Both arrays are indexed by section, so section must be 0, 1 or 2. TITLES is used when the
     * keyword is empty, RESULT_TITLES otherwise.
     */
    private static final String[] TITLES = {"热门圈子", "推荐用户", "热门帖子"};
    private static final String[] RESULT_TITLES = {"圈子", "用户", "帖子"};

    private final int section;
    private final SearchDataSource<T> dataSource;
    private final TextView titleView;
    private final TextView moreView;
    private final LinearLayout rows;
    /**
     * Starts empty, so a "更多" tap before any search passes "".
     */
    private String keyword = "";

    public SearchResultView(Context context, int section, SearchDataSource<T> dataSource) {
        super(context);
        this.section = section;
        this.dataSource = dataSource;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);

        FrameLayout header = new FrameLayout(context);
        int margin = LayoutUtils.dp(16);
        header.setPadding(margin, LayoutUtils.dp(12), margin, LayoutUtils.dp(4));
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xFF333333);
        titleView.getPaint().setFakeBoldText(true);
        header.addView(titleView);
        moreView = new TextView(context);
        moreView.setText("更多");
        moreView.setTextSize(13);
        moreView.setTextColor(0xFF999999);
        moreView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                SearchResultView.this.dataSource.onMoreClick(keyword);
            }
        });
        header.addView(moreView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        addView(header);

        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
    }

    /** The defaults for a text that is blank, the matches otherwise; a later call wins. */
    public void search(String text) {
        // Text that AppState.isSearchable rejects is treated as empty and loads the defaults.
        final String current = AppState.isSearchable(text) ? text : "";
        keyword = current;
        ResultCallback2<ArrayList<T>> callback = new ResultCallback2<ArrayList<T>>() {
            @Override
            public void onResult(ArrayList<T> items) {
                // Drops an answer whose keyword has since changed: after search("ab") then
                // search("abc"), only the "abc" answer is shown. Two calls with the same keyword
                // both pass, so whichever answer arrives last is shown.
                if (current.equals(keyword)) {
                    show(items);
                }
                // Runs for every answer, dropped ones included, so the source hears each request
                // finish.
                dataSource.onDataLoaded();
            }
        };
        if (current.isEmpty()) {
            dataSource.loadHistory(callback);
        } else {
            dataSource.search(current, callback);
        }
    }

    private void show(ArrayList<T> items) {
        releaseItems();
        titleView.setText(keyword.isEmpty() ? TITLES[section] : RESULT_TITLES[section]);
        // A null answer never counts as found and never asks for a tip, so it hides the section.
        // An empty answer with no keyword hides it too.
        boolean found = items != null && !items.isEmpty();
        moreView.setVisibility(found ? VISIBLE : GONE);
        if (found) {
            for (T item : items) {
                rows.addView(dataSource.getItemView(item));
            }
        } else if (items != null && !keyword.isEmpty()) {
            View tip = dataSource.getTipView(keyword);
            if (tip != null) {
                rows.addView(tip);
                found = true;
            }
        }
        setVisibility(found ? VISIBLE : GONE);
    }

    /** Lets the rows go, with what they hold. */
    public void releaseItems() {
        // Only rows that are WaBaseRecycleItem get release(). Every row is then removed below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof WaBaseRecycleItem) {
                ((WaBaseRecycleItem) rows.getChildAt(i)).release();
            }
        }
        rows.removeAllViews();
    }
}
