/*
 * Shows one row per pinned post of the group. The posts are fetched on creation and again after
 * each successful unpin. showPosts rebuilds all rows from the latest answer and keeps them in
 * rows, so applyThemeColors can recolor them and new rows take the current textColor. Taps go to
 * listBridge with the post. Long presses are attached only when isManager is set, and they send
 * top=false, then reload on success. release sets a flag that keeps late answers from filling the
 * view again.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.group.StreamEventListener;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.PostModel;

/**
 * The group's pinned posts ("置顶"), one line each, above its post list. A tap opens the post
 * through the list's bridge; a manager's long press takes the pin away.
 */
public class TopLegoView extends LinearLayout {

    static final String TOP_LIST_URL = "https://api.app.example/group/app/get/top/posts";
    static final String TOP_URL = "https://api.app.example/group/app/top/post";

    /**
     * Fixed at construction; it decides whether rows get a long-press handler.
     */
    private final boolean isManager;
    private final FansGroupModel groupModel;
    /**
     * Holds the rows built by the last showPosts, so applyThemeColors can reach them.
     */
    private final ArrayList<TextView> rows = new ArrayList<>();
    private StreamEventListener listBridge;
    /**
     * The default color until applyThemeColors replaces it; rows built later also use the new
     * value.
     */
    private int textColor = 0xFF424242;
    private boolean released;

    public TopLegoView(Context context, boolean isManager, FansGroupModel groupModel) {
        super(context);
        this.isManager = isManager;
        this.groupModel = groupModel;
        setOrientation(VERTICAL);
        // The fetch starts here, before setListBridge can be called, but the bridge is read only
        // at tap time.
        reload();
    }

    public void setListBridge(StreamEventListener bridge) {
        listBridge = bridge;
    }

    /** Asks the server for the pinned posts again. */
    public void reload() {
        // The group id and uid are put into the query string without encoding.
        HttpClient.get(TOP_LIST_URL + "?group=" + groupModel.id + "&uid=" + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // Unlike in unpin, err_no is not checked here; only a result object is needed.
                JSONObject result = json == null ? null : json.optJSONObject("result");
                // After release, an answer that arrives is dropped, so the view stays empty.
                if (!released && result != null) {
                    showPosts(PostModel.parseList(result.optJSONArray("list")));
                }
            }

            @Override
            protected void onFail() {
            }
        });
    }

    private void showPosts(ArrayList<PostModel> posts) {
        // Each answer replaces every row rather than merging with the old ones.
        removeAllViews();
        rows.clear();
        for (final PostModel post : posts) {
            TextView row = new TextView(getContext());
            row.setText("置顶  " + post.text);
            row.setTextSize(14);
            row.setTextColor(textColor);
            row.setSingleLine();
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), 0);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no bridge set, a tap does nothing.
                    if (listBridge != null) {
                        listBridge.onEvent(1, post);
                    }
                }
            });
            if (isManager) {
                row.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        unpin(post);
                        // Returning true consumes the long press, so the row's click does not also
                        // fire.
                        return true;
                    }
                });
            }
            rows.add(row);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(40)));
        }
        requestLayout();
    }

    private void unpin(PostModel post) {
        // The body is joined by hand: the group id is quoted through JSONObject.quote, and post.id
        // goes in bare.
        String body = "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupModel.id)
                + ",\"post_id\":" + post.id + ",\"top\":false}";
        HttpClient.post(TOP_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                if (json != null && json.optInt("err_no", -1) == 0) {
                    // On success the list is fetched again rather than the row removed here, so
                    // the rows match the server.
                    reload();
                } else {
                    AppManager.getInstance().showToast("取消置顶失败");
                }
            }

            @Override
            protected void onFail() {
                AppManager.getInstance().showToast("取消置顶失败");
            }
        });
    }

    public void applyThemeColors(int bgColor, int accentColor) {
        // Only the background color decides the text color.
        textColor = WaColorUtil.getPrimaryTextColor(bgColor);
        for (TextView row : rows) {
            row.setTextColor(textColor);
        }
    }

    /** Drops the rows; answers that come later are ignored. */
    public void release() {
        // The flag is set first, so a reload still in flight, including one started by an unpin,
        // finds it set and does not rebuild.
        released = true;
        removeAllViews();
        rows.clear();
    }
}
