/*
 * Renders one row of the system notification list: a round avatar with an unread dot, the sender's
 * nickname, a fixed request line, a formatted time and a follow button whose look and action
 * depend on the model's followState. Binding in onModelChanged resets the row, then asks
 * UserInfoLoader for the user and fills the avatar and nickname once the matching record arrives.
 * Tapping the button posts a follow or unfollow request. On a reply with err_no 0, updateFollow
 * moves followState to its next value and setFollow redraws the button. onMeasure and onLayout
 * place every child by hand in a 68dp tall row.
 */
package cn.fenbedex.talkmoment.home.user.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.TimeFormatUtil;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import com.igexin.sdk.GTServiceManager;

import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BitmapPool;
import unnamed.BitmapTransformation;
import unnamed.DimensionHelper;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.NetworkCallbacks;
import unnamed.RedPointView;
import unnamed.UserInfo;
import unnamed.UserInfoListeners;
import unnamed.UserInfoLoader;
import unnamed.UserSession;

public class WaSystemNotifyItem extends WaBaseRecycleItem<SystemNotifyModel> {


    private ImageView mAvatar;
    private RedPointView mRedPoint;
    private TextView mNick, mDesc, mDate, mOperate;

    /**
     * The notification currently bound. The click handlers read it when tapped, so they act on
     * whatever notification the row shows at that moment.
     */
    private SystemNotifyModel mModel;
    /**
     * Pixel sizes computed once from dp: a 36dp avatar square and a 12dp side padding.
     */
    private int mAvatarSize, mPadding;

    public WaSystemNotifyItem(final Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mAvatarSize = DimensionHelper.dp(context, 36);
        mPadding = DimensionHelper.dp(context, 12);

        mAvatar = new ImageView(context);
        // Tapping the avatar logs an analytics event, then opens the profile of the bound user.
        mAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().track(context,"notice_system_userpic");
                FansGroupManager.getInstance().openProfile(context, mModel.userId);
            }
        });
        addView(mAvatar);

        mRedPoint = new RedPointView(context);
        addView(mRedPoint);

        mNick = new TextView(context);
        mNick.setTextColor(0xff6e72ff);
        mNick.setTextSize(13);
        mNick.setSingleLine();
        mNick.setEllipsize(TextUtils.TruncateAt.END);
        mNick.setText("");
        mNick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FansGroupManager.getInstance().openProfile(context, mModel.userId);
            }
        });
        addView(mNick);

        mDesc = new TextView(context);
        mDesc.setTextColor(0xff424242);
        mDesc.setTextSize(13);
        mDesc.setText("");
        addView(mDesc);

        mDate = new TextView(context);
        mDate.setTextColor(0xffA9A9A9);
        mDate.setTextSize(10);
        mDate.setText("");
        addView(mDate);

        // Text, colours, background and click action are all set later by setFollow, according to
        // the follow state.
        mOperate = new TextView(context);
        mOperate.setGravity(Gravity.CENTER);
        mOperate.setTextSize(14);
        addView(mOperate);

    }


    @Override
    protected void onModelChanged(SystemNotifyModel model) {

        // Clears any avatar request left from the previous binding of this recycled row, so an old
        // image cannot land here. The placeholder is then shown until the new avatar loads.
        ImageLoader.clear(mAvatar);

        mModel = model;
        mAvatar.setImageResource(R.drawable.descent_kiwibird);

        // Lookup key for the user record. onLoaded compares against it too, so a record requested
        // by an earlier binding of this row is ignored.
        final String userKey = "userbot_" + model.userId;

        mDate.setText(TimeFormatUtil.formatTime(model.time));

        // setFollow reads mModel, so it must run after mModel is assigned above.
        setFollow();

        mDesc.setText("想和你成为聊友");

        if (model.unread) {
            mRedPoint.setVisibility(VISIBLE);

        } else {
            mRedPoint.setVisibility(GONE);
        }

        UserInfoLoader.with(getContext())
                .load(userKey)
                .listen(new UserInfoListeners.Listener() {
                    @Override
                    public String getTag() {

                        // Tags the listener with this row instance's identity hash, so each row
                        // view registers under its own tag.
                        return Integer.toHexString(System.identityHashCode(WaSystemNotifyItem.this));
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoaded(final String key, final UserInfo user) {
                        // Posted to the view's queue so the widgets are updated on the UI thread
                        // rather than in the loader's callback.
                        post(new UiTask() {
                            @Override
                            public void execute() {
                                if(key != null && key.equals(userKey)) {

                                    loadAvatar(user.getAvatarUrl());

                                    mNick.setText(user.getNickname());
                                    // The nickname's width changes with its text, and onLayout
                                    // places the description after that width, so a new layout
                                    // pass is needed.
                                    mNick.requestLayout();
                                }
                            }
                        });
                    }
                });
    }


    protected void loadAvatar(String coverUrl) {

        // Skips the load when the view's context is already destroyed.
        if (KeyboardUtils.isDestroyed(getContext())) {
            return;
        }

        ImageLoader.with(getContext())
                .load(coverUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .asBitmap()
                .transform(new BitmapTransformation(getContext()) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                        // Crops the source to a 36dp square, then rounds it with a radius of half
                        // the side, which gives a circle. The intermediate crop is recycled
                        // because only the rounded result is kept.
                        Bitmap cropped = WaBitmapUtil.getSuitCoverBitmap(source, mAvatarSize, mAvatarSize);
                        Bitmap result = WaBitmapUtil.createRoundCornerIcon(cropped, mAvatarSize, mAvatarSize / 2, 0);
                        cropped.recycle();
                        return result;
                    }

                    @Override
                    public String getId() {
                        return "avatar";
                    }

                })
                .into(mAvatar);
    }

    @Override
    public void release() {
        // Clears the avatar so the image request tied to this row is released.
        ImageLoader.clear(mAvatar);
    }

    /**
     * Sets up the button from mModel.followState. State 0 or 1 shows a yellow pill that follows.
     * State 3 or 2 shows a selector background that unfollows. Any other value leaves the button
     * as the previous binding left it.
     */
    public void setFollow() {
        if (mModel.followState == 0 || mModel.followState == 1) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(DimensionHelper.dp(getContext(), 16));
            background.setColor(0xfffed846);
            mOperate.setTextColor(0xff424242);
            mOperate.setText("交聊友");
            mOperate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.getInstance().track(GTServiceManager.context,"notice_system_focusbtn");
                    follow(true, mModel.userId);
                }
            });
            mOperate.setBackground(background);
        } else if (mModel.followState == 3) {
            mOperate.setTextColor(Color.WHITE);
            mOperate.setText("互为聊友");
            mOperate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow(false, mModel.userId);
                }
            });
            mOperate.setBackgroundResource(R.drawable.me_notification_receive_share_selector);
        } else if (mModel.followState == 2) {
            mOperate.setTextColor(Color.WHITE);
            mOperate.setText("删除聊友");
            mOperate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow(false, mModel.userId);
                }
            });
            mOperate.setBackgroundResource(R.drawable.me_notification_receive_share_selector);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The row height is always 68dp, whatever the parent's height spec says.
        int height = DimensionHelper.dp(getContext(), 68);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        DimensionHelper.setSize(mAvatar, mAvatarSize, mAvatarSize);
        mRedPoint.measure(0, 0);

        // The nickname may be at most 80dp wide and is ellipsized past that. A spec of 0 means
        // UNSPECIFIED, so the other children take their natural size.
        mNick.measure(MeasureSpec.makeMeasureSpec(DimensionHelper.dp(getContext(), 80), MeasureSpec.AT_MOST), 0);

        mDate.measure(0, 0);
        mDesc.measure(0, 0);
        // The button has a fixed size of 80dp by 32dp.
        DimensionHelper.setSize(mOperate, DimensionHelper.dp(getContext(), 80), DimensionHelper.dp(getContext(), 32));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int pl = mPadding;
        // Centers the avatar vertically: (68dp - 36dp) / 2 = 16dp from the top.
        int pt = (getMeasuredHeight() - mAvatarSize) / 2;

        DimensionHelper.setPosition(mAvatar, pl, pt);
        // Puts the unread dot in the avatar's top-right corner.
        DimensionHelper.setPosition(mRedPoint, mAvatar.getRight() - mRedPoint.getMeasuredWidth(), mAvatar.getTop());

        pl += mAvatarSize + DimensionHelper.dp(getContext(), 8);
        DimensionHelper.setPosition(mNick, pl, pt);

        // The description starts 6dp after the nickname's measured width, on the same top line.
        pl += mNick.getMeasuredWidth() + DimensionHelper.dp(getContext(), 6);
        DimensionHelper.setPosition(mDesc, pl, pt);

        // The date goes at 36dp + 20dp = 56dp, which matches the nickname's left edge of 12 + 36 +
        // 8 = 56dp. Its bottom lines up with the avatar's bottom.
        pl = mAvatarSize + DimensionHelper.dp(getContext(), 20);
        pt = pt + (mAvatarSize - mDate.getMeasuredHeight());
        DimensionHelper.setPosition(mDate, pl, pt);

        // The button sits against the right padding and is centered vertically: (68dp - 32dp) / 2
        // = 18dp from the top.
        pl = getMeasuredWidth() - mPadding - mOperate.getMeasuredWidth();
        pt = (getMeasuredHeight() - mOperate.getMeasuredHeight()) / 2;
        DimensionHelper.setPosition(mOperate, pl, pt);


    }


    private void follow(final boolean isFollow, final int uid) {
        // The reply updates the notification that was tapped, even if the row shows another one
        // by then.
        final SystemNotifyModel model = mModel;
        String url;

        if(isFollow) {
            url = "http://api.example/user/follow";
        } else {
            url = "http://api.example/user/unfollow";
        }

        // A failure in put is caught and ignored, and the request is still sent with whatever
        // fields were set.
        JSONObject param = new JSONObject();

        try {
            param.put("uid", UserSession.getInstance().getUid());
            param.put("follow_uid", uid);

        } catch (Exception e) {

        }


        NetworkCallbacks.post(url, param.toString(), new NetworkCallbacks.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {

                // A transport error or an empty response only shows a toast. followState is left
                // unchanged.
                if(e != null || response == null) {
                    AppManager.getInstance().showToast("网络错误，请稍后重试~");

                    return;
                }

                try {
                    JSONObject res = new JSONObject(response);
                    // A missing err_no reads as -1 and is treated as a failure, just like any
                    // nonzero code.
                    if(res.optInt("err_no", -1) != 0) {
                        AppManager.getInstance().showToast("网络错误，请稍后重试~");
                        return;
                    }

                    // Passes the model captured before the request, not the current mModel.
                    updateFollow(isFollow, model);


                } catch (Exception e2) {
                    e2.printStackTrace();
                    AppManager.getInstance().showToast("网络错误，请稍后重试~");
                }


            }
        });
    }


    /**
     * Follow moves state 0 to 2 and state 1 to 3. Unfollow moves 2 to 0 and 3 to 1. Other states
     * are left as they are.
     */
    private void updateFollow(boolean isFollow, SystemNotifyModel model) {

        if(isFollow) {
            if (model.followState == 0) {
                model.followState = 2;
            } else if (model.followState == 1) {
                model.followState = 3;
            }


        } else {
            if(model.followState == 2) {
                model.followState = 0;
            } else if(model.followState == 3) {
                model.followState = 1;
            }
        }

        // setFollow redraws from mModel, so the button shows the state of the notification bound
        // to the row now.
        setFollow();
    }
}
