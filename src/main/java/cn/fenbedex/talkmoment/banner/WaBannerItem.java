/*
 * Draws one carousel card at a fixed 300 x 168 dp. The card holds the banner image, a dark
 * gradient strip along the bottom with the title and an optional icon or fan-group avatar, and a
 * small top-right tag naming the jump type. setModel releases the previous images and binds the
 * tag, icon and title. The main image is loaded by Glide only when the card is attached to a
 * window. A tap opens the model's jump target through AppManager and logs an analytics event.
 */
package cn.fenbedex.talkmoment.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.AvatarView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.Analytics;
import unnamed.LayoutUtils;
import unnamed.AppState;
import unnamed.ImageRecycler;
import unnamed.CornerTransform;

public class WaBannerItem extends WaBaseRecycleItem<BannerData> {

    private ImageView           mImageView;
    private TextView            mTitleView;
    private ImageView           mIconView;
    private TextView            mSignView;
    private View                mBgView;

    private AvatarView          mFansGroupAvatarView;

    /**
     * These fixed sizes are the card's measured size whatever the parent offers; mWidth matches
     * the itemWidth that BannerView centres.
     */
    private int                 mHeight = LayoutUtils.dp(168);

    private int                 mAvatarSize = LayoutUtils.dp(20);

    private int                 mWidth = LayoutUtils.dp(300);

    public WaBannerItem(@NonNull Context context) {
        super(context);


        mImageView = new ImageView(context);
        addView(mImageView);

        mBgView = new View(context);

        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        // Fades from transparent at the top to translucent black at the bottom, darkening the
        // image behind the white title.
        mDrawable.setColors(new int[]{
                Color.TRANSPARENT,
                0x80000000
        });


        int mRadius = LayoutUtils.dp(8);

        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // bottom corners are rounded, matching the 8 dp corners given to the image.
        mDrawable.setCornerRadii(new float[]{
                0, 0,
                0, 0,
                mRadius, mRadius,
                mRadius, mRadius
        });


        mBgView.setBackground(mDrawable);
        addView(mBgView);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(16);
        mTitleView.setTextColor(Color.WHITE);
        // The 36 dp left inset clears the 20 dp icon laid out at 12 dp, leaving a 4 dp gap.
        // setModel switches the inset to 16 dp when there is no icon.
        mTitleView.setPadding(LayoutUtils.dp(36), 0, LayoutUtils.dp(16), 0);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleView);

        mIconView = new ImageView(context);
        addView(mIconView);

        mFansGroupAvatarView = new AvatarView(context);
        addView(mFansGroupAvatarView);


        mSignView = new TextView(context);
        mSignView.setTextColor(Color.WHITE);
        mSignView.setTextSize(11);
        mSignView.setPadding(LayoutUtils.dp(8), 0, LayoutUtils.dp(8), 0);
        addView(mSignView);

        GradientDrawable mSignDrawable = new GradientDrawable();
        mSignDrawable.setColor(0x33000000);

        int mSignRadius = LayoutUtils.dp(4);

        mSignDrawable.setCornerRadii(new float[]{
                mSignRadius, mSignRadius,
                mSignRadius, mSignRadius,
                mSignRadius, mSignRadius,
                mSignRadius, mSignRadius
        });

        mSignView.setBackground(mSignDrawable);

        setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, View view) {
                // Rapid repeat taps are dropped. The analytics event is logged even when no model
                // is bound.
                if (AppState.isFastClick()) {
                    return;
                }

                if (mModel != null) {
                    AppManager.getInstance().openJump(getContext(), mModel.jumpType, mModel.jumpKey);
                }

                Analytics.getInstance().onEvent(getContext(), "group_carousel_click");
            }
        });
    }

    @Override
    protected void onModelChanged(BannerData model) {
    }

    @Override
    public void setModel(BannerData model) {
        super.setModel(model);

        // Recycles the images from the previous binding before anything new is loaded into these
        // views.
        release();

        boolean isFansGroup = false;

        // jumpType must be non-null, because switching on a null String throws. Unknown types
        // clear the tag, and only group marks the entry as a fan group.
        switch (mModel.jumpType) {
            case "lego":
                mSignView.setText("帖子");
                break;
            case "url":
                mSignView.setText("网页");
                break;
            case "vote":
                mSignView.setText("比赛");
                break;
            case "group":
                mSignView.setText("圈子");
                isFansGroup = true;
                break;
            case "activity":
                mSignView.setText("活动");
                break;
            default:
                mSignView.setText("");
                break;
        }

        // An empty icon hides both icon views and narrows the title inset to 16 dp.
        if (AppState.isEmpty(model.icon)) {
            mIconView.setVisibility(View.GONE);
            mFansGroupAvatarView.setVisibility(View.GONE);

            mTitleView.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), 0);
        } else {
            if (isFansGroup) {
                mIconView.setVisibility(View.GONE);
                mFansGroupAvatarView.setVisibility(View.VISIBLE);

                FansGroupModel fansGroupModel = mModel.fansGroup;

                // Without a cached group, the banner icon serves as a placeholder avatar while the
                // group is fetched by jumpKey. The fetched group is stored on the model, so later
                // bindings of this entry skip the fetch, including the repeated copies
                // BannerLoader appends.
                if (fansGroupModel == null) {
                    mFansGroupAvatarView.setAvatar(model.icon, mAvatarSize);

                    FansGroupManager.getInstance().fetchGroup(model.jumpKey, new ResultCallback<FansGroupModel>() {
                        @Override
                        public void onResult(FansGroupModel groupModel) {
                            if (groupModel == null) {
                                return;
                            }

                            // the item may have been rebound to another banner meanwhile
                            if (mModel.jumpKey.equals(groupModel.id)) {
                                mModel.fansGroup = groupModel;
                                mFansGroupAvatarView.setAvatar(groupModel.avatar, mAvatarSize);
                                mFansGroupAvatarView.setBorder(groupModel.style.getBorderColor(), groupModel.style.getBorderWidth());
                            }
                        }
                    });
                } else {
                    mFansGroupAvatarView.setAvatar(fansGroupModel.avatar, mAvatarSize);
                    mFansGroupAvatarView.setBorder(fansGroupModel.style.getBorderColor(), fansGroupModel.style.getBorderWidth());
                }

            } else {
                ImageRecycler.loadImage(mIconView, model.icon);
                mIconView.setVisibility(View.VISIBLE);
                mFansGroupAvatarView.setVisibility(View.GONE);
            }

            mTitleView.setPadding(LayoutUtils.dp(36), 0, LayoutUtils.dp(16), 0);
        }

        mTitleView.setText(mModel.title);
        // Padding and icon visibility may have changed above, so layout has to run again.
        mTitleView.requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mModel == null) {
            return;
        }

        // The main image is loaded on attach rather than in setModel, and only when a model is
        // bound. Glide draws it without animation, downsampled with CENTER_OUTSIDE, rounded to 8
        // dp, and requested at 0.7 of the target size.
        CornerTransform.Builder builder = new CornerTransform.Builder();
        builder.radius = LayoutUtils.dp(8);

        Glide.with(getContext()).load(mModel.url)
                .apply(new RequestOptions().dontAnimate().downsample(DownsampleStrategy.CENTER_OUTSIDE).transform(new CornerTransform(WaApplication.sContext, builder)).sizeMultiplier(0.7f))
                .into(mImageView);
    }

    /**
     * Recycles all three image views; setModel calls this before binding new data.
     */
    @Override
    public void release() {
        super.release();

        ImageRecycler.recycle(mImageView);
        ImageRecycler.recycle(mIconView);
        ImageRecycler.recycle(mFansGroupAvatarView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width sizes only the title and the gradient strip; the image and the card
        // itself use the fixed mWidth and mHeight.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        LayoutUtils.measureExactly(mImageView, mWidth, mHeight);

        LayoutUtils.measureExactly(mIconView, mAvatarSize, mAvatarSize);
        LayoutUtils.measureExactly(mFansGroupAvatarView, mAvatarSize, mAvatarSize);


        // An exact width with an unspecified height (a spec of 0) lets the single-line title pick
        // its own height.
        mTitleView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);

        // Strip height is the title height plus 8 dp above and below. For example, a 60 px title
        // at density 3 gives 60 + 48 = 108 px.
        LayoutUtils.measureExactly(mBgView, width, mTitleView.getMeasuredHeight() + 2 * LayoutUtils.dp(8));

        // Unspecified in both directions, so the tag wraps its text plus padding.
        mSignView.measure(0, 0);

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutAt(mImageView, 0, 0);
        // The tag sits 16 dp in from the right and top edges, and the strip is pinned to the
        // bottom.
        LayoutUtils.layoutAt(mSignView, getMeasuredWidth() - mSignView.getMeasuredWidth() - LayoutUtils.dp(16), LayoutUtils.dp(16));
        LayoutUtils.layoutAt(mBgView, 0, getMeasuredHeight() - mBgView.getMeasuredHeight());


        // The title starts at x 0 and relies on its own left padding to clear the icon, which is
        // placed 12 dp in.
        LayoutUtils.layoutCenterVertical(mTitleView, mBgView, 0);

        if (mIconView.getVisibility() == View.VISIBLE) {
            LayoutUtils.layoutCenterVertical(mIconView, mBgView, LayoutUtils.dp(12));
        }

        if (mFansGroupAvatarView.getVisibility() == View.VISIBLE) {
            LayoutUtils.layoutCenterVertical(mFansGroupAvatarView, mBgView, LayoutUtils.dp(12));
        }
    }
}
