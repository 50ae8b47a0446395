/*
 * A grid cell showing an avatar image above a single-line, ellipsized name, both centered
 * horizontally. Binding a model sets the name and starts a Glide load of the avatar with a
 * rounded-corner transform sized from the avatar edge. Tapping the cell opens the user page for
 * the bound model's user id. clearImage lets the owner cancel the avatar load when the cell is no
 * longer shown.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.auditor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.DimensionHelper;
import unnamed.RoundedCornerTransformation;
import unnamed.SafeClickListener;

public class WaItemView extends WaBaseRecycleItem<AuditorItemModel> {
    private int mPadding;
    private int mAvatarSize;

    private ImageView mAvatar;
    private TextView mNameView;

    public WaItemView(@NonNull final Context context) {
        super(context);

        mAvatarSize = DimensionHelper.dpToPx(context, 44);
        // Vertical gap between the avatar's bottom and the name's top. It is added once to the
        // measured height.
        mPadding = DimensionHelper.dpToPx(context, 2);

        mAvatar = new ImageView(context);
        addView(mAvatar);

        mNameView = new TextView(context);
        mNameView.setTextColor(0xff424242);
        mNameView.setTextSize(12);
        mNameView.setGravity(Gravity.CENTER);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setSingleLine();
        addView(mNameView);

        setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Reads the model at tap time, so the cell opens the user from its latest binding.
                FansGroupManager.getInstance().openUserPage(context, mModel.userId);
            }
        });
    }

    @Override
    protected void onModelChanged(AuditorItemModel model) {
        mNameView.setText(model.name);
        // The name's width is measured AT_MOST and it is centered by that width, so a new text
        // needs a fresh measure and layout to stay centered.
        mNameView.requestLayout();

        // DiskCacheStrategy.DATA caches the fetched source data rather than the transformed
        // bitmap. The transform gets the avatar edge and half of it as arguments.
        Glide.with(getContext()).load(model.avatar).diskCacheStrategy(DiskCacheStrategy.DATA).transform(new BitmapTransformation[] {
                new RoundedCornerTransformation(getContext().getApplicationContext(),
                        mAvatarSize, mAvatarSize / 2)
        }).into(mAvatar);
    }

    public void clearImage() {
        // Glide's clear cancels any pending request for the avatar view and releases the image it
        // holds.
        Glide.with(getContext()).clear(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        DimensionHelper.measureView(mAvatar, mAvatarSize, mAvatarSize);
        // A height spec of 0 is size 0 in UNSPECIFIED mode, so the single line takes its natural
        // height. Its width is capped at the cell width, and longer names are ellipsized at the
        // end.
        mNameView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
        // Name height plus avatar plus gap. For example, a 16px name with 44dp and 2dp at density
        // 1 gives 62px.
        setMeasuredDimension(w, mNameView.getMeasuredHeight() + mAvatarSize + mPadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DimensionHelper.layoutView(mAvatar, (getMeasuredWidth() - mAvatarSize) / 2, 0);
        // Reads mAvatar.getBottom(), so the avatar must be laid out in the line before this one.
        DimensionHelper.layoutView(mNameView, (getMeasuredWidth() - mNameView.getMeasuredWidth()) / 2, mAvatar.getBottom() + mPadding);
    }
}
