/*
 * Lists a group's titled members in a vertical list under a count header. setMembers copies the
 * given list, sorts it by the model's natural order, then rebuilds one row per member: a round
 * avatar loaded through Glide, the nickname, an orange title badge, and a tap that hands the user
 * id to FansGroupManager. release walks those same rows and clears each avatar's Glide request, so
 * it relies on the avatar being each row's first child. Both steps skip Glide whenever AppState
 * reports the context invalid.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;

import cn.fenbedex.talkmoment.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.AppState;
import unnamed.LayoutUtils;

/**
 * The group's members who hold a title, highest level first: one row each, avatar, name and the
 * title as a badge; a tap opens the member's page.
 */
public class WaMemberTitleView extends LinearLayout {

    /**
     * The header text, "头衔成员" followed by the total passed to setMembers.
     */
    private final TextView titleView;
    /**
     * Holds only the rows built by setMembers; release casts each child to LinearLayout and reads
     * its child 0 as the avatar.
     */
    private final LinearLayout listView;

    public WaMemberTitleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(0, LayoutUtils.dp(12), 0, LayoutUtils.dp(4));

        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xFF424242);
        titleView.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), LayoutUtils.dp(4));
        addView(titleView);

        listView = new LinearLayout(context);
        listView.setOrientation(VERTICAL);
        addView(listView);
    }

    /**
     * total is shown as given and need not match members.size(): 3 members with total 10 read
     * "头衔成员 10". Each call discards the previous rows and rebuilds them all.
     */
    public void setMembers(ArrayList<WaSortableUserInfoModel> members, int total, String groupId) {
        titleView.setText("头衔成员 " + total);
        // Sorts a copy so the caller's list keeps its order; Collections.sort needs the model to
        // be Comparable and keeps equal elements in their given order.
        ArrayList<WaSortableUserInfoModel> sorted = new ArrayList<>(members);
        Collections.sort(sorted);
        listView.removeAllViews();
        for (final WaSortableUserInfoModel member : sorted) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(6), LayoutUtils.dp(16), LayoutUtils.dp(6));

            ImageView avatar = new ImageView(getContext());
            // When the context is no longer usable the image load is skipped, but the row is still
            // added with an empty avatar.
            if (!AppState.isContextInvalid(getContext())) {
                Glide.with(getContext()).load(member.getAvatar()).apply(RequestOptions.circleCropTransform()).into(avatar);
            }
            row.addView(avatar, new LayoutParams(LayoutUtils.dp(36), LayoutUtils.dp(36)));

            TextView name = new TextView(getContext());
            name.setText(member.getNickName());
            name.setTextSize(14);
            name.setTextColor(0xFF424242);
            name.setPadding(LayoutUtils.dp(10), 0, LayoutUtils.dp(8), 0);
            row.addView(name);

            TextView badge = new TextView(getContext());
            // Each member passed in is expected to carry a title, since getTitle() is read without
            // a null check.
            badge.setText(member.getTitle().mTitle);
            badge.setTextSize(11);
            badge.setTextColor(Color.WHITE);
            badge.setPadding(LayoutUtils.dp(6), LayoutUtils.dp(1), LayoutUtils.dp(6), LayoutUtils.dp(1));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(LayoutUtils.dp(8));
            background.setColor(0xFFFFA726);
            badge.setBackground(background);
            row.addView(badge);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures member, the final loop variable, so each row opens its
                    // own user.
                    FansGroupManager.getInstance().openUserPage(getContext(), member.getUserId());
                }
            });
            listView.addView(row);
        }
    }

    /** Lets go of the avatars. */
    public void release() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View avatar = ((LinearLayout) listView.getChildAt(i)).getChildAt(0);
            if (!AppState.isContextInvalid(getContext())) {
                Glide.with(getContext()).clear(avatar);
            }
        }
    }
}
