/*
 * Debounces the input and fans each search out to two sources. search() cancels any pending
 * searchTask and bumps searchCount. The task then reads the input and runs runSearch, which stamps
 * both requests with the current count. Each answer rebuilds its own container only if no search()
 * call came after its stamp. setInputView and setmListener must be called before search() or a
 * touch, because the task and the touch handling use them without checks.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.topic.HotTopicManager;
import cn.fenbedex.talkmoment.topic.WaHotTopicModel;

import unnamed.LayoutUtils;

/**
 * The suggestions under a search input: the users and the topics whose names hold the input's
 * text. The search runs 500 ms after the last call of search(), so typing runs one search per
 * pause; the listener hears of each one (onSearch). The page given with setPage (0 users, 1
 * topics) is listed first. Dragging the list turns from typing to the results (onDismiss).
 */
public class SearchSuggestView extends ScrollView {

    /**
     * The number of users asked for per search.
     */
    private static final int USER_COUNT = 10;

    public interface SearchSuggestListener {
        void onSearch();

        void onUserClick(int id);

        void onTopicClick(String name);

        void onDismiss();
    }

    private final LinearLayout usersView;
    private final LinearLayout topicsView;
    private final LinearLayout contentView;
    private EditText inputView;
    private SearchSuggestListener mListener;
    /** Whether the touch going on has already turned from typing. */
    private boolean dismissed;
    /** Counts the searches, so the answers of one overtaken by a newer one are dropped. */
    private int searchCount;

    private final UiTask searchTask = new UiTask() {
        @Override
        public void execute() {
            // Reads the input when the task runs, not when search() was called, so it uses the
            // text as it stands after the pause.
            runSearch(inputView.getText().toString().trim());
        }
    };

    public SearchSuggestView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        usersView = new LinearLayout(context);
        usersView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(usersView);
        topicsView = new LinearLayout(context);
        topicsView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(topicsView);
        addView(contentView);
    }

    public void setInputView(EditText inputView) {
        this.inputView = inputView;
    }

    public void setmListener(SearchSuggestListener listener) {
        mListener = listener;
    }

    /** 0 lists the users first, 1 the topics. */
    public void setPage(int page) {
        // Removing the two containers from contentView keeps their rows, so the order can change
        // without searching again.
        contentView.removeAllViews();
        contentView.addView(page == 1 ? topicsView : usersView);
        contentView.addView(page == 1 ? usersView : topicsView);
    }

    /** Searches the input's text after a pause; an empty text clears the suggestions at once. */
    public void search() {
        // Cancelling the pending run makes the delay restart on each call. Typing "a", "ab", "abc"
        // less than 500 ms apart runs one search, for "abc".
        removeCallbacks(searchTask);
        // Bumped for an empty text too, so answers still in flight after a clear are dropped
        // instead of filling the lists again.
        searchCount++;
        if (inputView.getText().toString().trim().isEmpty()) {
            usersView.removeAllViews();
            topicsView.removeAllViews();
            return;
        }
        postDelayed(searchTask, 500);
    }

    private void runSearch(final String keyword) {
        // Stamps both requests with the count at run time. A later search() changes searchCount
        // and makes their answers stale.
        final int count = searchCount;
        // Called once per run, before either request is made.
        mListener.onSearch();
        SearchApi.searchUsers(keyword, USER_COUNT, new ResultCallback2<ArrayList<WaUserInfoModel>>() {
            @Override
            public void onResult(ArrayList<WaUserInfoModel> users) {
                // Stale answers return before touching the view, so the lists keep the newer
                // results.
                if (count != searchCount) {
                    return;
                }
                usersView.removeAllViews();
                // An empty or null answer leaves the section with no title and no rows.
                if (users == null || users.isEmpty()) {
                    return;
                }
                usersView.addView(sectionTitle("用户"));
                for (final WaUserInfoModel user : users) {
                    WaUserItemView row = new WaUserItemView(getContext());
                    row.setUserInfoModel(user);
                    row.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked row's own listener from WaUserItemView is replaced here,
                            // so the tap goes to the listener with the user's id.
                            mListener.onUserClick(user.getUserId());
                        }
                    });
                    usersView.addView(row);
                }
            }
        });
        HotTopicManager.getInstance().searchTopics(keyword, new HotTopicManager.HotTopicListener() {
            @Override
            public void onTopicsLoaded(ArrayList<WaHotTopicModel> topics) {
                // Same staleness check as for users. The two sections fill independently, in
                // whichever order their answers arrive.
                if (count != searchCount) {
                    return;
                }
                topicsView.removeAllViews();
                if (topics == null || topics.isEmpty()) {
                    return;
                }
                topicsView.addView(sectionTitle("话题"));
                for (final WaHotTopicModel topic : topics) {
                    TextView row = new TextView(getContext());
                    // The topic name is shown between "#" marks, but the raw mName goes to
                    // onTopicClick.
                    row.setText("#" + topic.mName + "#");
                    row.setTextSize(15);
                    row.setTextColor(0xFF0048A0);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), 0);
                    row.setMinHeight(LayoutUtils.dp(48));
                    row.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onTopicClick(topic.mName);
                        }
                    });
                    topicsView.addView(row);
                }
            }
        });
    }

    private TextView sectionTitle(String text) {
        TextView title = new TextView(getContext());
        title.setText(text);
        title.setTextSize(12);
        title.setTextColor(0xffa6a6a6);
        title.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(12), 0, LayoutUtils.dp(4));
        return title;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch resets the flag, so each gesture can dismiss once.
            dismissed = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dismissed) {
            dismissed = true;
            // Fires on the first move of a gesture that reaches this method, before any scrolling
            // decision.
            mListener.onDismiss();
        }
        // Defers to ScrollView, so the drag still scrolls the list after dismissing.
        return super.onInterceptTouchEvent(event);
    }
}
