/*
 * A ViewGroup holding one fixed-size button pinned to its top-right corner. render recomputes the
 * button's text, colours and the view's visibility from two pieces of state: attended, seeded from
 * the model, and the friend-request status. The show* methods and applyThemeColors change that
 * state from outside and re-render. A click goes through onButtonClick, which, after a login
 * check, either sends a friend request or joins the group, and the result callback re-renders. The
 * view takes the size its parent offers and only places the button.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.profile.FriendBridgeUtil;

import unnamed.AppState;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

/**
 * The signed-in user's standing with the group, as a button at the view's top-right corner. In a
 * group: "加入" joins it, then "已加入". On a user's own group (that user's page): "加好友" sends a
 * friend request, then "待通过" until it is taken; "好友" once they are friends. Nothing shows on
 * the user's own page.
 */
public class AttendanceInfoView extends ViewGroup {

    public static final int STATUS_NONE = -1;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_FRIEND = 1;

    private final FansGroupModel groupModel;
    private final TextView button;
    /**
     * One drawable reused by every render, so colour and stroke are set again on each pass.
     */
    private final GradientDrawable background = new GradientDrawable();
    private boolean attended;
    /**
     * Starts at STATUS_NONE. Only a successful friend request (PENDING) or showFriend (FRIEND)
     * changes it, and nothing here moves it back.
     */
    private int status = STATUS_NONE;
    private int accentColor = 0xFF54C1FF;
    private int bgColor = Color.WHITE;

    public AttendanceInfoView(Context context, FansGroupModel model) {
        super(context);
        groupModel = model;
        attended = model.attended;

        button = new TextView(context);
        button.setTextSize(13);
        button.setGravity(Gravity.CENTER);
        background.setCornerRadius(LayoutUtils.dp(14));
        button.setBackground(background);
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onButtonClick();
            }
        });
        addView(button);
        render();
    }

    /** STATUS_PENDING while a friend request waits, STATUS_FRIEND for friends, else STATUS_NONE. */
    public int getStatus() {
        return status;
    }

    public void showAttended() {
        attended = true;
        render();
    }

    public void showUnattended() {
        attended = false;
        render();
    }

    public void showFriend() {
        status = STATUS_FRIEND;
        render();
    }

    public void applyThemeColors(int bgColor, int accentColor) {
        this.bgColor = bgColor;
        this.accentColor = accentColor;
        render();
    }

    private void onButtonClick() {
        if (AppState.needsLogin(getContext())) {
            return;
        }
        // In a user's group the tap acts only while no request is pending and the two are not
        // friends, so repeated taps after a success do nothing.
        if (groupModel.isUserGroup()) {
            if (status != STATUS_NONE) {
                return;
            }
            FriendBridgeUtil.requestAddWantFriend(groupModel.ownerId, new ResultCallback2<String>() {
                @Override
                public void onResult(String error) {
                    // A null error means the request went through.
                    if (error == null) {
                        status = STATUS_PENDING;
                        render();
                    } else {
                        AppManager.getInstance().showToast(error);
                    }
                }
            });
        } else if (!attended) {
            FansGroupManager.getInstance().joinGroup(groupModel, new ResultCallback2<Boolean>() {
                @Override
                public void onResult(Boolean joined) {
                    // joined is unboxed, so the callback must pass a non-null Boolean.
                    if (joined) {
                        showAttended();
                    } else {
                        AppManager.getInstance().showToast("加入失败，请稍后重试");
                    }
                }
            });
        }
    }

    private void render() {
        boolean userGroup = groupModel.isUserGroup();
        // Hides the whole view on the creator's own user group; this runs on every render, so
        // visibility follows later state.
        setVisibility(userGroup && groupModel.isCreator() ? GONE : VISIBLE);
        String text;
        boolean active;
        if (userGroup) {
            text = status == STATUS_FRIEND ? "好友" : status == STATUS_PENDING ? "待通过" : "加好友";
            active = status == STATUS_NONE;
        } else {
            text = attended ? "已加入" : "加入";
            active = !attended;
        }
        button.setText(text);
        // What can still be done is filled with the accent; a done state is a quiet outline.
        if (active) {
            background.setColor(accentColor);
            // Width 0 removes any outline left by an earlier inactive render.
            background.setStroke(0, 0);
            button.setTextColor(WaColorUtil.getPrimaryTextColor(accentColor));
        } else {
            background.setColor(bgColor);
            background.setStroke(LayoutUtils.dp(1), WaColorUtil.getSecondaryTextColor(bgColor));
            button.setTextColor(WaColorUtil.getSecondaryTextColor(bgColor));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The button is always 72×28dp. The view takes the sizes in the specs as they are,
        // whatever their mode.
        LayoutUtils.measureExactly(button, LayoutUtils.dp(72), LayoutUtils.dp(28));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right-aligned at the top: x is the view width minus the button width, so a 360px-wide
        // view with a 216px button puts it at x = 144.
        LayoutUtils.layoutAt(button, getMeasuredWidth() - button.getMeasuredWidth(), 0);
    }
}
