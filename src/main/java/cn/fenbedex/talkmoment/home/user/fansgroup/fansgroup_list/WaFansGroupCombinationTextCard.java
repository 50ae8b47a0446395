/*
 * Shows an item's summary as a single padded block of text. When the model changes, the card
 * passes the summary to TextContent. TextContent measures its TextView only when there is text, so
 * an empty summary gives the card a height of zero. The outer card takes its height from
 * TextContent and places it at the origin.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.CardModel;

import unnamed.ContentProvider;
import unnamed.DimensionHelper;

public class WaFansGroupCombinationTextCard extends WaFansGroupCombinationBasicCard {

    /**
     * Holds the only child; all insets live inside its TextView.
     */
    private TextContent mContentView;

    public WaFansGroupCombinationTextCard(@NonNull Context context) {
        super(context);

        mContentView = new TextContent(context);

        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card adds no padding of its own; its height is whatever TextContent measures.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        DimensionHelper.setViewSize(mContentView, width, height);
        height += mContentView.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DimensionHelper.setViewPosition(mContentView, 0, 0);
    }

    @Override
    protected void onModelChanged(CardModel model) {
        super.onModelChanged(model);

        // Assumes the item is a ContentProvider. A null summary clears the text, so the card takes
        // no space.
        String summary = ((ContentProvider) model.getItem()).getSummary();
        if (summary != null) {
            mContentView.setContentText(summary);
        } else {
            mContentView.setContentText("");
        }
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    class TextContent extends ViewGroup {

        private TextView textView;

        public TextContent(Context context) {
            super(context);

            textView = new TextView(context);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(DimensionHelper.getDimensionSize(context, R.dimen.text_size_medium));
            textView.setIncludeFontPadding(false);
            textView.setTextColor(DimensionHelper.getColor(context, R.color.text_primary));
            // The TextView carries all four card paddings, which is why both views are placed at
            // 0,0.
            textView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            textView.setLineSpacing(0, 1.2f);
            addView(textView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;

            // With empty text the TextView is not measured and the height stays 0, so the card
            // collapses.
            if (textView.getText().toString() != null && textView.getText().toString().length() > 0) {
                textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                height += textView.getMeasuredHeight();
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The TextView is placed at 0,0 even when it was skipped during measuring.
            DimensionHelper.setViewPosition(textView, 0, 0);
        }

        public void setContentText(String text) {
            textView.setText(text);
        }
    }
}
