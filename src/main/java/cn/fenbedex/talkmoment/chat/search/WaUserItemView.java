/*
 * Lays out a 40 dp avatar and a single-line name in a row, and fills both from a model in
 * setUserInfoModel.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.AvatarView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.LayoutUtils;

/**
 * A user row of the search results: round avatar and name; a tap opens the user's page.
 */
public class WaUserItemView extends LinearLayout {

    private final AvatarView avatarView;
    private final TextView nameView;

    public WaUserItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(LayoutUtils.dp(16), LayoutUtils.dp(8), LayoutUtils.dp(16), LayoutUtils.dp(8));
        avatarView = new AvatarView(context);
        // The avatar's box matches the 40 dp size passed to setAvatar below.
        addView(avatarView, new LayoutParams(LayoutUtils.dp(40), LayoutUtils.dp(40)));
        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xFF333333);
        nameView.setSingleLine();
        nameView.setPadding(LayoutUtils.dp(12), 0, 0, 0);
        addView(nameView);
    }

    public void setUserInfoModel(final WaUserInfoModel model) {
        nameView.setText(model.getNickName());
        avatarView.setAvatar(model.getAvatar(), LayoutUtils.dp(40));
        // Replaces any click listener set before, so a row reused for another model opens that
        // model's user. A caller that sets its own listener after this call replaces this one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the user id from the model captured at bind time.
                FansGroupManager.getInstance().openUserPage(getContext(), model.getUserId());
            }
        });
    }
}
