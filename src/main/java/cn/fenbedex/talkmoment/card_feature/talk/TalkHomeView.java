/*
 * Builds the conversation tab as a hand-laid-out ViewGroup: a centred title under the status bar
 * and, below it, a StateLayout wrapping a pull-to-refresh list of conversation JSON objects. Every
 * load goes through refresh, which is called by the constructor, the sign-in listener, a pull and
 * the retry button. Signed out, refresh clears the list; otherwise it fetches the list by uid and
 * replaces the adapter's contents. onMeasure and onLayout stack the title and the state layout.
 */
package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.room.chat.ChatLauncher;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.ContentListPage;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.SessionManager;
import unnamed.StateLayout;
import unnamed.UserStateListener;

/**
 * The talk tab (消息): the signed-in user's private conversations, newest first, one row each with
 * the other user's avatar and name and the last message; a row opens the chat with that user.
 * It loads when built, on sign-in and after a message is sent; pulling the list down loads it
 * again. Signed out, or with no conversation, it says so.
 */
public class TalkHomeView extends ViewGroup {

    private static final String LIST_URL = "https://chatbot.api.app.example/chat/app/conversation/list?uid=";

    private final TextView titleView;
    private final StateLayout stateLayout;
    private final WaPullRecycleView pullView;
    private final WaRecycleView<JSONObject> listView;

    public TalkHomeView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setText("消息");
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        // Each row binds a conversation's raw JSONObject, and every row is a ConversationRow
        // whatever the view type.
        listView = new WaRecycleView<JSONObject>(context) {
            @Override
            protected WaBaseRecycleItem<JSONObject> getItemView(ViewGroup parent, int viewType) {
                return new ConversationRow(getContext());
            }
        };
        listView.setOnItemClickListener(new WaRecycleView.OnItemClickListener<JSONObject>() {
            @Override
            public void onItemClick(JSONObject model, View view) {
                // The other party of a conversation sits under "user"; the chat opens with that
                // user's uid, name and avatar.
                JSONObject user = model.optJSONObject("user");
                ChatLauncher.get().launch(getContext(), user.optInt("uid"), user.optString("name"), user.optString("avatar"));
            }
        });
        // The state layout wraps the pull view, which wraps the list, so the loading, empty and
        // error states cover the whole list.
        pullView = new WaPullRecycleView(context, listView);
        pullView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        stateLayout = new StateLayout(context);
        stateLayout.setContent(pullView);
        stateLayout.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        addView(stateLayout);

        // Signing in reloads the list, so a tab built while signed out fills in once the user logs
        // in.
        SessionManager.getInstance().addUserStateListener(new UserStateListener() {
            @Override
            public void onLogin(int result) {
                refresh();
            }
        });
        refresh();
    }

    /** Loads the conversations afresh; signed out, there are none to load. */
    public void refresh() {
        // When signed out, this stops any pull spinner, clears old conversations and finishes
        // loading as empty, so the sign-in prompt shows instead of a stale list.
        if (!SessionManager.getInstance().isLoggedIn()) {
            pullView.setRefreshing(false);
            setEmptyText("登录后查看消息");
            listView.getAdapter().clear();
            stateLayout.finishLoading(true);
            return;
        }
        // The full-page loading state appears only when nothing is on screen; a refresh over an
        // existing list keeps the list and relies on the pull spinner.
        if (listView.getAdapter().isEmpty()) {
            stateLayout.showLoading();
        }
        HttpClient.get(LIST_URL + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                pullView.setRefreshing(false);
                JSONObject json = AppState.parseJson(body);
                // A null parse, or any err_no other than 0, is handled as a failed request.
                if (json == null || json.optInt("err_no", -1) != 0) {
                    onFail();
                    return;
                }
                JSONArray list = json.optJSONObject("result").optJSONArray("list");
                ArrayList<JSONObject> conversations = new ArrayList<>();
                // A missing list gives an empty conversation list rather than an error; entries
                // keep the server's order.
                for (int i = 0; list != null && i < list.length(); i++) {
                    conversations.add(list.optJSONObject(i));
                }
                listView.getAdapter().replaceWith(conversations);
                // The empty text is reset on every success because the signed-out branch swaps in
                // the sign-in prompt.
                setEmptyText("还没有消息");
                stateLayout.finishLoading(conversations.isEmpty());
            }

            @Override
            protected void onFail() {
                pullView.setRefreshing(false);
                // When conversations are already shown, a failure keeps them and only stops the
                // spinner; the error page appears only over an empty list.
                if (listView.getAdapter().isEmpty()) {
                    stateLayout.showError();
                }
            }
        });
    }

    private void setEmptyText(String text) {
        stateLayout.setConfig(ContentListPage.emptyConfig(text));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The title gets the title-bar height, and the state layout gets the rest after the status
        // bar and the title. For example, a 1920 px view with a 72 px status bar and a 144 px
        // title leaves 1704 px.
        LayoutUtils.measure(titleView, width, LayoutUtils.getTitleBarHeight());
        int top = LayoutUtils.getStatusBarHeight() + titleView.getMeasuredHeight();
        LayoutUtils.measure(stateLayout, width, height - top);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is placed by its top-left corner: the title just below the status bar, and
        // the state layout at the title's bottom edge.
        LayoutUtils.layout(titleView, 0, LayoutUtils.getStatusBarHeight());
        LayoutUtils.layout(stateLayout, 0, titleView.getBottom());
    }

    /** The other user's round avatar, name, and the last message under it. */
    private static class ConversationRow extends ContentListPage.Row {
        ConversationRow(Context context) {
            super(context);
        }

        @Override
        protected void onModelChanged(JSONObject model) {
            JSONObject user = model.optJSONObject("user");
            titleView.setText(user.optString("name"));
            subtitleView.setText(model.optString("text"));
            Glide.with(getContext()).load(user.optString("avatar"))
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_avatar_default))
                    .into(imageView);
        }
    }
}
