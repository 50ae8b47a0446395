/*
 * Shows a group's users as a horizontally scrolling row of avatar-and-name cells under a title.
 * The users are kept in members: setMembers trims that list to an offset and appends, reload
 * fetches the full list from the members endpoint and replaces it, and every change rebuilds all
 * cells through showMembers. showTitle recomputes the title from the title text and, once setModel
 * gave one, the group's member count. setJoin decides whether a trailing join cell is added; a tap
 * on that cell reports to the ResultCallback set by setOnAddSelfListener.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;

/**
 * A titled row of users of a group, each an avatar over a name; a tap opens the user's page. A
 * user who has not joined the group gets a "+" at the end, which tells the add-self listener.
 */
public class MemberListView extends LinearLayout {

    private static final String MEMBERS_URL = "https://api.app.example/group/app/get/members";

    private final TextView titleView;
    private final LinearLayout rowView;
    /**
     * The users shown, in order; showMembers rebuilds cells from this list in full.
     */
    private final ArrayList<WaUserInfoModel> members = new ArrayList<>();
    private ResultCallback onAddSelfListener;
    private String title = "成员";
    private FansGroupModel groupModel;
    /**
     * reload does nothing while this is null, so setGroupId must come first.
     */
    private String groupId;
    private String groupName;
    /**
     * Starts true, so no join cell appears until setJoin(false) is called.
     */
    private boolean joined = true;

    public MemberListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = LayoutUtils.dp(16);
        setPadding(0, LayoutUtils.dp(12), 0, LayoutUtils.dp(12));

        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xFF424242);
        titleView.setPadding(padding, 0, padding, LayoutUtils.dp(8));
        addView(titleView);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        rowView = new LinearLayout(context);
        rowView.setPadding(LayoutUtils.dp(8), 0, LayoutUtils.dp(8), 0);
        scrollView.addView(rowView);
        addView(scrollView);
        showTitle();
    }

    public void setOnAddSelfListener(ResultCallback listener) {
        onAddSelfListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        showTitle();
    }

    /** Whether the signed-in user has joined; one who has not gets the "+". */
    public void setJoin(boolean joined) {
        this.joined = joined;
        showMembers();
    }

    /** The group; its member count goes beside the title. */
    public void setModel(FansGroupModel model) {
        groupModel = model;
        showTitle();
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** Shows the users from the offset on: the rows before it stay, those after it go. */
    public void setMembers(ArrayList<WaUserInfoModel> list, int offset) {
        // Drops entries from the end until at most offset remain, then appends. With 20 held,
        // offset 10 and a list of 10, entries 0–9 stay and the new 10 follow. An offset beyond the
        // size keeps all entries and appends.
        while (members.size() > offset) {
            members.remove(members.size() - 1);
        }
        members.addAll(list);
        showMembers();
    }

    public void setExaminers(ArrayList<WaUserInfoModel> list) {
        // Examiners replace everything, the same as a first page.
        setMembers(list, 0);
    }

    /** Asks the server for the group's members again and shows them. */
    public void reload() {
        if (groupId == null) {
            return;
        }
        HttpClient.get(MEMBERS_URL + "?group=" + groupId, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // A null parse or an err_no that is missing or non-zero counts as no data; only
                // err_no 0 goes on, with the users read from result.list.
                JSONArray list = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result").optJSONArray("list");
                if (list == null) {
                    return;
                }
                ArrayList<WaUserInfoModel> users = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    users.add(new WaUserInfoModel(list.optJSONObject(i)));
                }
                // Offset 0 replaces the whole list with the server's.
                setMembers(users, 0);
            }

            @Override
            protected void onFail() {
            }
        });
    }

    /** Lets go of the avatars. */
    public void release() {
        for (int i = 0; i < rowView.getChildCount(); i++) {
            // Child 0 of each cell is its avatar ImageView, the join cell's included.
            View avatar = ((LinearLayout) rowView.getChildAt(i)).getChildAt(0);
            if (!AppState.isContextInvalid(getContext())) {
                Glide.with(getContext()).clear(avatar);
            }
        }
    }

    private void showTitle() {
        // Without a model the title stands alone, such as "成员"; with one it becomes "成员 128" for a
        // memberCount of 128.
        titleView.setText(groupModel == null ? title : title + " " + groupModel.memberCount);
    }

    private void showMembers() {
        // Cells are rebuilt from scratch, so every call starts a new load for every avatar.
        rowView.removeAllViews();
        for (final WaUserInfoModel member : members) {
            LinearLayout cell = cell(member.getNickName());
            ImageView avatar = (ImageView) cell.getChildAt(0);
            if (!AppState.isContextInvalid(getContext())) {
                Glide.with(getContext()).load(member.getAvatar()).apply(RequestOptions.circleCropTransform()).into(avatar);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FansGroupManager.getInstance().openUserPage(getContext(), member.getUserId());
                }
            });
            rowView.addView(cell);
        }
        // The join cell always goes last, after all members.
        if (!joined) {
            LinearLayout cell = cell("加入");
            ((ImageView) cell.getChildAt(0)).setImageResource(android.R.drawable.ic_input_add);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddSelfListener != null) {
                        // The listener gets null; the call only signals the tap.
                        onAddSelfListener.onResult(null);
                    }
                }
            });
            rowView.addView(cell);
        }
    }

    /**
     * Builds the shared cell shape: a 44dp avatar over a 60dp-wide single-line name that ends in
     * an ellipsis. The avatar is left empty here; callers fill it.
     */
    private LinearLayout cell(String name) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView avatar = new ImageView(getContext());
        cell.addView(avatar, new LayoutParams(LayoutUtils.dp(44), LayoutUtils.dp(44)));
        TextView nameView = new TextView(getContext());
        nameView.setText(name);
        nameView.setTextSize(12);
        nameView.setTextColor(0xFF424242);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        cell.addView(nameView, new LayoutParams(LayoutUtils.dp(60), LayoutParams.WRAP_CONTENT));
        return cell;
    }
}
