/*
 * Keeps a horizontal row of chips in step with the followed tags of the signed-in user. load
 * fetches them for the current uid. show compares the names with the cached list, and only on a
 * change rebuilds every chip and runs the listener. A session listener reloads on login and clears
 * the row on logout through the same show path.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.UserSession;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.SessionManager;
import unnamed.UserStateListener;

/**
 * The tags the signed-in user follows, as a scrolling row of chips. They load when the view is
 * made and again on every sign-in; whenever the loaded tags differ from those shown, the row is
 * rebuilt and the data change listener runs.
 */
public class TagsView extends HorizontalScrollView {

    private static final String FOLLOWED_TAGS_URL = "https://api.app.example/group/app/get/followed/tags";

    private final LinearLayout tagsLayout;
    /**
     * Mirrors the chips on screen, so show can skip a rebuild when an answer brings the same
     * names.
     */
    private final ArrayList<String> tags = new ArrayList<>();
    private UiTask dataChangeListener;

    public TagsView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);

        tagsLayout = new LinearLayout(context);
        tagsLayout.setPadding(LayoutUtils.dp(12), 0, LayoutUtils.dp(4), 0);
        addView(tagsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Stretches the chip layout to the scroll view's width when the chips are narrower than
        // it.
        setFillViewport(true);

        // When signed out, load returns without a request, and the row stays empty until the next
        // login.
        load();
        SessionManager.getInstance().addUserStateListener(new UserStateListener() {
            @Override
            public void onLogin(int res) {
                load();
            }

            @Override
            public void onLogout() {
                // An empty list goes through show, so if no tags were shown it returns early and
                // the listener does not run.
                show(new ArrayList<String>());
            }
        });
    }

    public void setDataChangeListener(UiTask listener) {
        this.dataChangeListener = listener;
    }

    private void load() {
        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }
        HttpClient.get(FOLLOWED_TAGS_URL + "?uid=" + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // An unparsable body, an err_no other than 0 (a missing one reads as -1) or no
                // result object leaves the shown tags as they are, as onFail does.
                JSONObject result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
                if (result == null) {
                    return;
                }
                ArrayList<String> names = new ArrayList<>();
                JSONArray list = result.optJSONArray("list");
                // Names keep the server's order, and a tag without a name gives an empty string.
                for (int i = 0; i < list.length(); i++) {
                    names.add(list.optJSONObject(i).optString("name"));
                }
                show(names);
            }

            @Override
            protected void onFail() {
            }
        });
    }

    private void show(ArrayList<String> names) {
        // ArrayList.equals compares both content and order, so [a, b] against shown [b, a] still
        // rebuilds the row.
        if (names.equals(tags)) {
            return;
        }
        tags.clear();
        tags.addAll(names);
        tagsLayout.removeAllViews();
        for (String name : tags) {
            TextView tag = new TextView(getContext());
            tag.setText(name);
            tag.setTextSize(13);
            tag.setTextColor(0xFF424242);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(LayoutUtils.dp(12), 0, LayoutUtils.dp(12), 0);
            LayoutUtils.setRoundBackground(tag, 0xFFF1F3F5, LayoutUtils.dp(15));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.rightMargin = LayoutUtils.dp(8);
            tagsLayout.addView(tag, params);
        }
        // Runs after the new chips are added, and only when the names changed.
        if (dataChangeListener != null) {
            dataChangeListener.run();
        }
    }
}
