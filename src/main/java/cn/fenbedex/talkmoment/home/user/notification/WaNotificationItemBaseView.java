/*
 * Base row for the notification list: it shows the sender's avatar with an optional red point, the
 * sender's name followed by a fixed description, a formatted time, and a clickable tinted
 * background behind a content view that each subclass supplies through getContent. Each
 * onModelChanged stores the model, resets the name and avatar, then requests the sender's info
 * from UserInfoCache; the result is posted back to the view and applied only if the row still
 * shows that sender. A click on the avatar or name opens the sender's user page, and a click on
 * the background dispatches a RecommendCommentAction. onMeasure and onLayout place every child by
 * hand in a column to the right of the avatar.
 */
package cn.fenbedex.talkmoment.home.user.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.TimeUtil;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendCommentAction;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.ActionDispatcher;
import unnamed.Analytics;
import unnamed.DimensionHelper;
import unnamed.KeyboardUtils;
import unnamed.RedPointView;
import unnamed.SafeClickListener;
import unnamed.UserInfo;
import unnamed.UserInfoCache;
import unnamed.UserInfoRequest;
import unnamed.ne;
import unnamed.oj;
import unnamed.ow;
import unnamed.rc;

public abstract class WaNotificationItemBaseView extends WaBaseRecycleItem<WaNotificationModel> {
    public static int TYPE_TEXT = 0;
    public static int TYPE_IMAGE = 1;

    /**
     * Set on every bind; the click listeners and the info callback read it when they run, so they
     * always act on the model currently bound.
     */
    private WaNotificationModel mModel;
    private int mPadding, mSidePadding, mInnerPadding;
    private int mAvatarSize;
    private ImageView mAvatar;
    private TextView mNameTextView;
    private TextView mTimeView;
    private View mContentBg;
    private FrameLayout mContent;
    private TextView mDescTextView;
    private RedPointView mRedPoint;

    public WaNotificationItemBaseView(@NonNull final Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        mPadding = DimensionHelper.dipToPx(context, 16);
        mSidePadding = DimensionHelper.dipToPx(context, 12);
        mInnerPadding = DimensionHelper.dipToPx(context, 8);
        mAvatarSize = DimensionHelper.dipToPx(context, 36);

        mAvatar = new ImageView(context);
        mAvatar.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.getInstance().onEvent(getContext(),"notice_like_userpic");
                FansGroupManager.getInstance().openUserPage(context, (int) mModel.mSendUid);
            }
        });
        addView(mAvatar);

        mRedPoint = new RedPointView(context);
        addView(mRedPoint);

        mNameTextView = new TextView(context);
        mNameTextView.setTextColor(0xFF6E72FF);
        mNameTextView.setTextSize(13);
        mNameTextView.setSingleLine();
        mNameTextView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                FansGroupManager.getInstance().openUserPage(context, (int) mModel.mSendUid);
            }
        });
        addView(mNameTextView);

        mDescTextView = new TextView(context);
        mDescTextView.setTextColor(0xFF424242);
        mDescTextView.setTextSize(13);
        mDescTextView.setText("赞了你");
        addView(mDescTextView);

        mTimeView = new TextView(context);
        mTimeView.setTextColor(0xFFA9A9A9);
        mTimeView.setTextSize(10);
        addView(mTimeView);

        mContentBg = new View(context);
        mContentBg.setBackgroundColor(DimensionHelper.getColor(context, R.color.color_cover));
        mContentBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(getContext(),"notice_like_comment");
                // A lego id of 0 means there is no comment to open; the analytics event above is
                // still logged for such clicks.
                if (mModel.mLegoId == 0L) {
                    return;
                }
                AppManager.getInstance().dispatch(new RecommendCommentAction(getContext(), mModel.mLegoId, mModel.mMsgId), new ActionDispatcher.DefaultAction());
            }
        });
        addView(mContentBg);

        // Called from this constructor, before any subclass constructor body or field initializer
        // runs, so implementations must create their view lazily and must not rely on subclass
        // state.
        mContent = getContent();
        addView(mContent);
    }

    /**
     * Must return the same non-null view on every call, because subclasses bind data into the
     * instance added here.
     */
    protected abstract FrameLayout getContent();

    @Override
    protected void onModelChanged(WaNotificationModel model) {
        mModel = model;

        if (model.mHasRed) {
            mRedPoint.setVisibility(VISIBLE);
        } else {
            mRedPoint.setVisibility(GONE);
        }

        // The name is cleared so a recycled row never shows the previous sender while the new info
        // loads.
        mNameTextView.setText("");
        mTimeView.setText(TimeUtil.formatTime(model.mTime));

        ne.a(mAvatar);
        // The avatar is reset to the default picture before the async lookup, for the same reason.
        mAvatar.setImageResource(R.mipmap.default_headpic_20);

        // The key names the sender of this bind. The posted callback compares the result's key with
        // the sender of the model bound now, so late results for an earlier model are dropped.
        final String userKey = "userbot_" + model.mSendUid;
        UserInfoCache.getInstance(getContext()).load(userKey).addListener(new UserInfoRequest.Listener() {
            // On failure the row keeps the empty name and the default avatar set above.
            @Override
            public void onFailed() {

            }

            @Override
            public void onUserInfo(final String key, final UserInfo info) {
                post(new UiTask() {
                    @Override
                    public void execute() {
                        // the view may have been rebound to another user meanwhile
                        if (key == null || !key.equals("userbot_" + mModel.mSendUid)) {
                            return;
                        }
                        loadAvatar(info.getAvatarUrl());
                        mNameTextView.setText(info.getName());
                        mNameTextView.requestLayout();
                    }
                });
            }

            @Override
            public String getTag() {
                // The tag is this view's identity hash in hex, so each row registers its listeners
                // under its own tag.
                return Integer.toHexString(System.identityHashCode(WaNotificationItemBaseView.this));
            }
        });
    }

    @Override
    public void release() {
        ne.a(mAvatar);
    }

    protected void loadAvatar(String avatarUrl) {
        // No load is started once KeyboardUtils.isDestroyed reports the context as destroyed.
        if (KeyboardUtils.isDestroyed(getContext())) {
            return;
        }
        ne
                .b(getContext())
                .a(avatarUrl)
                .a(oj.SOURCE)
                .d()
                .a(new rc(getContext().getApplicationContext()) {
                    @Override
                    protected Bitmap a(ow bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
                        // The bitmap is first fitted to the avatar square, then given a corner
                        // radius of half its side, which makes it a circle; at density 3 a 36dp
                        // avatar is 108px with radius 54.
                        Bitmap bitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, mAvatarSize, mAvatarSize);
                        Bitmap roundCoverBitmap = WaBitmapUtil.createRoundCornerIcon(bitmap, mAvatarSize, mAvatarSize / 2, 0);
                        // The intermediate bitmap is recycled only after the rounded copy exists;
                        // the returned bitmap is the new one.
                        bitmap.recycle();
                        return roundCoverBitmap;
                    }

                    @Override
                    public String a() {
                        return "avatar";
                    }
                }).a(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        DimensionHelper.measureExactly(mAvatar, mAvatarSize, mAvatarSize);
        // A spec of 0 is UNSPECIFIED with size 0, so the red point, description and time take
        // their natural size.
        mRedPoint.measure(0, 0);
        mDescTextView.measure(0, 0);
        // The name gets what is left of the row: width minus both side paddings, the avatar, two
        // inner gaps and the description width; at density 2 with width 720 and a 100px
        // description that is 720 − 48 − 72 − 32 − 100 = 468px at most.
        mNameTextView.measure(MeasureSpec.makeMeasureSpec(width - mSidePadding * 2 - mAvatarSize - mInnerPadding * 2 - mDescTextView.getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
        mTimeView.measure(0, 0);
        // The background spans from the text column's start, side padding plus avatar plus one
        // inner gap, to one side padding from the right edge; for the same numbers, 720 − 48 − 16
        // − 72 = 584px.
        int bgWidth = width - mSidePadding * 2 - mInnerPadding - mAvatarSize;
        mContent.measure(MeasureSpec.makeMeasureSpec(bgWidth - mInnerPadding * 2, MeasureSpec.AT_MOST), 0);
        // The content may use the background width minus two inner gaps, and the background is as
        // tall as the content plus an inner gap above and below.
        DimensionHelper.measureExactly(mContentBg, bgWidth, mContent.getMeasuredHeight() + mInnerPadding * 2);

        // Height stacks top padding, name, a 4dp gap, time, an inner gap, the background and
        // bottom padding; the avatar height is not added, as it sits beside the name and time.
        setMeasuredDimension(width, mPadding + mNameTextView.getMeasuredHeight() + DimensionHelper.dipToPx(getContext(), 4) + mTimeView.getMeasuredHeight() + mInnerPadding + mContentBg.getMeasuredHeight() + mPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = mSidePadding;
        int top = mPadding;
        DimensionHelper.layoutAt(mAvatar, left, top);
        // The red point is pinned to the avatar's top-right corner, overlapping the avatar.
        DimensionHelper.layoutAt(mRedPoint, mAvatar.getRight() - mRedPoint.getMeasuredWidth(), mAvatar.getTop());
        left += (mAvatarSize + mInnerPadding);
        DimensionHelper.layoutAt(mNameTextView, left, top);
        // The description sits right after the name's measured width plus one inner gap, so a long
        // name pushes it right only up to the width cap set in onMeasure.
        DimensionHelper.layoutAt(mDescTextView, left + mNameTextView.getMeasuredWidth() + mInnerPadding, top);

        top += mNameTextView.getMeasuredHeight();
        top += DimensionHelper.dipToPx(getContext(), 4);

        DimensionHelper.layoutAt(mTimeView, left, top);
        top += mTimeView.getMeasuredHeight();
        top += mInnerPadding;
        DimensionHelper.layoutAt(mContentBg, left, top);
        // The content is inset by one inner gap on the left and top, matching the two gaps added
        // to the background size in onMeasure.
        DimensionHelper.layoutAt(mContent, left + mInnerPadding, top + mInnerPadding);
    }
}
