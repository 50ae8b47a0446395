/*
 * Shows a small countdown badge that turns into a shaking reward icon when a period completes, and
 * claims the reward from the server when the icon is tapped. The CountdownView completion callback
 * records the period's start and end times and swaps the timer for the icon. Its update callback
 * feeds each value to the most recently opened TimeRewardPanel. Tapping the icon posts the
 * recorded times, and the response handler calls showTimer to restart the countdown before it
 * reads the result. Attaching to a window resumes the timer and detaching pauses it.
 */
package cn.fenbedex.talkmoment.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;

import unnamed.Analytics;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.LayoutUtils;
import unnamed.PopupCallbacks;
import unnamed.PromptBar;
import unnamed.SessionManager;

public class TimeRewardView extends FrameLayout {

    /**
     * Each timer tap replaces this with a new panel, and it stays null until the first tap, so
     * only the latest panel receives countdown updates.
     */
    private TimeRewardPanel panel;
    private ImageView rewardIcon;

    private CountdownView timer;
    /**
     * The timer's completion callback or startReward sets these values, and the icon's click
     * handler sends them unchanged.
     */
    private long startTime = 0;
    private long endTime = 0;

    public TimeRewardView(@NonNull Context context) {
        super(context);

        timer = new CountdownView(getContext(), new PairCallback<Long, Long>() {
            @Override
            public void onResult(Long start, Long end) {
                startTime = start;
                endTime = end;
                // Only one of the two children is visible at a time: the icon after a completed
                // period, the timer otherwise.
                TimeRewardView.this.rewardIcon.setVisibility(VISIBLE);
                TimeRewardView.this.timer.setVisibility(GONE);
            }
        });
        this.timer.setOnUpdate(new ResultCallback2<Long>() {
            @Override
            public void onResult(Long delta) {
                if (TimeRewardView.this.panel != null) {
                    TimeRewardView.this.panel.updateCountdown(delta);
                }
            }
        });
        this.timer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.isFastClick()) {
                    return;
                }
                Analytics.getInstance().onEvent(getContext(), "main_time_reward_click");
                // Each tap builds a fresh panel and shows it through AppManager in a PromptBar
                // with cancelling and outside-touch cancelling turned off; the panel's own button
                // closes it.
                panel = new TimeRewardPanel(getContext());

                PromptBar promptBar = new PromptBar(getContext());
                promptBar.setContentView(panel);
                promptBar.setContenViewPaddingTop(0);
                promptBar.setCancelable(false);
                promptBar.setCanceledOnTouchOutside(false);

                AppManager.getInstance().show(promptBar, new PopupCallbacks.Listener() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onRemove() {

                    }
                });
            }
        });
        addView(this.timer);

        this.rewardIcon = new ImageView(getContext());
        this.rewardIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.rewardIcon.setImageResource(R.drawable.ic_time_reward);
        this.rewardIcon.setVisibility(GONE);
        this.rewardIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.isFastClick()) {
                    return;
                }
                // A logged-out user is sent to login instead, and the recorded times are kept for
                // a later tap.
                if (!SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().showLogin();
                    return;
                }
                Analytics.getInstance().onEvent(getContext(), "main_time_reward_click");
                reportStayTime(startTime, endTime);
            }
        });
        addView(this.rewardIcon);

        // The shake loop starts once here and keeps rescheduling itself while the widget is in a
        // window, whether the icon is visible or not.
        startShakeAnimation();
    }

    private void startShakeAnimation() {
        ObjectAnimator shakeAnim = new ObjectAnimator();
        shakeAnim.setTarget(rewardIcon);
        shakeAnim.setDuration(200);
        shakeAnim.setPropertyName("rotation");
        // Rotation runs 0, -10, 0, 10, 0 degrees, which gives four segments that each take one
        // quarter of the 200 ms run.
        shakeAnim.setFloatValues(0, -10, 0, 10, 0);
        shakeAnim.setInterpolator(new TimeInterpolator() {

            private AccelerateInterpolator accelerate = new AccelerateInterpolator();
            private DecelerateInterpolator decelerate = new DecelerateInterpolator();

            // Each quarter of the input maps into the same quarter of the output, decelerating
            // into the -10 and 10 peaks and accelerating back toward 0. For example, f = 0.125
            // gives 0.75 / 4 = 0.1875, and f = 0.375 gives 0.25 / 4 + 0.25 = 0.3125. Inputs
            // outside 0 to 1 pass through unchanged.
            @Override
            public float getInterpolation(float f) {
                if (f >= 0f && f < 0.25f) {
                    return decelerate.getInterpolation(4 * f) / 4f;
                } else if (f >= 0.5f && f < 0.75f) {
                    return decelerate.getInterpolation(4 * (f - 0.5f)) / 4f + 0.5f;
                } else if (f >= 0.25f && f < 0.5f) {
                    return accelerate.getInterpolation(4 * (f - 0.25f)) / 4f + 0.25f;
                } else if (f >= 0.75f && f <= 1f) {
                    return accelerate.getInterpolation(4 * (f - 0.75f)) / 4f + 0.75f;
                }
                return f;
            }
        });
        // Four repeats make five runs, so one burst lasts 1000 ms before the 600 ms pause that
        // onAnimationEnd schedules.
        shakeAnim.setRepeatCount(4);
        shakeAnim.setRepeatMode(ValueAnimator.RESTART);
        shakeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The widget's own queue holds the next burst while it is out of a window, and runs
                // it once the widget is attached again.
                postDelayed(new UiTask() {
                    @Override
                    public void execute() {
                        startShakeAnimation();
                    }
                }, 600);
            }
        });
        shakeAnim.start();
    }

    /**
     * Marks a full period as done right now, with the start one CountdownView.PERIOD before the
     * end, and shows the icon without waiting for the timer.
     */
    public void startReward() {
        endTime = System.currentTimeMillis();
        startTime = endTime - CountdownView.PERIOD;
        rewardIcon.setVisibility(VISIBLE);
        timer.setVisibility(GONE);
    }

    private void reportStayTime(long startTime, long endTime) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", UserSession.getUid());
            body.put("start_time", startTime);
            body.put("end_time", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post("https://api.service.example/points_center/user/app/stay",
                body.toString(), new HttpClient.HttpCallback() {
                    @Override
                    public void onResponse(Exception e, String body) {
                        // The countdown restarts as soon as any response arrives, before the error
                        // checks, so a failed claim also hides the icon and restarts the timer.
                        showTimer();

                        if (e != null || body == null) {
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(body);
                            // optInt yields 0 when err_no is missing, so a reply without that
                            // field passes this check.
                            if (json.optInt("err_no") != 0) {
                                return;
                            }

                            JSONObject result = json.optJSONObject("result");
                            String message = AppState.getMessage(result);
                            // With no message, the beans object's total_bean_delta and total_bean
                            // feed the reward display and the delta indicator; a non-empty message
                            // is shown instead.
                            if (AppState.isEmpty(message)) {
                                JSONObject points = result.optJSONObject("beans");
                                if (points != null) {
                                    AppManager.getInstance().showBeanReward(points.optInt("total_bean_delta"), points.optInt("total_bean"));
                                    AppManager.getInstance().showBeanDelta(null, points.optInt("total_bean_delta"));
                                }
                            } else {
                                AppManager.getInstance().showMessage(message);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    public void pauseTimer() {
        timer.pause();
    }

    public void resumeTimer() {
        timer.resume();
    }

    /**
     * This runs after every claim response, whether the claim succeeded or failed.
     */
    public void showTimer() {
        rewardIcon.setVisibility(GONE);
        timer.setVisibility(VISIBLE);
        timer.restart();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutUtils.measure(timer, LayoutUtils.dp(22));
        LayoutUtils.measure(rewardIcon, LayoutUtils.dp(30));
        // 整体尺寸与奖励图标一致
        setMeasuredDimension(rewardIcon.getMeasuredWidth(), rewardIcon.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The timer is centred inside the icon-sized box: if both measure square at 22 dp and 30
        // dp, it sits (30 - 22) / 2 = 4 dp from each edge.
        LayoutUtils.layout(timer, (getMeasuredWidth() - timer.getMeasuredWidth()) / 2,
                (getMeasuredHeight() - timer.getMeasuredHeight()) / 2);
        LayoutUtils.layout(rewardIcon, 0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeTimer();
    }

    /**
     * Explains the reward in a fixed 296 dp column: image, title, countdown badge, description and
     * a button that closes the current dialog through AppManager.
     */
    public static class TimeRewardPanel extends LinearLayout {
        private ImageView icon;
        private TextView title;
        private TextView description;
        private TextView button;
        private TextView countdown;

        public TimeRewardPanel(@NonNull Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            this.icon = new ImageView(getContext());
            this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.icon.setImageResource(R.drawable.img_time_reward);
            LayoutParams params = new LayoutParams(LayoutUtils.dp(90), LayoutUtils.dp(90));
            params.topMargin = LayoutUtils.dp(16);
            addView(this.icon, params);

            this.title = new TextView(getContext());
            this.title.setTextColor(0xff424242);
            this.title.getPaint().setFakeBoldText(true);
            this.title.setTextSize(18);
            this.title.setText("时段奖励");
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = LayoutUtils.dp(8);
            addView(this.title, params);

            this.countdown = new TextView(getContext());
            this.countdown.setTextColor(0xff107bfc);
            this.countdown.setTextSize(16);
            this.countdown.setBackgroundResource(R.drawable.bg_time_reward_countdown);
            this.countdown.setGravity(Gravity.CENTER);
            params = new LayoutParams(LayoutUtils.dp(56), LayoutUtils.dp(22));
            params.topMargin = LayoutUtils.dp(4);
            addView(this.countdown, params);

            this.description = new TextView(getContext());
            this.description.setTextSize(14);
            this.description.setTextColor(0xff808080);
            this.description.setText("送聊豆啦！聊点使用过程中，每个\n倒计时结束可得10聊豆的奖励！");
            this.description.setGravity(Gravity.CENTER);
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = LayoutUtils.dp(8);
            addView(this.description, params);

            GradientDrawable buttonBg = new GradientDrawable();
            buttonBg.setColor(0xff107bfc);
            buttonBg.setCornerRadius(LayoutUtils.dp(21));
            this.button = new TextView(getContext());
            this.button.setGravity(Gravity.CENTER);
            this.button.setBackground(buttonBg);
            this.button.setTextColor(Color.WHITE);
            this.button.setTextSize(16);
            this.button.setText("我知道了");
            this.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppManager.getInstance().closeCurrentDialog();
                }
            });
            params = new LayoutParams(LayoutUtils.dp(212), LayoutUtils.dp(42));
            params.topMargin = LayoutUtils.dp(16);
            params.bottomMargin = LayoutUtils.dp(32);
            addView(this.button, params);

            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutUtils.dp(296)));
        }

        public void updateCountdown(long duration) {
            // Milliseconds are truncated to whole seconds, then split into minutes and two-digit
            // seconds: 125999 ms gives 125 s and shows 2:05, and minutes of 10 or more print in
            // full, such as 12:00.
            duration = duration / 1000;
            long minutes = duration / 60;
            long seconds = duration % 60;
            this.countdown.setText(String.format("%01d:%02d", minutes, seconds));
        }
    }
}
