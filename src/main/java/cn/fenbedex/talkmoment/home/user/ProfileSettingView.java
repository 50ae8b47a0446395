/*
 * Builds the profile screen by hand: a title bar, a 性别 label and two pill buttons, sized in
 * onMeasure and placed in onLayout. A tap on a button sends its code to
 * SessionManager.updateGender. On result code 0 the buttons are restyled from the session user's
 * sex, a toast shows, and the app goes back if enterFromTask is set. The style always comes from
 * the sex string the session holds, never from the code that was tapped. A nonzero code leaves the
 * buttons as they were.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.LayoutUtils;
import unnamed.SessionManager;

/**
 * The signed-in user's profile settings page: the gender, 男 or 女, saved on the server and kept in
 * the session. Opened from a task, the page goes back to it once the gender is saved.
 */
public class ProfileSettingView extends ViewGroup {
    /**
     * Fill of the chosen pill; its text turns white to stand out on it.
     */
    private static final int SELECTED = 0xFF117BFD;

    private final TitleBar titleBar;
    private final TextView genderLabel;
    private final TextView maleButton;
    private final TextView femaleButton;
    /**
     * False unless setEnterFromTask(true) runs before a save, so by default the page stays open
     * after saving.
     */
    private boolean enterFromTask;

    public ProfileSettingView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        titleBar.setTitle("个人资料");
        addView(titleBar);

        genderLabel = new TextView(context);
        genderLabel.setText("性别");
        genderLabel.setTextSize(16);
        genderLabel.setTextColor(0xFF333333);
        genderLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(genderLabel);

        // Codes 1 and 2 go to updateGender, while showGender compares the strings "male" and
        // "female".
        maleButton = addGenderButton("男", 1);
        femaleButton = addGenderButton("女", 2);
        // The first look comes from the session, so a current user must exist when the view is
        // built.
        showGender(SessionManager.getInstance().getCurrentUser().getSex());
    }

    /** Whether the task center opened the page. */
    public void setEnterFromTask(boolean enterFromTask) {
        this.enterFromTask = enterFromTask;
    }

    private TextView addGenderButton(String text, final int gender) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap saves, even on the pill already chosen, and nothing changes on screen
                // until the server answers.
                saveGender(gender);
            }
        });
        addView(button);
        return button;
    }

    private void saveGender(int gender) {
        SessionManager.getInstance().updateGender(gender, new ResultCallback2<Integer>() {
            @Override
            public void onResult(Integer code) {
                if (code != 0) {
                    AppManager.getInstance().showToast("保存失败，请稍后重试");
                    return;
                }
                // Reads the sex back from the session instead of using the tapped code.
                showGender(SessionManager.getInstance().getCurrentUser().getSex());
                AppManager.getInstance().showToast("保存成功");
                if (enterFromTask) {
                    AppManager.getInstance().goBack();
                }
            }
        });
    }

    /** The chosen gender ("male", "female" or "") shown filled, the other outlined. */
    private void showGender(String sex) {
        styleButton(maleButton, "male".equals(sex));
        styleButton(femaleButton, "female".equals(sex));
    }

    private void styleButton(TextView button, boolean selected) {
        // A new drawable on each call, so the two buttons never share one background.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(LayoutUtils.dp(16));
        if (selected) {
            background.setColor(SELECTED);
        } else {
            // An unchosen pill has no fill, only a 1dp grey outline.
            background.setStroke(LayoutUtils.dp(1), 0xFFCCCCCC);
        }
        button.setBackground(background);
        button.setTextColor(selected ? Color.WHITE : 0xFF333333);
        // Also sets the view's selected state, so it matches the drawn style.
        button.setSelected(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutUtils.measure(titleBar, width, 0);
        LayoutUtils.measure(genderLabel, LayoutUtils.dp(80), LayoutUtils.dp(56));
        LayoutUtils.measure(maleButton, LayoutUtils.dp(64), LayoutUtils.dp(32));
        LayoutUtils.measure(femaleButton, LayoutUtils.dp(64), LayoutUtils.dp(32));
        // Takes the full size of both specs, whatever the children measured.
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the pills from the right. At density 1, with width 360, margin 16 and 64-wide
        // pills, 女 starts at 280 and 男 at 280 − 12 − 64 = 204.
        int side = LayoutUtils.getMargin();
        LayoutUtils.layout(titleBar, 0, 0);
        LayoutUtils.layout(genderLabel, side, titleBar.getBottom());
        int right = getMeasuredWidth() - side;
        // 女 must be placed first, because the position of 男 is read from femaleButton.getLeft().
        LayoutUtils.layoutCenterVertical(femaleButton, genderLabel, right - femaleButton.getMeasuredWidth());
        LayoutUtils.layoutCenterVertical(maleButton, genderLabel, femaleButton.getLeft() - LayoutUtils.dp(12) - maleButton.getMeasuredWidth());
    }
}
