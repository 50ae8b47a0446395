/*
 * Stacks a title bar, the bean balance, the prize names, a draw button and the last draw's result
 * in one centred dark column. The constructor asks the server for the prizes and the cost of a
 * draw and fills them in when the answer comes; until then the button reads 抽一次 with no cost and
 * no prizes show. Each tap on the button posts a draw for the current uid; a successful answer
 * shows the prize won and replaces the balance with the one the server returns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.widget.TitleBar;

/**
 * 抽奖中心, a dark page: the prizes, the user's chat beans (the balance it is given, -1 while
 * unknown, until a draw answers) and a draw, which costs beans and wins one of the prizes.
 */
public class LotteryDialog extends LinearLayout {

    private static final String PRIZES_URL = "https://chatbot.api.app.example/points_center/lottery/prizes";
    private static final String DRAW_URL = "https://chatbot.api.app.example/points_center/lottery/draw";

    private final TextView balanceView;
    private final TextView prizesView;
    private final TextView drawButton;
    private final TextView resultView;

    public LotteryDialog(Context context, int beans) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xff1a1a1a);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("抽奖中心");
        titleBar.setBgAlpha(0);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setWhiteBackArrow(true);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        balanceView = text(context, 16, 0xffffd54f);
        // Any negative balance shows as --, for example the -1 passed while the balance is
        // unknown.
        balanceView.setText("我的聊豆：" + (beans < 0 ? "--" : String.valueOf(beans)));
        addView(balanceView);

        prizesView = text(context, 14, Color.WHITE);
        addView(prizesView);

        drawButton = text(context, 16, Color.WHITE);
        drawButton.setText("抽一次");
        // Drops the 12dp padding from text() so the label centres in the fixed 40dp height.
        drawButton.setPadding(0, 0, 0, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffff6627);
        background.setCornerRadius(LayoutUtils.dp(20));
        drawButton.setBackground(background);
        drawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppState.isFastClick reports a fast click, the tap posts no draw.
                if (AppState.isFastClick()) {
                    return;
                }
                draw();
            }
        });
        addView(drawButton, new LayoutParams(LayoutUtils.dp(180), LayoutUtils.dp(40)));

        resultView = text(context, 18, Color.WHITE);
        addView(resultView);

        HttpClient.get(PRIZES_URL, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // An error answer leaves the default texts; so does a failed request below.
                if (json == null || json.optInt("err_no", -1) != 0) {
                    return;
                }
                JSONObject result = json.optJSONObject("result");
                JSONArray prizes = result.optJSONArray("prizes");
                StringBuilder names = new StringBuilder("奖品：");
                for (int i = 0; i < prizes.length(); i++) {
                    // Names are joined with 、 and nothing goes before the first: prizes A and B
                    // give 奖品：A、B.
                    names.append(i == 0 ? "" : "、").append(prizes.optJSONObject(i).optString("name"));
                }
                prizesView.setText(names);
                drawButton.setText("抽一次（" + result.optInt("cost") + "聊豆）");
            }

            @Override
            protected void onFail() {
            }
        });
    }

    private void draw() {
        HttpClient.post(DRAW_URL, "{\"uid\":" + UserSession.getUid() + "}", new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                if (json == null || json.optInt("err_no", -1) != 0) {
                    // A parsed error shows the server's err_msg; an unparsable answer shows a
                    // fixed failure toast.
                    AppManager.getInstance().showToast(json == null ? "抽奖失败" : json.optString("err_msg"));
                    return;
                }
                JSONObject result = json.optJSONObject("result");
                resultView.setText("抽中了：" + result.optJSONObject("prize").optString("name"));
                // The balance shown is the server's figure after the draw, not the old one minus
                // the cost.
                balanceView.setText("我的聊豆：" + result.optInt("balance"));
            }

            @Override
            protected void onFail() {
                AppManager.getInstance().showToast("抽奖失败");
            }
        });
    }

    /**
     * Shared look for the page's texts: size in sp, centred, 12dp padding above and below.
     */
    private static TextView text(Context context, int size, int color) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, LayoutUtils.dp(12), 0, LayoutUtils.dp(12));
        return view;
    }
}
