/*
 * Shows a tag label with an add button at its right edge, above a tag list that may be editable
 * and is capped at 5 children. setGroupModel takes the group's tags from FansGroupManager, gives
 * them to the list, and puts the same list back when the user returns from the add-topic screen.
 * The label and the button sit one padding from the top, and the tag list starts right under the
 * label.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.AddTopicButton;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

public class FansGroupTagsView extends FrameLayout {

    private final TextView label;
    private TagListView tagList;
    private AddTopicButton addButton;

    private int padding;

    /**
     * edit is passed to TagListView, which decides from it whether the tags can be changed.
     */
    public FansGroupTagsView(@NonNull Context context, boolean edit) {
        super(context);
        setBackgroundColor(Color.WHITE);

        padding = LayoutUtils.getMargin();

        tagList = new TagListView(context, edit);
        tagList.setBackgroundColor(Color.WHITE);
        tagList.setMaxChildCount(5);
        addView(tagList);

        label = new TextView(context);
        label.setText("标签");
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(15);
        label.setTextColor(0xFF424242);
        label.setPadding(LayoutUtils.dipToPx(16), 0, LayoutUtils.dipToPx(16), 0);
        addView(label);

        addButton = new AddTopicButton(context);
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Opens a fixed topic id, whichever group is shown.
                AppManager.getInstance().openTopic(78450586L);
            }
        });
        addView(addButton);
    }

    public void setGroupModel(FansGroupModel groupModel) {
        // The list is fetched once here and captured by the callback below.
        final ArrayList tagList = FansGroupManager.getTags(groupModel);
        this.tagList.setGroupModel(groupModel);
        this.tagList.setTags(tagList, true);
        this.tagList.setOnBackFromAddTopicViewCallBack(new TagListView.BackFromTopicCallback() {
            @Override
            public void onBack() {
                // Puts back the same list object captured above, so the tags are not read from the
                // model again.
                FansGroupTagsView.this.tagList.setTags(tagList, true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        LayoutUtils.measure(tagList, widthSize, 0);
        // Zero specs are UNSPECIFIED in both directions, so the label and the button take their
        // natural size.
        label.measure(0, 0);
        addButton.measure(0, 0);
        // The height adds the tag list, the label and one top padding. For example, 120 + 40 + 48
        // gives 208. The button's height is not added.
        setMeasuredDimension(widthSize, tagList.getMeasuredHeight() + label.getMeasuredHeight() + padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(label, 0, padding);
        // The button is right-aligned, one padding in from the edge.
        LayoutUtils.layout(addButton, getMeasuredWidth() - addButton.getMeasuredWidth() - padding, padding);
        // The tag list starts at the label's bottom, which is the padding plus the label's height.
        LayoutUtils.layout(tagList, 0, label.getBottom());
    }
}
