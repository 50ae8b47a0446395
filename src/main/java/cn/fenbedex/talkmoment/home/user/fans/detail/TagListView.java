/*
 * Keeps a list of tags and draws each one as a rounded pill, rebuilding every pill view whenever
 * the list changes. onMeasure and onLayout run the same flow walk: pills go left to right with a
 * gap and wrap when the next one would cross the right padding. The measured height is the total
 * of the line heights, the gaps and the padding. A callback, when set, runs each time the view is
 * attached to a window.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;

import unnamed.LayoutUtils;

/**
 * A group's tags as pills that wrap onto new lines, at most maxChildCount of them. In edit mode a
 * tap on a pill takes it off the list.
 */
public class TagListView extends ViewGroup {

    /** Told when the list comes back into view after the add-topic page, to show its tags again. */
    public interface BackFromTopicCallback {
        /**
         * Runs on every attach, the first one included.
         */
        void onBack();
    }

    private final boolean edit;
    /**
     * Holds every tag, shown or not; maxChildCount only limits how many pills are drawn.
     */
    private final ArrayList<Object> tags = new ArrayList<>();
    /**
     * No limit by default. A new limit takes effect at the next showTags, that is, the next
     * setTags or removal.
     */
    private int maxChildCount = Integer.MAX_VALUE;
    private FansGroupModel groupModel;
    private BackFromTopicCallback backCallback;
    /**
     * Used both between pills and between lines, and as the top and bottom padding.
     */
    private final int gap = LayoutUtils.dp(8);

    public TagListView(Context context, boolean edit) {
        super(context);
        this.edit = edit;
        setPadding(LayoutUtils.dp(16), gap, LayoutUtils.dp(16), gap);
    }

    public void setMaxChildCount(int count) {
        maxChildCount = count;
    }

    public void setGroupModel(FansGroupModel groupModel) {
        this.groupModel = groupModel;
    }

    /** Shows the tags; replace drops the ones shown before, else they are added after them. */
    public void setTags(ArrayList list, boolean replace) {
        if (replace) {
            tags.clear();
        }
        // Items are added as they are, so duplicates stay in the list.
        tags.addAll(list);
        showTags();
    }

    public void setOnBackFromAddTopicViewCallBack(BackFromTopicCallback callback) {
        backCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (backCallback != null) {
            backCallback.onBack();
        }
    }

    private void showTags() {
        removeAllViews();
        for (int i = 0; i < tags.size() && i < maxChildCount; i++) {
            final Object tag = tags.get(i);
            TextView pill = new TextView(getContext());
            // The pill shows the tag's String.valueOf, which is "null" for a null tag.
            pill.setText(String.valueOf(tag));
            pill.setTextSize(12);
            pill.setTextColor(0xFF666666);
            pill.setPadding(LayoutUtils.dp(10), LayoutUtils.dp(3), LayoutUtils.dp(10), LayoutUtils.dp(3));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(LayoutUtils.dp(12));
            background.setColor(0xFFF1F3F5);
            pill.setBackground(background);
            if (edit) {
                pill.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove(Object) drops the first equal element, so with duplicate tags the
                        // one removed may belong to an earlier pill. All pills are then rebuilt.
                        tags.remove(tag);
                        showTags();
                    }
                });
            }
            addView(pill);
        }
        // New child views need a new measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A 0 spec is UNSPECIFIED with size 0, so each pill takes its natural size.
            child.measure(0, 0);
            // Wraps only when the line already holds a pill, so a pill wider than the row sits
            // alone on its line. Example: width 300 with 16 padding gives right = 284. 120-wide
            // pills with an 8 gap sit at x = 16 and 144, and the third would end at 392, so it
            // wraps.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // y is the top of the last line. With no pills lineHeight stays 0, and the height is the
        // two paddings, 16dp in all.
        setMeasuredDimension(width, y + lineHeight + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = getMeasuredWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Must keep the same wrapping rule as onMeasure, or pills would fall outside the
            // measured height.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            LayoutUtils.layout(child, x, y);
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
