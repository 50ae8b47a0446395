/*
 * Stores and shows recently viewed groups through one preference. addRecent reads the stored JSON
 * array, puts the new group in front, drops any earlier entry with the same id and cuts the list
 * at MAX_COUNT, then writes it back. The view rereads the store each time it is attached, so a
 * group added while it was detached shows on the next attach. store() and parse() are shared by
 * both paths, and text that is not a JSON array counts as an empty list.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.AvatarView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import unnamed.AppState;
import unnamed.LayoutUtils;
import unnamed.PersistentFlag;

/**
 * The groups the user viewed last, newest first, on the search page. A group's page records itself
 * here when it opens (addRecent); the list is kept as a JSON array of {id, name, avatar} under
 * "app_browsed_group_array", a group only once, at most MAX_COUNT of them.
 */
public class WaRecentViewedArea extends LinearLayout {

    /**
     * The cap is applied in addRecent. The view shows whatever the store holds.
     */
    static final int MAX_COUNT = 10;

    private final LinearLayout entries;

    public WaRecentViewedArea(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(0, LayoutUtils.dp(12), 0, LayoutUtils.dp(8));
        TextView title = new TextView(context);
        title.setText("最近浏览");
        title.setTextSize(15);
        title.setTextColor(0xFF333333);
        title.getPaint().setFakeBoldText(true);
        title.setPadding(LayoutUtils.dp(16), 0, 0, LayoutUtils.dp(8));
        addView(title);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        entries = new LinearLayout(context);
        scroller.addView(entries);
        addView(scroller);
    }

    /** Shows the groups as they are stored now: a round avatar over the name; a tap opens it. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reread on every attach instead of cached, so the list matches the store at that moment.
        JSONArray groups = parse(store(getContext()).getString());
        entries.removeAllViews();
        int size = LayoutUtils.dp(48);
        // Entries appear in stored order, which is newest first because addRecent puts the latest
        // group at index 0.
        for (int i = 0; i < groups.length(); i++) {
            final JSONObject group = groups.optJSONObject(i);
            LinearLayout entry = new LinearLayout(getContext());
            entry.setOrientation(VERTICAL);
            entry.setGravity(Gravity.CENTER_HORIZONTAL);
            entry.setPadding(LayoutUtils.dp(16), 0, 0, 0);
            AvatarView avatar = new AvatarView(getContext());
            // The avatar is sized to the same 48 dp as its layout box.
            avatar.setAvatar(group.optString("avatar"), size);
            entry.addView(avatar, new LayoutParams(size, size));
            TextView name = new TextView(getContext());
            name.setText(group.optString("name"));
            name.setTextSize(12);
            name.setTextColor(0xFF666666);
            name.setSingleLine();
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setMaxWidth(LayoutUtils.dp(64));
            entry.addView(name);
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored id is passed as a string, as it was written from model.id.
                    FansGroupManager.getInstance().openGroup(getContext(), group.optString("id"));
                }
            });
            entries.addView(entry);
        }
        // An empty or unreadable store hides the whole area, title included.
        setVisibility(groups.length() == 0 ? GONE : VISIBLE);
    }

    static PersistentFlag store(Context context) {
        // Builds a new PersistentFlag handle on each call, so readers and writers all go to the
        // same key.
        return new PersistentFlag(context, "app_browsed_group_array", 0, "");
    }

    public static void addRecent(Context context, FansGroupModel model) {
        PersistentFlag store = store(context);
        // An empty stored value starts a fresh list instead of being parsed.
        JSONArray old = AppState.isEmpty(store.getString()) ? new JSONArray() : parse(store.getString());
        JSONArray groups = new JSONArray();
        try {
            groups.put(new JSONObject().put("id", model.id).put("name", model.name).put("avatar", model.avatar));
            // Copies older entries until the list holds MAX_COUNT. With 10 stored and a new group,
            // the new one and the first 9 old ones are kept, so the oldest falls off.
            for (int i = 0; i < old.length() && groups.length() < MAX_COUNT; i++) {
                // Skipping the same id moves a revisited group to the front. With stored [A, B,
                // C], adding B gives [B, A, C].
                if (!model.id.equals(old.optJSONObject(i).optString("id"))) {
                    groups.put(old.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            // On any exception nothing is written, so the stored list stays as it was.
            return;
        }
        store.setValue(groups.toString());
    }

    /**
     * Any text that is not a JSON array, such as an unset value, yields an empty array instead of
     * an exception.
     */
    static JSONArray parse(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
