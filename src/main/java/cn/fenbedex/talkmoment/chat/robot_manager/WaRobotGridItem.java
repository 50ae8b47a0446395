/*
 * Shows one robot as a grid cell with a square avatar, a name below it and a corner button whose
 * role depends on isUser. For user cells the button reports the robot to an OnRobotRemoveListener.
 * Otherwise it toggles the robot's mute state through RobotManager, refusing to mute when that
 * would leave too few unmuted robots in the current chat room, and its icon reflects the mute
 * state. onModelChanged binds the model, starts the avatar load (which waits until the avatar has
 * been measured) and refreshes the button icon.
 */
package cn.fenbedex.talkmoment.chat.robot_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ui.AvatarView;
import unnamed.LayoutUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.chat.chatroom.RobotManager;
import cn.fenbedex.talkmoment.chat.chatroom.RobotModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.List;

import unnamed.DimensionHelper;
import unnamed.ne;
import unnamed.oj;
import unnamed.ow;
import unnamed.rc;

public class WaRobotGridItem extends WaBaseRecycleItem<RobotModel> {

    private int mGap;
    private int mTitleHeight;
    private int mCornerSize;
    private int mAvatarSize;
    private int mDelBtnSize;

    private TextView mName;
    private ImageView mAvatar;
    private AvatarView mDelBtn;

    private OnRobotRemoveListener listener;

    private boolean mIsUser;
    /**
     * Lower bound on unmuted robots: muting is refused when the room has this many or fewer
     * unmuted robots.
     */
    private final static int MIN_CHATROOM_CHATBOTS = 4;

    public WaRobotGridItem(Context context, boolean isUser, final OnRobotRemoveListener listener) {
        super(context);
        mIsUser = isUser;

        mGap = DimensionHelper.dp(context, 8);
        mCornerSize = DimensionHelper.dp(context, 42);

        mTitleHeight = DimensionHelper.dp(context, 40);
        mAvatarSize = DimensionHelper.dp(context, 84);
        mDelBtnSize = DimensionHelper.dp(context, 28);

        mAvatar = new ImageView(context);
        addView(mAvatar);

        mDelBtn = new AvatarView(context);
        mDelBtn.setScaleType(ImageView.ScaleType.CENTER);
        mDelBtn.setType(0);


        if (isUser) {
            // Only user cells get this background; non-user cells show the mute icons from
            // setDelBtnState instead.
            mDelBtn.setBackgroundResource(R.drawable.bg_del_robot);

        }
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            // Guards against overlapping mute requests. It is set before a request and cleared on
            // every early return and in each result callback, so taps in between are ignored.
            private boolean processing = false;
            @Override
            public void onClick(View v) {
                // With no listener neither branch runs, so non-user cells also need a listener for
                // mute toggling to work.
                if (listener != null) {
                    if(isUser){
                        listener.onRemove(mModel);

                    }
                    else{
                        if (processing)
                            return;
                        processing = true;
                        if (mModel.isMuted()) {
                            RobotManager.getInstance().unmute(mModel, new ResultCallback<Integer>() {
                                @Override
                                public void onResult(Exception error, Integer result) {
                                    processing = false;
                                    // A nonzero result is shown as muted and zero as unmuted.
                                    setDelBtnState(result != 0);
                                }
                            }, true);
                        }
                        else {
                            RobotManager robotManager = RobotManager.getInstance();
                            String chatroomId = ChatRoomManager.getInstance().getCurrentChatRoomId();
                            List<RobotModel> robots = robotManager.getRobots(chatroomId);
                            if (robots == null) {
                                processing = false;
                                return;
                            }
                            // Counts the room's unmuted robots, including this one. With 5 unmuted
                            // the mute goes ahead; with 4 the toast is shown and nothing changes.
                            int count = 0;
                            for (int i = 0; i < robots.size(); i++) {
                                if (!robots.get(i).isMuted()) {
                                    ++count;
                                }
                            }
                            if (count <= MIN_CHATROOM_CHATBOTS) {
                                AppManager.getInstance().showToast("不能静音了，不然你就没盆友了");
                                processing = false;
                                return;
                            }
                            RobotManager.getInstance().mute(mModel, new ResultCallback<Integer>() {
                                @Override
                                public void onResult(Exception error, Integer result) {
                                    processing = false;
                                    setDelBtnState(result != 0);
                                }
                            }, true);
                        }
                    }
                }
            }
        });
        addView(mDelBtn);

        mName = new TextView(context);
        mName.setSingleLine();
        mName.setTextSize(12);
        mName.setEllipsize(TextUtils.TruncateAt.END);
        mName.setGravity(Gravity.CENTER);
        mName.setTextColor(getResources().getColor(R.color.alpha_white_85));
        addView(mName);
    }

    @Override
    protected void onModelChanged(RobotModel data) {
        // Empty avatars and those ending in default_avatar.jpeg are replaced with a fixed fallback
        // image, and the replacement is written back into the model itself.
        if (TextUtils.isEmpty(data.getAvatar()) || data.getAvatar().endsWith("default_avatar.jpeg"))
            data.setAvatar("http://image.example/avatar/avatardefault_avatar.png");
        mModel = data;
        loadAvatar(mModel.getAvatar());

        mName.setText(mModel.getName());
        // Only non-user cells show mute state on the button.
        if (!mIsUser) {
            setDelBtnState(mModel.isMuted());
        }
    }

    private void setDelBtnState(boolean muted) {
        if (muted) {
            mDelBtn.setImageResource(R.drawable.icon_highlight);
        }
        else {
            mDelBtn.setImageResource(R.drawable.icon_avoid);
        }
    }

    /**
     * width is captured once and used as both target dimensions in the transform below, so the
     * avatar is cropped to a width-by-width square.
     */
    private void loadAvatar(final String url) {
        final int width = mAvatar.getMeasuredWidth();
        if (width == 0) {
            // not measured yet, retry once layout has happened
            AppManager.getInstance().postDelayed(new UiTask() {
                @Override
                public void onCallback() {
                    loadAvatar(url);
                }
            }, 100);
            return;
        }

        ne.b(getContext()).a(url)
                .a(oj.SOURCE)
                .a(new rc[]{new rc(getContext().getApplicationContext()) {
                    @Override
                    protected Bitmap a(ow pool, Bitmap toTransform,
                                       int outWidth, int outHeight) {
                        // Crops the decoded bitmap to the square size and rounds its corners with
                        // radius mCornerSize. The intermediate crop is then recycled, since only
                        // the rounded copy is returned.
                        Bitmap roundCornerBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, width, width);
                        Bitmap roundCornerIcon = WaBitmapUtil.createRoundCornerBitmap(roundCornerBitmap, mCornerSize);
                        roundCornerBitmap.recycle();
                        return roundCornerIcon;
                    }

                    @Override
                    public String a() {
                        return "avatar";
                    }
                }})
                .a(mAvatar);
    }

    @Override
    public void release() {
        ne.a(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        DimensionHelper.setSize(mAvatar, mAvatarSize, mAvatarSize);

        DimensionHelper.setSize(mDelBtn,  mDelBtnSize, mDelBtnSize);

        DimensionHelper.setSize(mName, getMeasuredWidth() - LayoutUtils.dp(getContext(), 8), mTitleHeight);
        // Height is the given width plus the name's measured height plus an 8 dp gap. For example,
        // a 300 px wide cell with a 120 px name at 3x density (8 dp = 24 px) is 444 px tall.
        setMeasuredDimension(width, width + mName.getMeasuredHeight() + LayoutUtils.dp(getContext(), 8));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = (getMeasuredWidth() - mAvatar.getMeasuredWidth()) / 2;
        DimensionHelper.setPosition(mAvatar, x, 0);

        x = getMeasuredWidth() - mDelBtnSize;
        // The button sits flush with the cell's top-right corner. It overlaps the centred 84 dp
        // avatar whenever the cell is narrower than 140 dp.
        DimensionHelper.setPosition(mDelBtn, x, 0);

        x = (getMeasuredWidth() - mName.getMeasuredWidth()) / 2;
        // The name starts 8 dp below the avatar and is centred horizontally.
        int y = mAvatar.getMeasuredHeight() + LayoutUtils.dp(getContext(), 8);
        DimensionHelper.setPosition(mName, x, y);
    }

    public interface OnRobotRemoveListener {
        void onRemove(RobotModel model);
    }
}
