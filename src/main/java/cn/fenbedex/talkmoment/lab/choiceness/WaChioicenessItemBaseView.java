/*
 * Base card for the choiceness list, with a like bar pinned to its bottom edge. Subclasses add
 * their content views and measure them, calling super.onLayout to place the bar. The bar shows a
 * like icon, the count and a divider line, and it is hidden when the card has no state model or
 * zero likes.
 */
package cn.fenbedex.talkmoment.lab.choiceness;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DimensionHelper;

public abstract class WaChioicenessItemBaseView extends WaBaseRecycleItem<CardModel> {

    /**
     * A 16dp inset. Subclasses use it, and LikeBarView uses it through the outer instance.
     */
    protected int mPadding;
    protected LikeBarView mBottomView;


    public WaChioicenessItemBaseView(Context context) {
        super(context);

        mPadding = DimensionHelper.dp(context, 16);
        mBottomView = new LikeBarView(context);
        addView(mBottomView);
    }

    public View getBottomView() {
        return mBottomView;
    }

    @Override
    public void setModel(CardModel model) {
        super.setModel(model);

        WaBasicCardStateModel stateModel =model.stateModel;

        // A null stateModel and a like count of 0 both hide the bar.
        if (null != stateModel && stateModel.getLikeNum() != 0) {
            mBottomView.setLikeCount(stateModel.getLikeNum());
            mBottomView.setVisibility(VISIBLE);
        } else {
            mBottomView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // This base measure takes both sizes straight from the specs. Subclasses override it to
        // compute their own height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        mBottomView.measure(widthMeasureSpec, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Pins the bar to the bottom: its top is the card height minus the bar height.
        int pl = 0, pt = getMeasuredHeight() - mBottomView.getMeasuredHeight();

        DimensionHelper.setPosition(mBottomView, pl, pt);
    }

    class LikeBarView extends ViewGroup {

        private ImageView mIcon;
        private TextView mCount;
        private View mDivider;

        public LikeBarView(Context context) {
            super(context);

            mIcon = new ImageView(context);
            mIcon.setImageResource(R.drawable.activity_card_like_icon);
            addView(mIcon);

            mCount = new TextView(context);
            mCount.setTextColor(0xffA9A9A9);
            mCount.setTextSize(12);
            // A placeholder that setLikeCount replaces.
            mCount.setText("111");
            addView(mCount);

            mDivider = new View(context);
            mDivider.setBackgroundColor(0xffededed);
            addView(mDivider);
        }

        public void setLikeCount(long count) {
            mCount.setText("" + count);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            mIcon.measure(0, 0);
            mCount.measure(0, 0);

            // The divider is 32dp narrower than the bar, which leaves 16dp on each side, and 1
            // high.
            DimensionHelper.setSize(mDivider, width - DimensionHelper.dp(getContext(), 32), 1);

            // The bar is always 40dp tall.
            setMeasuredDimension(width, DimensionHelper.dp(getContext(), 40));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The icon sits at 16dp from the left and 14dp from the top, and the count starts 21dp
            // to its right.
            int pl = mPadding, pt = DimensionHelper.dp(getContext(), 14);
            DimensionHelper.setPosition(mIcon, pl, pt);

            DimensionHelper.setPosition(mCount, pl + DimensionHelper.dp(getContext(), 21), pt);

            // The divider sits on the bar's last 1dp.
            pt = getMeasuredHeight() - DimensionHelper.dp(getContext(), 1);

            DimensionHelper.setPosition(mDivider, pl, pt);

        }
    }
}
