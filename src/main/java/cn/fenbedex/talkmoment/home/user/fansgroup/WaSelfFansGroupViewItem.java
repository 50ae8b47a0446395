/*
 * Builds one row of a group list from a FansGroupModel. The constructor lays out the avatar, a
 * text column and a hidden action button once, and onModelChanged fills them for each group bound
 * to the row. Settings made through setHasOverView and setActionParams are read at the next bind,
 * so they must come before the model is set. Taps on the row and on the action button both read
 * mModel, which is the group bound last.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

/**
 * A group row: round avatar, the name, the member count and, with the overview on, the group's
 * description; a divider under it unless turned off. A tap opens the group's page.
 */
public class WaSelfFansGroupViewItem extends WaBaseRecycleItem<FansGroupModel> {

    private final AvatarView avatarView;
    private final TextView nameView;
    private final TextView countView;
    private final TextView overView;
    private final View divider;
    /**
     * Read only in onModelChanged, so changing it leaves an already bound row as it is until the
     * row is bound again.
     */
    private boolean hasOverView = true;
    private final TextView actionView;
    /**
     * Null until setActionParams runs; while it is null, onModelChanged leaves the action button
     * hidden.
     */
    private String actionText;
    private String doneText;

    /** Asked when the row's action button is tapped: whether the action goes ahead for the group. */
    public interface ItemActionCallback {
        boolean confirm(FansGroupModel data);
    }

    public WaSelfFansGroupViewItem(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(10), LayoutUtils.dp(16), LayoutUtils.dp(10));
        avatarView = new AvatarView(context);
        row.addView(avatarView, new LinearLayout.LayoutParams(LayoutUtils.dp(48), LayoutUtils.dp(48)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(LayoutUtils.dp(12), 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xFF333333);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(nameView);
        countView = new TextView(context);
        countView.setTextSize(12);
        countView.setTextColor(0xFF999999);
        texts.addView(countView);
        overView = new TextView(context);
        overView.setTextSize(12);
        overView.setTextColor(0xFF666666);
        overView.setSingleLine();
        overView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(overView);
        // Zero width with weight 1 gives the text column whatever width the avatar and the action
        // button leave, so a long name ellipsizes instead of pushing the button out.
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionView = new TextView(context);
        actionView.setTextSize(13);
        actionView.setTextColor(0xFF117BFD);
        actionView.setVisibility(GONE);
        row.addView(actionView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(0xFFEEEEEE);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        // 76dp is the row's 16dp left padding plus the 48dp avatar plus the text column's 12dp
        // padding, so the divider starts under the text, not under the avatar.
        dividerParams.leftMargin = LayoutUtils.dp(76);
        addView(divider, dividerParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FansGroupManager.getInstance().openGroup(getContext(), mModel.id);
            }
        });
    }

    public void setShowDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows an action button at the row's end labelled actionText. A tap that the callback
     * confirms runs the listener, and the button then says doneText and takes no more taps, as it
     * does from the start for an invited group.
     */
    public void setActionParams(String actionText, final String doneText, final ItemActionCallback callback,
                                final SafeClickListener listener) {
        this.actionText = actionText;
        this.doneText = doneText;
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refused confirm changes nothing: the listener does not run, and the button
                // keeps its label and stays enabled.
                if (callback.confirm(mModel)) {
                    listener.onClick(v);
                    actionView.setText(doneText);
                    actionView.setEnabled(false);
                }
            }
        });
    }

    public void setHasOverView(boolean hasOverView) {
        this.hasOverView = hasOverView;
    }

    @Override
    protected void onModelChanged(FansGroupModel model) {
        nameView.setText(model.name);
        // For example, a memberCount of 12 shows as "12位成员".
        countView.setText(model.memberCount + "位成员");
        overView.setText(model.description);
        // The description line takes no space when the overview is off or the group has no
        // description, so the count sits last in the column.
        overView.setVisibility(hasOverView && !TextUtils.isEmpty(model.description) ? VISIBLE : GONE);
        avatarView.setAvatar(model.avatar, LayoutUtils.dp(48));
        if (actionText != null) {
            // A group that is already invited starts in the finished state, with doneText and no
            // taps, the same as after a confirmed tap.
            actionView.setText(model.invited ? doneText : actionText);
            actionView.setEnabled(!model.invited);
            actionView.setVisibility(VISIBLE);
        }
    }
}
