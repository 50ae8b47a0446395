/*
 * Draws one follow row of a fixed 48 dp height, with a title on the left, a rounded status button
 * on the right showing whether the item is followed, a thin divider across the top, and a tag
 * label created hidden. Binding copies the tag, title and status text from FollowModel and
 * requests layout. Tapping the status button passes the row's current title text to the
 * FollowListener given at construction.
 */
package cn.fenbedex.talkmoment.framework.follow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import unnamed.LayoutUtils;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import io.bugtags.ui.R;

import unnamed.DimensionHelper;

public class WaFollowItem extends WaBaseRecycleItem<FollowModel> {
    private TextView mTagTv;
    private TextView mTitleTv;
    private TextView mStatusTv;
    private View mLine;
    private int mTopHeight;
    private int mBtnSize;
    private int mPaddingY;
    private int mPadding;
    private int mTextPadding;//文本间的padding
    private int mDividerHeight;
    /**
     * A null listener is allowed; the click handler checks for it and then does nothing.
     */
    public WaFollowItem(@NonNull Context context, final FollowListener listener) {
        super(context);
        setBackgroundColor(DimensionHelper.getColor(context, cn.fenbedex.talkmoment.R.color.white));
        mPadding = DimensionHelper.dp2px(context, 16);
        mTopHeight = DimensionHelper.dp2px(context, 32);
        mBtnSize = DimensionHelper.dp2px(context,54);
        mPaddingY = DimensionHelper.dp2px(context,8);
        mTextPadding = DimensionHelper.dp2px(context,4);
        mDividerHeight = DimensionHelper.dp2px(context,1);
        mTagTv = new TextView(context);
        mTagTv.setTextColor(DimensionHelper.getColor(context, cn.fenbedex.talkmoment.R.color.white));
        GradientDrawable gradientDrawableTag = new GradientDrawable();
        gradientDrawableTag.setCornerRadius(2.0F);
        gradientDrawableTag.setColor(DimensionHelper.getColor(getContext(), cn.fenbedex.talkmoment.R.color.tag_background));
        mTagTv.setBackgroundDrawable(gradientDrawableTag);
        mTagTv.setPadding(mTextPadding,0,mTextPadding,0);
        // The tag starts GONE and nothing in this class changes that, so setting its text in
        // onModelChanged does not make it appear.
        mTagTv.setVisibility(GONE);
        mTagTv.setTextSize(10);
        addView(mTagTv);
        mTitleTv = new TextView(context);
        mTitleTv.setTextColor(DimensionHelper.getColor(context, cn.fenbedex.talkmoment.R.color.text_primary));
        mTitleTv.setTextSize(12);
        addView(mTitleTv);
        mStatusTv = new TextView(context);
        mStatusTv.setTextColor(DimensionHelper.getColor(context, cn.fenbedex.talkmoment.R.color.white));
        mStatusTv.setTextSize(12);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Rounded 12 dp corners on a grey fill; the padding leaves 16 dp on each side of the label
        // and 4 dp above and below it.
        gradientDrawable.setCornerRadius(DimensionHelper.dp2px(getContext(),12));
        gradientDrawable.setColor(DimensionHelper.getColor(getContext(),R.color.btg_global_gray));
        mStatusTv.setBackgroundDrawable(gradientDrawable);
        mStatusTv.setPadding(mPadding,mTextPadding,mPadding,mTextPadding);
        mStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the title from the TextView at click time, so the listener receives
                // whatever onModelChanged last set, not a model reference.
                if (listener != null) listener.onFollowClick(mTitleTv.getText().toString());
            }
        });
        addView(mStatusTv);
        mLine = new View(context);
        mLine.setBackgroundColor(DimensionHelper.getColor(context, cn.fenbedex.talkmoment.R.color.divider));
        addView(mLine);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width =MeasureSpec.getSize(widthSpec);
        // Height is always 48 dp, ignoring heightSpec, while the row width comes from the parent's
        // spec.
        int height = LayoutUtils.dp2px(getContext(),48);

        // Specs of 0 are UNSPECIFIED, so each text view measures to its text's natural size with
        // no width limit, while the divider is measured at the full width and 1 px high.
        mTagTv.measure(0,0);
        mTitleTv.measure(0,0);
        mStatusTv.measure(0,0);
        DimensionHelper.measure(mLine,width,1);


        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int newLeft = mPadding;
        // Tag and title are each centred vertically, and both start at the same left padding.
        int newTop = (getMeasuredHeight() - mTagTv.getMeasuredHeight()) /2;
        DimensionHelper.layout(mTagTv, newLeft, newTop);

        newLeft = mPadding;
        newTop = (getMeasuredHeight() - mTitleTv.getMeasuredHeight()) /2;
        DimensionHelper.layout(mTitleTv, newLeft, newTop);

        // Right-aligns the button: with width 1080, mPadding 48 and a button 200 wide, its left
        // edge is 832.
        newLeft = getMeasuredWidth() - mPadding - mStatusTv.getMeasuredWidth();
        newTop = (getMeasuredHeight() - mStatusTv.getMeasuredHeight()) /2;
        DimensionHelper.layout(mStatusTv, newLeft, newTop);

        newLeft = 0;
        newTop = 0;
        // The divider sits at the row's top edge, which separates each row from the one above it.
        DimensionHelper.layout(mLine, newLeft, newTop);
    }

    @Override
    protected void onModelChanged(FollowModel model) {
        mTagTv.setText(model.getTag());
        mTitleTv.setText(model.getTitle());
        mStatusTv.setText(model.isFollowed() ? "已追踪" : "未追踪");
        // New text changes the natural sizes measured with 0 specs, and the button's right-aligned
        // left edge depends on its width, so a fresh measure and layout is needed.
        requestLayout();
    }


    public interface FollowListener{
        void onFollowClick(String title);
    }
}
