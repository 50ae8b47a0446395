/*
 * Draws one feedback message as a chat bubble. The text wraps at 240dp, and a background view is
 * sized to the text plus padding. The user's own messages sit on the right with one drawable, and
 * other messages sit on the left with another.
 */
package cn.fenbedex.talkmoment.feedback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ViewUtils;

public class WaFeedbackItem extends WaBaseRecycleItem<FeedbackModel> {


    private TextView mTextView;
    private View mBg;

    private final int MAX_WIDTH = 240;

    private int mMaxWidth = ViewUtils.dp2px(MAX_WIDTH);

    public WaFeedbackItem(@NonNull Context context) {
        super(context);

        mPaddingX = ViewUtils.getDimen(R.dimen.feedback_padding_x);
        mPaddingY = ViewUtils.getDimen(R.dimen.text_size_medium);
        mCardPadding = ViewUtils.dp2px(12);
        mCardPaddingTop = ViewUtils.dp2px(12);

        mBg = new View(context);
        addView(mBg);


        mTextView = new TextView(context);
        addView(mTextView);

    }

    @Override
    protected void onModelChanged(FeedbackModel model) {
        mTextView.setText(model.text);
        // The bubble's size follows the text, so a new message needs a fresh measure.
        mTextView.requestLayout();
        if (model.isSelf) {
            mBg.setBackgroundResource(R.drawable.w_feedback_right_bg);
        } else {
            mBg.setBackgroundResource(R.drawable.w_feedback_left_bg);
        }
    }

    private int mPaddingX;
    private int mPaddingY;

    private int mCardPadding;
    private int mCardPaddingTop;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // AT_MOST lets short messages shrink the bubble, while long ones wrap at 240dp.
        int textWidth = View.MeasureSpec.makeMeasureSpec(mMaxWidth, View.MeasureSpec.AT_MOST);
        mTextView.measure(textWidth, 0);

        ViewUtils.measure(mBg, mTextView.getMeasuredWidth() + mPaddingX * 2, mTextView.getMeasuredHeight() + mPaddingY * 2);

        // The row spans the full given width; its height is the bubble plus only the top padding.
        setMeasuredDimension(width, mBg.getMeasuredHeight() + mCardPaddingTop);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int bgLeft = mCardPadding;
        if (mModel.isSelf) {
            // Own messages align to the right edge, e.g. width 360, bubble 200 and padding 12 give
            // a left of 148.
            bgLeft = getMeasuredWidth() - mBg.getMeasuredWidth() - mCardPadding;
        }
        ViewUtils.layout(mBg, bgLeft, mCardPaddingTop);

        // Reads the bubble's position after it is laid out, so these two calls must stay in this
        // order.
        ViewUtils.layout(mTextView, mBg.getLeft() + mPaddingX, mBg.getTop() + mPaddingY);
    }
}
