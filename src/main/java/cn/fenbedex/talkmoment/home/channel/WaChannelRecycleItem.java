/*
 * Row view for one chat room, with a circular avatar on the left and a bold single-line name above
 * a grey single-line description. Binding loads the avatar through Glide with a crop-and-round
 * transformation, fills both texts, and registers the row as the model's listener, so later
 * changes refresh only the description. A tap asks ChatRoomManager to open the bound room, and
 * release clears the avatar's Glide request.
 */
package cn.fenbedex.talkmoment.home.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DimensionHelper;

public class WaChannelRecycleItem extends WaBaseRecycleItem<ChatRoomModel> implements ChatRoomModel.ChatRoomListener {

    /**
     * Pixel values converted from 16dp and 50dp in the constructor.
     */
    int mPadding;
    int mAvatarSize;

    ImageView mAvatar;
    TextView mTitleView;
    TextView mSubTitle;


    public WaChannelRecycleItem(@NonNull Context context) {
        super(context);
        mAvatarSize = DimensionHelper.dipToPx(context, 50);
        mPadding = DimensionHelper.dipToPx(context, 16);

        mAvatar = new ImageView(context);
        addView(mAvatar);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(16);
        mTitleView.setTextColor(0xff1f314a);
        mTitleView.setSingleLine();
        mTitleView.setPadding(mPadding,0, mPadding, 0);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.getPaint().setFakeBoldText(true);
        addView(mTitleView);

        mSubTitle = new TextView(context);
        mSubTitle.setTextSize(14);
        mSubTitle.setTextColor(0xff8c95a2);
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitle.setSingleLine();
        mSubTitle.setPadding(mPadding,0, mPadding, 0);
        addView(mSubTitle);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mModel is read at tap time, so the room opened is the one bound when tapped.
                ChatRoomManager.getInstance().openChatRoom(mModel, context);
            }
        });
    }

    @Override
    protected void onModelChanged(ChatRoomModel model) {

        // Load the avatar cropped to a square and rounded into a circle
        Glide.with(getContext())
                .load(model.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new BitmapTransformation[]{new BitmapTransformation() {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        // The avatar is resized to the avatar size in pixels; a corner radius of
                        // half that side turns the square into a circle.
                        Bitmap cornerOutBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, mAvatarSize, mAvatarSize);
                        Bitmap bitmap = WaBitmapUtil.createRoundCornerBitmap(cornerOutBitmap, mAvatarSize/2);
                        // Only the rounded copy is returned, so the intermediate bitmap is
                        // recycled here.
                        cornerOutBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public void updateDiskCacheKey(MessageDigest messageDigest) {
                        // A constant key, so every row's transformed avatar is cached under the
                        // same transformation identity.
                        messageDigest.update("c_r_avatar".getBytes(CHARSET));
                    }
                }}).into(mAvatar);
        mTitleView.setText(model.getName());
        mSubTitle.setText(model.getDescription());
        // After this, onChanged refreshes the description whenever the model reports a change.
        model.setListener(this);
    }

    @Override
    public void release() {
        Glide.with(getContext()).clear(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        DimensionHelper.measureExactly(mAvatar, mAvatarSize, mAvatarSize);

        // The text width leaves out the left padding and the avatar; each text adds its own
        // horizontal padding. A height spec of 0 is UNSPECIFIED, so each text takes its natural
        // height.
        mTitleView.measure(MeasureSpec.makeMeasureSpec(width - mPadding - mAvatarSize, MeasureSpec.EXACTLY), 0);
        mSubTitle.measure(MeasureSpec.makeMeasureSpec(width - mPadding - mAvatarSize, MeasureSpec.EXACTLY), 0);

        // With an avatar of 150, texts of 60 and 50 and a padding of 48, the height is max(150,
        // 110) + 96 = 246.
        int height = Math.max(mAvatarSize, mTitleView.getMeasuredHeight() + mSubTitle.getMeasuredHeight()) + mPadding * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int leftPadding = mPadding;
        int topPadding = mPadding;

        // The avatar is centered vertically, whatever the row height.
        DimensionHelper.layoutView(mAvatar, leftPadding, (getMeasuredHeight() - mAvatarSize) / 2);
        leftPadding += mAvatarSize;

        DimensionHelper.layoutView(mTitleView, leftPadding, topPadding);

        // The subtitle is anchored to the bottom padding and the title to the top, so any extra
        // height falls between them.
        topPadding = getMeasuredHeight() - mPadding - mSubTitle.getMeasuredHeight();
        DimensionHelper.layoutView(mSubTitle, leftPadding, topPadding);
    }

    @Override
    public void onChanged() {
        mSubTitle.setText(mModel.getDescription());
    }
}
