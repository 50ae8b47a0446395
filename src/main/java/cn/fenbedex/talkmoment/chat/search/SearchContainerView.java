/*
 * Stacks a history list and a caller-supplied content view in one frame and shows one or the other
 * depending on the query text. Empty text shows the history list, refilled from the callback,
 * while non-empty text shows the content view and asks the callback for results. The history view
 * reports a picked entry, or null, back through the same callback. setContentView must run before
 * switchContent, because switchContent changes the content view's visibility in both branches.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;

import java.util.ArrayList;

import unnamed.AppState;

public class SearchContainerView extends FrameLayout {

    private View contentView;
    private SearchHistoryView historyView;
    private SearchContainerCallback callback;


    /**
     * Hooks the host implements; every call into them is guarded, so with no callback set the
     * events are simply dropped.
     */
    interface SearchContainerCallback {
        ArrayList<String> getHistory();

        void showResults(String value);

        void onEmpty();

        void onSubmit(String value);

        void onHistorySelected(String value);
    }

    public SearchContainerView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xFFF1F3F5);

        historyView = new SearchHistoryView(context, new ResultCallback2<String>() {
            @Override
            public void onResult(String s) {
                if (callback != null) {
                    // A null result from the history view is routed to onEmpty rather than
                    // onHistorySelected.
                    if (s == null) {
                        callback.onEmpty();
                    } else {
                        callback.onHistorySelected(s);
                    }
                }
            }
        });

        addView(historyView);
    }

    public void setContentView(View view) {
        contentView = view;
        addView(contentView);
    }

    public void setLayoutInterface(SearchContainerCallback l) {
        callback = l;
    }

    public void switchContent(String value) {
        if (AppState.isEmpty(value)) {
            historyView.setVisibility(VISIBLE);
            contentView.setVisibility(GONE);

            if (callback != null) {
                historyView.setData(callback.getHistory());
            }
        } else {
            historyView.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);

            if (callback != null) {
                callback.showResults(value);
            }
        }
    }

    public void submitSearch(String value) {
        if (AppState.isEmpty(value)) {
            return;
        }

        if (callback != null) {
            callback.onSubmit(value);

            // The history list is refreshed 200 ms after onSubmit rather than at once; the task
            // reads the callback field again when it runs, so a callback replaced in between is
            // the one queried.
            AppManager.getInstance().postDelayed(new UiTask() {
                @Override
                public void execute() {
                    historyView.setData(callback.getHistory());
                }
            }, 200);
        }
    }
}
