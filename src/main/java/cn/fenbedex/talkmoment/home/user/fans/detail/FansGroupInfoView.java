/*
 * Builds the group header as a vertical stack: a 120dp cover strip, then a row with a 56dp avatar
 * beside the name and introduction, then a tag view. setInfo fills the texts and loads both
 * pictures with Glide, and release clears those two loads. setFansGroupModel only passes the group
 * on to the tag view.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;

import unnamed.AppState;
import unnamed.LayoutUtils;

/** The group's profile at the top of its profile page: cover, avatar, name, introduction and tags. */
public class FansGroupInfoView extends LinearLayout {

    private final ImageView coverView;
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView descView;
    private final FansGroupTagsView tagsView;

    public FansGroupInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The translucent black shows wherever no cover is drawn, for example while the load is
        // still running.
        coverView.setBackgroundColor(0x66000000);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(120)));

        LinearLayout row = new LinearLayout(context);
        row.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(12), LayoutUtils.dp(16), LayoutUtils.dp(12));
        avatarView = new ImageView(context);
        row.addView(avatarView, new LayoutParams(LayoutUtils.dp(56), LayoutUtils.dp(56)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(LayoutUtils.dp(12), 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextSize(18);
        nameView.setTextColor(0xFF333333);
        // Bolds the text through the paint, without changing the typeface.
        nameView.getPaint().setFakeBoldText(true);
        texts.addView(nameView);
        descView = new TextView(context);
        descView.setTextSize(13);
        descView.setTextColor(0xFFA6A6A6);
        texts.addView(descView);
        row.addView(texts);
        addView(row);

        tagsView = new FansGroupTagsView(context, false);
        addView(tagsView);
    }

    public void setFansGroupModel(FansGroupModel model) {
        tagsView.setGroupModel(model);
    }

    public void setInfo(String name, String desc, String avatar, String cover) {
        nameView.setText(name);
        // A null or empty introduction shows the placeholder line instead.
        descView.setText(TextUtils.isEmpty(desc) ? "这个圈子还没有简介" : desc);
        // The texts are set even when the context is invalid; only the Glide loads are skipped,
        // because Glide.with refuses a destroyed activity.
        if (AppState.isContextInvalid(getContext())) {
            return;
        }
        // The avatar is cropped to a circle and the cover is centre-cropped to its 120dp strip.
        Glide.with(getContext()).load(avatar).apply(RequestOptions.circleCropTransform()).into(avatarView);
        Glide.with(getContext()).load(cover).apply(RequestOptions.centerCropTransform()).into(coverView);
    }

    /** Lets go of the pictures. */
    public void release() {
        // Same guard as setInfo. Clearing cancels any pending load and drops the image each view
        // holds.
        if (!AppState.isContextInvalid(getContext())) {
            Glide.with(getContext()).clear(avatarView);
            Glide.with(getContext()).clear(coverView);
        }
    }
}
