/*
 * Builds the task-centre page as a vertical stack: a title bar, a balance line, and a white
 * sign-in card with a streak line and a sign button. The constructor shows the balance passed in,
 * then asks the server for the sign status and, on success, replaces the balance and streak. A tap
 * on the button posts a sign-in; on success the page shows the new balance, marks today signed and
 * shows the bean reward.
 */
package cn.fenbedex.talkmoment.card_feature.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;

/**
 * 任务中心: the user's chat beans and the daily sign-in, once a day, whose reward grows with the
 * days signed in a row. It opens with the balance it is given (-1 while unknown) and then shows
 * what the server has.
 */
public class SignInTask extends LinearLayout {

    private static final String STATUS_URL = "https://chatbot.api.app.example/points_center/user/app/sign/status";
    private static final String SIGN_URL = "https://chatbot.api.app.example/points_center/user/app/sign";

    private final TextView balanceView;
    private final TextView daysView;
    private final TextView signButton;

    /**
     * beans is shown until the status request answers; a negative value shows "--".
     */
    public SignInTask(Context context, int beans) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff5f5f5);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("任务中心");
        addView(titleBar);

        balanceView = text(context, 16, 0xff424242);
        balanceView.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(16), LayoutUtils.dp(16), LayoutUtils.dp(16));
        addView(balanceView);
        // Can run before the card exists because it only touches balanceView.
        showBalance(beans);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(0, LayoutUtils.dp(16), 0, LayoutUtils.dp(16));
        addView(card);

        TextView titleView = text(context, 17, 0xff424242);
        titleView.setText("每日签到");
        card.addView(titleView);
        daysView = text(context, 14, 0xff999999);
        card.addView(daysView);

        signButton = text(context, 16, Color.WHITE);
        signButton.setText("签到");
        signButton.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffff6627);
        background.setCornerRadius(LayoutUtils.dp(18));
        signButton.setBackground(background);
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AppState.isFastClick flags are ignored before any request is posted.
                if (AppState.isFastClick()) {
                    return;
                }
                signIn();
            }
        });
        LayoutParams params = new LayoutParams(LayoutUtils.dp(140), LayoutUtils.dp(36));
        params.topMargin = LayoutUtils.dp(12);
        card.addView(signButton, params);

        HttpClient.get(STATUS_URL + "?uid=" + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // A failed or nonzero status is ignored, leaving the given balance, an empty
                // streak line and an enabled button.
                if (json != null && json.optInt("err_no", -1) == 0) {
                    JSONObject result = json.optJSONObject("result");
                    showBalance(result.optInt("balance"));
                    showSigned(result.optBoolean("signed_today"), result.optInt("days"));
                }
            }

            @Override
            protected void onFail() {
            }
        });
    }

    private void signIn() {
        HttpClient.post(SIGN_URL, "{\"uid\":" + UserSession.getUid() + "}", new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // A nonzero err_no toasts the server's err_msg; a null parse toasts the same fixed
                // text that onFail uses.
                if (json == null || json.optInt("err_no", -1) != 0) {
                    AppManager.getInstance().showToast(json == null ? "签到失败" : json.optString("err_msg"));
                    return;
                }
                JSONObject result = json.optJSONObject("result");
                showBalance(result.optInt("balance"));
                // Success always marks today signed, which also disables the button against a
                // second tap.
                showSigned(true, result.optInt("days"));
                // The reward and the new balance come from the same reply and go to the app-wide
                // reward display.
                AppManager.getInstance().showBeanReward(result.optInt("reward"), result.optInt("balance"));
            }

            @Override
            protected void onFail() {
                AppManager.getInstance().showToast("签到失败");
            }
        });
    }

    private void showBalance(int beans) {
        // Negative means unknown, so -1 shows "我的聊豆：--" while 120 shows "我的聊豆：120".
        balanceView.setText("我的聊豆：" + (beans < 0 ? "--" : String.valueOf(beans)));
    }

    private void showSigned(boolean signedToday, int days) {
        daysView.setText("已连续签到" + days + "天");
        // When signed today, the button reads 已签到 and is disabled; otherwise it reads 签到 and can
        // be tapped.
        signButton.setText(signedToday ? "已签到" : "签到");
        signButton.setEnabled(!signedToday);
    }

    /**
     * Shared helper that gives a new TextView its size in sp and its colour.
     */
    private static TextView text(Context context, int size, int color) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }
}
