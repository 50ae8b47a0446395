/*
 * Draws one topic row in search results as a 60 dp white row, with a fixed icon drawable on the
 * left and the topic title in a single grey line beside it, taken from TopicModel.getTitle() on
 * each bind.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DimensionHelper;

/**
 * 搜索结果 - 话题项
 */
public class WaChatSearchResultTopicItem extends WaBaseRecycleItem<TopicModel> {

    private ImageView mIcon;
    private TextView mTextView;

    private int mHeight, mIconOffSetX, mIconToText, mTextWidth;

    public WaChatSearchResultTopicItem(@NonNull Context context) {
        super(context);
        mHeight = DimensionHelper.dp2px(context, 60);
        mIconOffSetX = DimensionHelper.dp2px(context, 12);
        mIconToText = DimensionHelper.dp2px(context, 4);
        mTextWidth = DimensionHelper.dp2px(context, 300);

        setBackgroundColor(Color.WHITE);

        mIcon = new ImageView(context);
        mIcon.setImageResource(R.drawable.search_topic_icon);
        addView(mIcon);

        mTextView = new TextView(context);
        mTextView.setTextSize(15);
        mTextView.setTextColor(0xFF808080);
        mTextView.setLines(1);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTextView);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = mHeight;

        // A 0 spec is UNSPECIFIED, so the icon takes its drawable's own size; the title gets a
        // fixed 300 dp width and the full row height, and its gravity centres the single line
        // vertically.
        mIcon.measure(0, 0);
        DimensionHelper.measure(mTextView, mTextWidth, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int newLeft = mIconOffSetX;
        // Centres the icon in the row: if mHeight is 60 and the icon is 24 high, its top is 18.
        int newTop = (mHeight - mIcon.getMeasuredHeight()) / 2;
        DimensionHelper.layout(mIcon, newLeft, newTop);

        // The text starts after the icon plus a 4 dp gap and spans the row from its top edge.
        newLeft += mIcon.getMeasuredWidth() + mIconToText;
        newTop = 0;
        DimensionHelper.layout(mTextView, newLeft, newTop);

        newLeft = mIconOffSetX;
        newTop = getMeasuredHeight() - 1;

    }

    @Override
    protected void onModelChanged(TopicModel topicModel) {
        mTextView.setText(topicModel.getTitle());
    }
}
