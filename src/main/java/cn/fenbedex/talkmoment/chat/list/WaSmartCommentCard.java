/*
 * Draws a card with a background drawable, a centered white title and a SmartCommentTipView filled
 * from the card's JSON data. setModel binds that data and then requests layout, because the tip
 * view's height, and so the card's, depends on it. Measuring stacks the title, one padding gap and
 * the tip content into the background's height. Layout insets the background and the tips by
 * mPadding on both sides.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.bar.ChatBarItem;
import cn.fenbedex.talkmoment.chat.bar.TipActions;

import unnamed.Utils;
import unnamed.ViewUtils;

/**
 * 智能评论卡片
 */

public class WaSmartCommentCard extends WaChatBasicCard {

    private View mContentBg;
    private TextView mTitle;
    private SmartCommentTipView mTipContent;
    int mPadding = ViewUtils.dimen(R.dimen.width_5);

    public WaSmartCommentCard(Context context) {
        super(context, "smart_comment");

        mContentBg = new View(context);
        mContentBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.smart_comment_card_bg));
        addView(mContentBg);

        mTitle = new TextView(context);
        mTitle.setText("我要回复");
        mTitle.setTextColor(getColor(R.color.white));
        mTitle.setTextSize(12f);
        addView(mTitle);

        mTipContent = new SmartCommentTipView(context, new TipActions.TipClickListener() {
            @Override
            public void onTipClick(ChatBarItem item) {
                if (Utils.isFastClick()) {
                    return;
                }
            }
        });

        addView(mTipContent);
    }

    @Override
    public void setModel(CardModel mModel) {
        this.mModel = mModel;
        mTipContent.bindData(mModel.getJsonData());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mTitle.measure(0, 0);
        ViewUtils.measureView(mTipContent, width - mPadding * 2, 0);
        // The background height is title + mPadding + tips; e.g. 16px + 5px + 60px = 81px.
        // mPaddingY is added only to the card's measured height, which leaves that space below the
        // background.
        int height = mTitle.getMeasuredHeight() + mPadding + mTipContent.getMeasuredHeight();
        ViewUtils.measureView(mContentBg, width - mPadding * 2, height);
        setMeasuredDimension(width, height + mPaddingY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The title starts mPadding below the background's top, so the tips placed under it end
        // exactly at the background's measured bottom.
        int offset = mPadding;
        ViewUtils.layoutView(mContentBg, mPadding, 0);
        // The title is centered on the full card width, which matches the background's center
        // because the background is inset equally on both sides.
        ViewUtils.layoutView(mTitle, (getMeasuredWidth() - mTitle.getMeasuredWidth()) / 2, offset);
        offset += mTitle.getMeasuredHeight();
        ViewUtils.layoutView(mTipContent, mPadding, offset);
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }
}
