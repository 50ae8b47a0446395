/*
 * Builds the header once in the constructor and afterwards rebuilds only the entries container, so
 * the title and the clear action stay while the keyword rows change. Each tap, on a row or on
 * "清空", goes through the one callback given at construction, and the argument tells the two apart.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback2;

import java.util.ArrayList;

import unnamed.LayoutUtils;

/**
 * The past keywords under a "搜索历史" title. A tap on one hands it to the callback; "清空" hands
 * null, asking for the history to be cleared.
 */
public class SearchHistoryView extends LinearLayout {

    /**
     * Shared by the clear action and every row: a null result means clear, anything else is the
     * tapped keyword.
     */
    private final ResultCallback2<String> callback;
    private final LinearLayout entries;

    public SearchHistoryView(Context context, final ResultCallback2<String> callback) {
        super(context);
        this.callback = callback;
        setOrientation(VERTICAL);

        FrameLayout header = new FrameLayout(context);
        int margin = LayoutUtils.dp(16);
        header.setPadding(margin, LayoutUtils.dp(12), margin, LayoutUtils.dp(8));
        TextView title = new TextView(context);
        title.setText("搜索历史");
        title.setTextSize(14);
        title.setTextColor(0xFF333333);
        header.addView(title);
        TextView clear = new TextView(context);
        clear.setText("清空");
        clear.setTextSize(13);
        clear.setTextColor(0xFF999999);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(null);
            }
        });
        header.addView(clear, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
        addView(header);

        entries = new LinearLayout(context);
        entries.setOrientation(VERTICAL);
        addView(entries);
    }

    public void setData(ArrayList<String> history) {
        // Drops the old rows first, so each call shows exactly the given list instead of adding to
        // it. An empty list leaves only the header.
        entries.removeAllViews();
        // history must not be null, since the for-each reads it directly. Because keyword is
        // final, each row's listener keeps its own value.
        for (final String keyword : history) {
            TextView entry = new TextView(getContext());
            entry.setText(keyword);
            entry.setTextSize(14);
            entry.setTextColor(0xFF666666);
            entry.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(10), LayoutUtils.dp(16), LayoutUtils.dp(10));
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onResult(keyword);
                }
            });
            entries.addView(entry);
        }
    }
}
