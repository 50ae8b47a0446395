/*
 * Defines a list row that stacks an optional title view above a horizontal WaRecycleView. The
 * inner list asks the subclass's getItemView for every item view, regardless of parent or view
 * type. onMeasure gives both children the full width and adds up their heights, and onLayout puts
 * the strip right under the title. Header is a ready-made title view: a title on the left and a
 * "see more" label on the right that stays hidden until it gets text. Its vertical padding is
 * applied only when build runs.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import unnamed.LayoutUtils;

/**
 * A list row that holds a horizontal strip of M items under an optional title view. T is the
 * model of the row itself; getItemView makes the strip's items.
 */
public abstract class WaHorizonalRecycleView<M, T> extends WaBaseRecycleItem<T> {

    public WaRecycleView<M> mRecycleView;

    protected View mTitleView;

    public WaHorizonalRecycleView(@NonNull Context context) {
        super(context);

        mRecycleView = new WaRecycleView<M>(context) {
            @Override
            protected WaBaseRecycleItem<M> getItemView(ViewGroup parent, int viewType) {
                // The call has to be qualified: inside the anonymous list, the name getItemView
                // resolves to the list's own two-argument method, so the row's no-argument one
                // would not be found.
                return WaHorizonalRecycleView.this.getItemView();
            }
        };
        // A horizontal, non-reversed manager makes the strip scroll sideways with its first item
        // at the left.
        mRecycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(mRecycleView);
    }

    /**
     * Called whenever the inner list asks for an item view; the parent and view type it received
     * are not passed on.
     */
    public abstract WaBaseRecycleItem<M> getItemView();

    public View getTitleView() {
        return mTitleView;
    }

    /**
     * Replaces the title view, if any, with the given one.
     */
    public void setTitleView(View titleView) {
        // Removing the old view first keeps at most one title child; passing the view already set
        // removes it and adds it back.
        if (mTitleView != null) {
            removeView(mTitleView);
        }
        mTitleView = titleView;
        addView(titleView);
    }

    /**
     * Full width; as tall as the title plus the tallest item of the strip.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;

        if (mTitleView != null) {
            // A height spec of 0 means UNSPECIFIED with size 0, so the title picks its own height
            // at the full width.
            mTitleView.measure(exactWidth, 0);
            height += mTitleView.getMeasuredHeight();
        }
        // The strip is measured the same way, so its height is what the list reports when
        // unconstrained, whatever height the parent offered.
        mRecycleView.measure(exactWidth, 0);
        height += mRecycleView.getMeasuredHeight();

        // The incoming height spec is ignored: the row is always exactly title plus strip.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = 0;
        if (mTitleView != null) {
            LayoutUtils.layout(mTitleView, 0, 0);
            // Without a title, y stays 0 and the strip starts at the top.
            y = mTitleView.getMeasuredHeight();
        }
        LayoutUtils.layout(mRecycleView, 0, y);
    }

    /**
     * A title row: the title on the left and, once its text is set, a "see more" label on the
     * right that calls back when tapped.
     */
    public static class Header extends ViewGroup {

        private final TextView titleView;

        private final TextView seeMoreView;

        /**
         * Kept apart from the view's padding because the constructor sets top and bottom padding
         * to 0, and only build copies this value in.
         */
        private int paddingVertical;

        public Header(Context context) {
            super(context);

            // 12dp on each side for the title and the label; the vertical padding comes later,
            // from build.
            setPadding(LayoutUtils.dp(12), 0, LayoutUtils.dp(12), 0);

            titleView = new TextView(context);
            titleView.setSingleLine();
            addView(titleView);

            seeMoreView = new TextView(context);
            seeMoreView.setTextSize(13);
            seeMoreView.setTextColor(0xFF999999);
            seeMoreView.setSingleLine();
            // Hidden until setSeeMoreTxt is called; onMeasure then gives it no width, so the title
            // can use the whole row.
            seeMoreView.setVisibility(GONE);
            addView(seeMoreView);
        }

        /**
         * textSize is in sp.
         */
        public void setTitle(int color, int textSize, String title) {
            titleView.setTextColor(color);
            titleView.setTextSize(textSize);
            titleView.setText(title);
        }

        public void setSeeMoreTxt(String text) {
            seeMoreView.setText(text);
            seeMoreView.setVisibility(VISIBLE);
        }

        /**
         * The callback receives the tapped label view. Calling this again replaces the earlier
         * listener.
         */
        public void setOnSeeMore(final ResultCallback2<View> callback) {
            seeMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onResult(v);
                }
            });
        }

        /**
         * Takes effect with build().
         */
        public void setPaddingVertical(int padding) {
            paddingVertical = padding;
        }

        public void build() {
            // Keeps the current side padding and sets top and bottom to the stored value: after
            // setPaddingVertical(dp(8)), build gives 8dp above and below.
            setPadding(getPaddingLeft(), paddingVertical, getPaddingRight(), paddingVertical);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Specs of 0 are UNSPECIFIED, so the label measures to its natural one-line size.
            seeMoreView.measure(0, 0);
            int seeMoreWidth = seeMoreView.getVisibility() == VISIBLE ? seeMoreView.getMeasuredWidth() : 0;
            // The title gets what the see-more label leaves over.
            int titleWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight() - seeMoreWidth);
            // With a width of 1080, 36 pixels of padding on each side and a 150-pixel label, the
            // title may use at most 858 pixels and wraps its text within that.
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), 0);

            int contentHeight = Math.max(titleView.getMeasuredHeight(), seeMoreView.getMeasuredHeight());
            setMeasuredDimension(width, contentHeight + getPaddingTop() + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // The title is centred vertically inside the padding: with a content height of 60 and
            // a 46-pixel title, it sits 7 pixels below the top padding.
            LayoutUtils.layout(titleView, getPaddingLeft(),
                    getPaddingTop() + (contentHeight - titleView.getMeasuredHeight()) / 2);
            // The label is right-aligned against the right padding and centred vertically the same
            // way as the title.
            LayoutUtils.layout(seeMoreView, getMeasuredWidth() - getPaddingRight() - seeMoreView.getMeasuredWidth(),
                    getPaddingTop() + (contentHeight - seeMoreView.getMeasuredHeight()) / 2);
        }
    }
}
