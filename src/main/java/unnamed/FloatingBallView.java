/*
 * A draggable floating ball that drives a matchmaking flow: the state label kept in statePref
 * decides what the ball shows, which intent is requested or cancelled, and whether a timer runs.
 * Tapping the ball grows a FloatingMenu panel out of it. startMatch sends a request: an empty
 * reply leaves the user waiting on a "user_matched" event (plus a one-second timer in the game
 * states), while a non-empty reply or a later event opens a MatchCardView overlay and resets the
 * state to INIT. Dragging the ball onto the bottom DeleteArea switches the feature off and removes
 * this view. Children are placed by hand in onMeasure and onLayout from the posX/posY and
 * animX/animY fields, so any change to them needs a requestLayout.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.PrefType;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.ProfileSettingView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

/**
 * Children are sized and placed by this class's own onMeasure and onLayout rather than by
 * FrameLayout's gravity rules, so each child shows up only where those two methods put it.
 */
public class FloatingBallView extends FrameLayout {

    private BallButton ballButton;    //浮动的按钮
    private FloatingMenu gamePanel;   //点击展开的面板
    /**
     * The 290 dp and 100 dp defaults apply until a position is saved, and the drop-to-delete path
     * writes them back. restoreState copies both values into posX and posY.
     */
    private Preference positionXPref = new Preference(PrefType.INTEGER, "ball_view_position_x", LayoutUtils.dp(290));
    private Preference positionYPref = new Preference(PrefType.INTEGER, "ball_view_position_y", LayoutUtils.dp(100));
    /**
     * The 252 by 120 dp size is where the expand animation ends; expandPanel hard-codes the same
     * 120/252 ratio, so changing one of these needs the other changed to match.
     */
    private int ballWidth = LayoutUtils.dp(252);  //面板展开的宽度
    private int ballHeight = LayoutUtils.dp(120);  //面板展开的高度
    private int posX;  //按钮距左侧的位置
    private int posY;  //按钮距顶部的位置
    /**
     * Both start at 0, so gamePanel measures 0 by 0 until the first expand; collapsePanel does not
     * reset them, and the panel is only hidden with GONE.
     */
    private int animWidth;  //面板动画时的宽度
    private int animHeight;  //面板动画时的高度
    private int animX;  //面板动画时的x坐标
    private int animY;  //面板动画时的y坐标
    private int ballSize = LayoutUtils.dp(60); //按钮的直径
    private int currentBallSize = ballSize;  //按钮当前的直径
    /**
     * Holds the wall-clock start of the current game match in milliseconds; 0 or less means no
     * timer. enterBattleField, enterHonor and the "continue" button set it, and resetState clears
     * it only in the game states.
     */
    private Preference startPlayTimePref = new Preference(PrefType.LONG, "start_play_time", 0L);
    private MatchCardView matchPopup;  //匹配成功弹窗
    private View dimView;  //背景veil
    private int deleteAreaHeight = LayoutUtils.dp(60);  //删除区域的高度
    private DeleteArea deleteArea;  //删除区域
    /**
     * Every state test compares getState() with a MatchState label, so the state is read back from
     * this preference when a new ball is built.
     */
    private Preference statePref = new Preference(PrefType.STRING, "speed_pair_state", MatchState.INIT.getLabel());
    /**
     * Filled only when a match reply holds at least one entry.
     */
    private ArrayList<FansGroupModel> matchedUsers;
    // The app's one match listener and one running timer, shared by the balls: what a rebuilt
    // ball registers, unregisters or ticks replaces the earlier ball's.
    private static EventHub.EventListener userMatchedListener;  //匹配有人监听器
    private static UiTask timerTask;

    /**
     * Children are added in a fixed order, and the later ones draw on top: the dim layer first,
     * then the delete strip, then the ball, then the panel.
     */
    public FloatingBallView(@NonNull Context context) {
        super(context);

        dimView = new View(context);
        dimView.setVisibility(GONE);
        // Tapping the dimmed background anywhere outside the panel collapses it.
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsePanel();
            }
        });
        this.addView(dimView);

        deleteArea = new DeleteArea(context);
        deleteArea.setVisibility(GONE);
        this.addView(deleteArea);

        ballButton = new BallButton(context);
        this.addView(ballButton);

        gamePanel = new FloatingMenu(context, this);
        gamePanel.setVisibility(GONE);
        this.addView(gamePanel);

        // Must run after ballButton exists, because restoreState and updateTimer both refresh the
        // ball.
        restoreState();  //恢复组件状态

    }

    /**
     * 设置按钮和UI状态
     */
    private void restoreState() {
        // Outside the two game states the saved state goes back to INIT, so a PICK or WAITING
        // state from an earlier view does not survive a rebuild. In HONOR or BATTLE_FIELD the
        // timer resumes from the stored start time.
        if (!isInGame()) {
            setState(MatchState.INIT);  //如果不在游戏状态，恢复初始状态
        } else {
            updateTimer();  //在游戏状态更新游戏时间
        }
        posX = positionXPref.getInt();
        posY = positionYPref.getInt();
        ballButton.updateByState();
    }

    //保存按钮的坐标
    private void savePosition(int x, int y) {
        this.positionXPref.set(x);
        this.positionYPref.set(y);
    }

    //点击按钮
    private void onBallClicked() {
        // Each of the five states opens the panel; any other stored label does nothing. At most
        // one branch can match, because expandPanel never changes the state.
        if (getState().equals(MatchState.INIT.getLabel())) {
            expandPanel();
        }
        if (getState().equals(MatchState.PICK.getLabel())) {
            expandPanel();
        }
        if (getState().equals(MatchState.BATTLE_FIELD.getLabel())) {
            expandPanel();
        }
        if (getState().equals(MatchState.HONOR.getLabel())) {
            expandPanel();
        }
        if (getState().equals(MatchState.WAITING.getLabel())) {
            expandPanel();
        }
    }

    //展开面板
    private void expandPanel() {
        ballButton.setVisibility(GONE); //隐藏按钮
        dimView.setVisibility(VISIBLE); //显示背景遮罩

        // The width grows from 0 to ballWidth, and the height follows at the fixed 120/252 ratio.
        // For example, an animated width of 126 px gives a height of 126 * 120 / 252 = 60 px.
        ValueAnimator animator1 = ValueAnimator.ofInt(0, ballWidth);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 计算动画的值
                animWidth = (int) animation.getAnimatedValue();
                animHeight = animWidth * 120 / 252;
                requestLayout();  //重新layout
            }
        });
        // Centres the panel in this view. For example, a measured width of 1080 px and a ballWidth
        // of 756 px give targetX = 162.
        final int targetX = (getMeasuredWidth() - ballWidth) / 2;
        final int targetY = (getMeasuredHeight() - ballHeight) / 2;
        int animSrcX = ballButton.getLeft();  //面板动画的开始位置
        ValueAnimator animator2 = ValueAnimator.ofInt(animSrcX, targetX);  //动画结束位置x坐标
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 计算动画的值
                animX = (int) animation.getAnimatedValue();
                // Moves animY linearly along the straight line from the ball's top-left corner to
                // the target, so the panel slides diagonally as animX advances. For example, with
                // a ball at left 24 and top 300 and a target of (162, 500), animX = 93 gives animY
                // = 300 - (-69)(-200)/(-138) = 400, halfway down.
                animY = ballButton.getTop() - (ballButton.getLeft() - animX) * (ballButton.getTop() - targetY) / (ballButton.getLeft() - targetX);
                requestLayout();
            }
        });
        // Size and position run together over 300 ms; each update requests a layout so that
        // onMeasure and onLayout pick up the new fields.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(300);
        //扩展菜单面板之前,将菜单展示出来
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible and is refreshed for the current state when the
                // animation starts, so it grows with the correct content rather than appearing
                // after the animation.
                gamePanel.setVisibility(VISIBLE);
                gamePanel.updateState();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
    }

    //收起面板,显示按钮
    protected void collapsePanel() {  //收起面板
        ballButton.setVisibility(VISIBLE);  //显示按钮
        ballButton.updateByState();
        dimView.setVisibility(GONE);
        gamePanel.setVisibility(GONE);
        gamePanel.reset();
    }


    /**
     * Builds a two-button prompt asking the user to set a gender. The action button opens
     * ProfileSettingView and closes the dialog, and the cancel button only closes it; tapping
     * outside also cancels.
     */
    protected void showGenderHint() {
        PromptBar promptBar = new PromptBar(getContext());
        promptBar.setActionText("去设置");
        promptBar.getActionButton().setTextColor(0xFF117BFD);
        promptBar.getActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileSettingView settings_page = new ProfileSettingView(getContext());
                settings_page.setEnterFromTask(false);
                AppManager.getInstance().pushView(settings_page, (DialogCallbacks.PageListener) null);
                AppManager.getInstance().dismissDialog();
            }
        });
        promptBar.setCancelText("知道了");
        promptBar.setCanceledOnTouchOutside(true);
        promptBar.getCancelButton().setTextColor(0xFF808080);
        promptBar.getCancelButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().dismissDialog();
            }
        });
        LinearLayout dialogView = new LinearLayout(getContext());
        dialogView.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(getContext());
        textView.setText("还未设置性别哦，请设置性别后\n再选择~");
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setPadding(0, LayoutUtils.dpToPx(getContext(), 16), 0, LayoutUtils.dpToPx(getContext(), 16));
        textView.setTextColor(getResources().getColor(R.color.identify_upper_color));
        dialogView.addView(textView);
        promptBar.setContentView(dialogView);
        AppManager.getInstance().showDialog(promptBar, (PopupCallbacks.Listener) null);
    }


    /**
     * Reached only from updateTimer after ten minutes in a game state, so the timeout report picks
     * its intent from BATTLE_FIELD versus anything else. "Give up" cancels the match; "continue"
     * restarts the clock and requests again.
     */
    private void showNotFoundDialog() {
        MatchApi.reportMatchTimeout(getState().equals(MatchState.BATTLE_FIELD.getLabel()) ? "GANG_UP_PUBG" : "GANG_UP_GLORY_OF_KINGS");
        PromptBar promptBar = new PromptBar(getContext());
        promptBar.setActionText("算了吧");
        promptBar.getActionButton().setTextColor(0xFF424242);
        promptBar.getActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMatch();
                AppManager.getInstance().dismissDialog();
            }
        });
        promptBar.setCancelText("继续");
        promptBar.setBackCancelable(true);
        promptBar.getCancelButton().setTextColor(0xFF424242);
        promptBar.getCancelButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start time is reset before startMatch, so that when the empty reply restarts
                // updateTimer the badge counts again from 00:00 instead of showing the ten-minute
                // dialog at once.
                startPlayTimePref.set(System.currentTimeMillis());  //点击继续，按钮变成00:00
                startMatch();
                AppManager.getInstance().dismissDialog();
            }
        });
        LinearLayout dialogView = new LinearLayout(getContext());
        dialogView.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(getContext());
        textView.setText("对不起！当前未能寻找到小伙伴\n系统将给予20聊豆作为补偿。\n是否继续寻找？");
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setPadding(0, LayoutUtils.dpToPx(getContext(), 16), 0, LayoutUtils.dpToPx(getContext(), 16));
        textView.setTextColor(getResources().getColor(R.color.identify_upper_color));
        dialogView.addView(textView);
        promptBar.setContentView(dialogView);
        AppManager.getInstance().showDialog(promptBar, (PopupCallbacks.Listener) null);
    }


    //请求匹配
    protected void startMatch() {
        // Maps the current state to its request intent. In INIT no branch matches, so nothing is
        // sent.
        if (getState().equals(MatchState.HONOR.getLabel())) {
            requestMatch("GANG_UP_GLORY_OF_KINGS");
        }
        if (getState().equals(MatchState.BATTLE_FIELD.getLabel())) {
            requestMatch("GANG_UP_PUBG");
        }
        if (getState().equals(MatchState.PICK.getLabel())) {
            requestMatch("CHAT_PICKER");
        }
        if (getState().equals(MatchState.WAITING.getLabel())) {
            requestMatch("CHAT_PICKEE");
        }
    }

    /**
     * Shows a loading indicator until the callback runs. A null reply counts as a failure and
     * resets to INIT; an empty array means nobody has answered yet; a non-empty array holds the
     * matched users.
     */
    protected void requestMatch(final String intent) {
        AppManager.getInstance().showLoading();
        MatchApi.requestMatch(intent, new ResultCallback2<JSONArray>() {
            @Override
            public void onResult(JSONArray jsonArray) {
                AppManager.getInstance().hideLoading();
                if (jsonArray == null) {
                    AppManager.getInstance().showErrorToast("匹配失败");
                    resetState();  //请求失败，重置状态
                    return;
                }
                if (jsonArray.length() <= 0) {
                    // In PICK an empty reply only shows a toast; the state stays PICK and no
                    // listener is registered.
                    if (isPicking()) {
                        AppManager.getInstance().showToast("大家都在撩人哦，试试被撩吧！");
                    }

                    // The game states keep counting and also wait for a push event; WAITING only
                    // waits for the event.
                    if (isInGame()) {
                        updateTimer();
                        registerMatchListener();
                    }
                    if (isWaiting()) {
                        registerMatchListener();
                    }
                    return;   //如果没有人响应本次匹配
                }


                // Each array entry goes through FansGroupManager.parseModel in order.
                // optJSONObject yields null for an entry that is not an object.
                matchedUsers = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    FansGroupModel model = FansGroupManager.parseModel(jsonObject);
                    matchedUsers.add(model);
                }

                // Only the game and PICK states display the list. In WAITING the parsed users stay
                // in matchedUsers and the state is left unchanged.
                if (isInGame() || isPicking()) {
                    ballButton.hideBadge(); //拿到匹配的列表，隐藏计时
                    collapsePanel();
                    showMatchResult(matchedUsers, intent, true);
                }

            }
        });
    }

    /**
     * A result of 0 means the cancel succeeded and the state goes back to INIT; any other value
     * keeps the current state and shows an error toast.
     */
    private void cancelMatchRequest(String matchType) {
        MatchApi.cancelMatch(matchType, new ResultCallback2<Integer>() {
            @Override
            public void onResult(Integer integer) {
                if (integer == 0) {
                    resetState();
                } else {
                    AppManager.getInstance().showErrorToast("取消匹配失败");
                }
            }
        });
    }

    /**
     * Clearing timerTask first means an already posted tick fails its identity check, so calling
     * this again never starts a second loop.
     */
    private void updateTimer() {
        timerTask = null;  //之前还没到的一秒不再接着走
        // Without a start time the ball is only refreshed and no badge text is set.
        if (startPlayTimePref.getLong() <= 0) {
            ballButton.updateByState();
            return;   //如果没有开始匹配，不显示计时
        }

        // The int cast holds differences up to about 24.8 days of milliseconds.
        int timeCost = (int) (System.currentTimeMillis() - startPlayTimePref.getLong());  //距上次开始匹配的时间

        // 600 s is ten minutes. Once reached, the not-found dialog is shown and the one-second
        // reschedule below stops. Below that, this method posts itself again every 1000 ms; a
        // later call, from this view or a rebuilt one, replaces the pending tick, so one loop runs.
        if (timeCost / 1000 >= 600) {
            ballButton.setBadgeText(formatDuration(timeCost));
            showNotFoundDialog();
        } else {
            ballButton.setBadgeText(formatDuration(timeCost));
            timerTask = new UiTask() {
                @Override
                public void execute() {
                    // Compares against the static field, so a tick that was replaced, or cleared
                    // by the drop-to-delete path, ends the loop silently.
                    if (timerTask == this) {
                        updateTimer();
                    }
                }
            };
            AppManager.getInstance().postDelayed(timerTask, 1000);
        }
    }

    /**
     * The listener lives in a static field, so registering from any ball replaces the earlier one
     * instead of adding a second.
     */
    protected void registerMatchListener() { //注册匹配监听
        unregisterMatchListener();  //先取消监听，防止重复监听
        userMatchedListener = new EventHub.EventListener() {
            @Override
            public void onEvent(final Object... args) {
                // The event may arrive off the UI thread, so handling is reposted to it; args[0]
                // is the match payload.
                AppManager.getInstance().post(new UiTask() {
                    @Override
                    public void execute() {
                        onUserMatched(args[0]); //有人匹配了,开始处理用户
                    }
                });
            }
        };
        EventHub.getInstance().register("user_matched", userMatchedListener);
    }

    /**
     * Safe to call repeatedly; the null check makes extra calls do nothing.
     */
    protected void unregisterMatchListener() {
        if (userMatchedListener != null) {
            EventHub.getInstance().unregister("user_matched", userMatchedListener);
            userMatchedListener = null;
        }
    }

    /**
     * Accepts the payload as a JSONObject or as a JSON string. A parse failure is only printed,
     * and the event is then dropped.
     */
    protected void onUserMatched(Object object) {
        try {
            JSONObject jsonObj;
            if (object instanceof JSONObject) {
                jsonObj = (JSONObject) object;
            } else {
                jsonObj = new JSONObject((String) object);
            }

            // optString and optInt return "" and 0 when the keys are missing, so the user fetch
            // still runs with uid 0.
            final String intent = jsonObj.optString("intent");

            int source_uid = jsonObj.optInt("source_uid");
            FansGroupManager.getInstance().fetchUser(source_uid, true, new ResultCallback2<FansGroupModel>() {
                @Override
                public void onResult(FansGroupModel user) {
                    // Only the picker intent and the two game intents show a card; any other
                    // intent, including "CHAT_PICKEE", is ignored after the fetch.
                    if ("CHAT_PICKER".equals(intent)) {
                        showMatchedUser(user, intent, false);
                    }
                    if ("GANG_UP_PUBG".equals(intent) || "GANG_UP_GLORY_OF_KINGS".equals(intent)) {
                        showMatchedUser(user, intent, false);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //返回时间格式
    private String formatDuration(int ms) {  //ms（毫秒）
        int s = ms / 1000;   //转换成分，秒
        int m = s / 60;
        s = s % 60;

        //补0
        return (m > 9 ? m : ("0" + m)) + ":" + (s > 9 ? s : ("0" + s));
    }

    /**
     * Stamps the start time when entering the game state; the badge only begins counting once a
     * request comes back empty and calls updateTimer.
     */
    protected void enterBattleField() { //进入绝地求生
        startPlayTimePref.set(System.currentTimeMillis());
        setState(MatchState.BATTLE_FIELD);
    }

    protected void enterHonor() {  //进入王者荣耀
        startPlayTimePref.set(System.currentTimeMillis());
        setState(MatchState.HONOR);
    }


    /**
     * Stores the label first, because updateByState reads the state back through getState.
     * Returning to INIT also resets the panel.
     */
    protected void setState(MatchState state) {
        statePref.set(state.getLabel());
        ballButton.updateByState();
        if (isInit()) {
            gamePanel.reset();
        }
    }

    //得到当前状态
    protected String getState() {
        return statePref.getString();
    }

    /**
     * Uses the same state-to-intent mapping as startMatch; in INIT nothing is sent.
     */
    protected void cancelMatch() {
        if (getState().equals(MatchState.HONOR.getLabel())) {
            cancelMatchRequest("GANG_UP_GLORY_OF_KINGS");  //取消王者荣耀
        }
        if (getState().equals(MatchState.BATTLE_FIELD.getLabel())) {
            cancelMatchRequest("GANG_UP_PUBG");  //取消吃鸡
        }
        if (getState().equals(MatchState.PICK.getLabel())) {
            cancelMatchRequest("CHAT_PICKER");   //取消选人
        }
        if (getState().equals(MatchState.WAITING.getLabel())) {
            cancelMatchRequest("CHAT_PICKEE");   //取消等人
        }
    }

    //重置状态
    protected void resetState() {
        if (isInGame()) {
            startPlayTimePref.set(0L);
        }
        setState(MatchState.INIT);

        unregisterMatchListener();
    }

    //返回是否是最开始的状态
    protected boolean isInit() {
        return getState().equals(MatchState.INIT.getLabel());
    }

    //返回是否在游戏中
    protected boolean isInGame() {
        return getState().equals(MatchState.HONOR.getLabel()) || getState().equals(MatchState.BATTLE_FIELD.getLabel());
    }

    //返回是否是在选人
    protected boolean isPicking() {
        return getState().equals(MatchState.PICK.getLabel());
    }

    //返回是否在等人
    protected boolean isWaiting() {
        return getState().equals(MatchState.WAITING.getLabel());
    }

    //匹配成功，显示匹配的用户信息
    protected void showMatchedUser(FansGroupModel user, String intent, boolean fromPopup) {
        ArrayList<FansGroupModel> users = new ArrayList<>();
        users.add(user);
        showMatchResult(users, intent, fromPopup);
    }

    //匹配成功，show the result
    protected void showMatchResult(ArrayList<FansGroupModel> users, String intent, boolean fromPopup) {
        LayoutUtils.removeFromParent(matchPopup); //删除之前的展示效果
        matchPopup = new MatchCardView(getContext(), users, getState(), intent, fromPopup);
        AppManager.getInstance().showOverlay(matchPopup);
        collapsePanel();
        resetState();
    }

    /**
     * Calls finishMatch on the card now, but removes the top overlay and clears matchPopup only
     * one second later, so matchPopup stays non-null during that second.
     */
    protected void dismissMatchPopup() {
        if (matchPopup != null) {
            matchPopup.finishMatch();
        }

        AppManager.getInstance().postDelayed(new UiTask() {
            @Override
            public void execute() {
                AppManager.getInstance().removeTopOverlay();
                matchPopup = null;
            }
        }, 1000);
    }

    /**
     * Returns true when it consumed the back press: first by closing a card that is still
     * attached, then by collapsing an open panel. It returns false when neither is showing.
     */
    public boolean onBackPressed() {
        if (matchPopup != null && matchPopup.getParent() != null) {
            dismissMatchPopup();
            return true;
        }

        if (gamePanel.getVisibility() == VISIBLE) {
            collapsePanel();
            return true;
        }

        return false;
    }

    /**
     * Takes the full size offered by the parent. The ball is measured 8 dp wider than its
     * diameter, and the panel at the current animation size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int windowWidth = MeasureSpec.getSize(widthMeasureSpec);
        int windowHeight = MeasureSpec.getSize(heightMeasureSpec);

        LayoutUtils.measureView(dimView, windowWidth, windowHeight);
        LayoutUtils.measureView(ballButton, currentBallSize + LayoutUtils.dp(8), currentBallSize);
        LayoutUtils.measureView(gamePanel, animWidth, animHeight);
        LayoutUtils.measureView(deleteArea, windowWidth, deleteAreaHeight);
        if (matchPopup != null) {
            LayoutUtils.measureView(matchPopup, windowWidth, windowHeight);

        }
        this.setMeasuredDimension(windowWidth, windowHeight);

    }

    /**
     * Places every child from fields rather than from layout params, so a move needs both a field
     * change and a requestLayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutView(dimView, 0, 0); //layout背景遮罩
        LayoutUtils.layoutView(ballButton, posX, posY); //layout按钮
        LayoutUtils.layoutView(gamePanel, animX, animY);
        LayoutUtils.layoutView(deleteArea, 0, this.getMeasuredHeight() - deleteAreaHeight);  //删除区域贴底
        if (matchPopup != null) {
            LayoutUtils.layoutView(matchPopup, 0, 0);
        }
    }

    /**
     * A full-width red strip at the bottom that appears while dragging; clampPosition swaps its
     * icon and text depending on whether the ball overlaps it.
     */
    class DeleteArea extends LinearLayout {
        private View icon;
        private TextView label;

        public DeleteArea(Context context) {
            super(context);
            this.setOrientation(VERTICAL);
            this.setGravity(Gravity.CENTER);

            icon = new View(context);
            icon.setBackgroundResource(R.drawable.ic_real);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutUtils.dp(24), LayoutUtils.dp(24));
            lp.topMargin = 0;
            this.addView(icon, lp);

            label = new TextView(context);
            label.setText("拖动到此区域删除");
            label.setTextSize(12);
            label.setTextColor(0xFFFFFFFF);
            label.setGravity(Gravity.CENTER);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = LayoutUtils.dp(2);
            this.addView(label, lp);

            this.setBackgroundColor(0xFFE95654);
        }

        public void setIconRes(int res) {
            icon.setBackgroundResource(res);
        }

        public void setLabel(String text) {
            label.setText(text);
        }
    }

    /**
     * onTouch returns true for every event, so the view's own touch handling never runs and taps
     * reach onBallClicked from ACTION_UP. onClick only serves performClick calls.
     */
    class BallButton extends FrameLayout implements OnClickListener, OnTouchListener {
        private View ballView;  //圆形按钮视图
        private View closeIcon;
        private TextView badge;
        /**
         * Holds the raw screen point that the last move was measured from; it moves forward with
         * the finger once dragging starts.
         */
        private float downX = 0;  //x坐标记录
        private float downY = 0;
        private float rawX = 0;
        private float rawY = 0;
        private float deltaX = 0;
        private float deltaY = 0;
        private boolean dragging = false;
        private int touchSlop;  //用户滑动的最小距离

        public BallButton(@NonNull Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            ballView = new View(context);
            ballView.setBackgroundResource(R.drawable.ic_ball);
            this.addView(ballView);

            closeIcon = new View(context);
            closeIcon.setBackgroundResource(R.drawable.im_delete);
            closeIcon.setVisibility(GONE);
            this.addView(closeIcon);

            badge = new TextView(context);
            badge.setTextSize(10);
            badge.setTextColor(0xFFFFFFFF);
            badge.setGravity(Gravity.CENTER);
            badge.setBackgroundResource(R.drawable.bg_speed_pair_badge);
            badge.setVisibility(GONE);
            this.addView(badge);

            this.setOnTouchListener(this);
            this.setOnClickListener(this);

        }

        //显示计时文本
        private void setBadgeText(String text) {
            if (badge.getVisibility() == GONE) {
                badge.setVisibility(VISIBLE);
            }
            badge.setText(text);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:  //手指按下
                    downX = event.getRawX();  //记录当前x,y在屏幕的位置
                    downY = event.getRawY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_UP:  //手指抬起
                    if (dragging == true) {  //在拖动过程
                        // Compares the button's stored bottom with the delete area's top. Dropping
                        // there disables the feature, stops the match listener and the timer,
                        // removes this view and resets the saved position to the 290/100 dp
                        // defaults.
                        if (posY + this.getMeasuredHeight() > deleteArea.getTop()) { //在删除区域松手
                            UserSession.setSpeedPairEnabled(false);
                            unregisterMatchListener();
                            timerTask = null;
                            FloatingBallView.this.setVisibility(GONE);
                            AppManager.getInstance().removeFloatingView(FloatingBallView.this);
                            savePosition(LayoutUtils.dp(290), LayoutUtils.dp(100));
                            AppManager.getInstance().activity.getMainView().getHomeView().refreshCurrent();
                            AppManager.getInstance().activity.getMainView().getHomeView().showTip();
                        } else if (posX > LayoutUtils.getScreenWidth() / 2) {  //如果按钮在右侧，让按钮滑动到右侧
                            animateToRight();
                        } else if (posX <= LayoutUtils.getScreenWidth() / 2) {
                            animateToLeft();    //如果在左侧，让按钮滑动到左侧
                        }
                        dragging = false;
                    } else {
                        onBallClicked();  //不在手指拖动过程，只是松手表示点击
                    }
                    break;
                case MotionEvent.ACTION_MOVE:  //手指移动
                    rawX = event.getRawX();  //拖动后的位置
                    rawY = event.getRawY();

                    // The offset is measured from the last applied point, not from the original
                    // press, so posX and posY advance step by step.
                    deltaX = rawX - downX;  //期望移动的距离
                    deltaY = rawY - downY;

                    if (dragging) {
                        posX += deltaX;
                        posY += deltaY;
                        downX = rawX;
                        downY = rawY;
                        this.requestLayout();
                    } else if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        posX += deltaX;
                        posY += deltaY;
                        downX = rawX;
                        downY = rawY;
                        dragging = true;
                        this.requestLayout();
                    }

            }
            // Runs after every event, including DOWN and UP, so the delete strip is hidden once a
            // drag has ended.
            clampPosition();
            return true;

        }

        /**
         * Takes the size given by the outer onMeasure, which is the ball diameter plus 8 dp by the
         * ball diameter.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int windowWidth = MeasureSpec.getSize(widthMeasureSpec);
            int windowHeight = MeasureSpec.getSize(heightMeasureSpec);
            LayoutUtils.measureView(ballView, currentBallSize, currentBallSize);
            LayoutUtils.measureView(closeIcon, LayoutUtils.dp(16), LayoutUtils.dp(16));
            LayoutUtils.measureView(badge, LayoutUtils.dp(40), LayoutUtils.dp(17));
            this.setMeasuredDimension(windowWidth, windowHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layoutView(ballView, 0, 0);
            // The close icon sits at the ball's top-right corner. The badge is aligned to this
            // button's right edge, which lies 8 dp past the ball.
            LayoutUtils.layoutView(closeIcon, ballView.getRight() - closeIcon.getMeasuredWidth(), 0);
            LayoutUtils.layoutView(badge, this.getMeasuredWidth() - badge.getMeasuredWidth(), 0);
        }

        /**
         * The game states leave the badge alone because the timer drives it; WAITING shows the
         * close icon and hides the badge.
         */
        public void updateByState() {
            if (getState().equals(MatchState.INIT.getLabel()) || getState().equals(MatchState.PICK.getLabel())) {
                closeIcon.setVisibility(GONE);
                badge.setVisibility(GONE);
                badge.setText("");
            }

            if (getState().equals(MatchState.BATTLE_FIELD.getLabel()) || getState().equals(MatchState.HONOR.getLabel())) {
                closeIcon.setVisibility(GONE);
            }
            if (getState().equals(MatchState.WAITING.getLabel())) {
                closeIcon.setVisibility(VISIBLE);
                badge.setVisibility(GONE);
            }

        }

        public void hideBadge() {
            badge.setVisibility(GONE);
        }

        /**
         * The target leaves an 8 dp margin. For example, on a 1080 px screen with a 180 px ball
         * and 24 px for 8 dp, the ball ends at 876. The position is saved only when the animation
         * ends.
         */
        private void animateToRight() {  //让按钮滑动到右侧边缘
            ValueAnimator anim = ValueAnimator.ofInt(posX, LayoutUtils.getScreenWidth() - currentBallSize - LayoutUtils.dp(8));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    posX = (int) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    savePosition(posX, posY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setDuration(300);
            anim.start();
        }

        /**
         * Mirrors animateToRight, with an 8 dp left margin.
         */
        private void animateToLeft() {   //让按钮滑动到左侧边缘
            ValueAnimator anim = ValueAnimator.ofInt(posX, LayoutUtils.dp(8));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    posX = (int) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    savePosition(posX, posY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setDuration(300);
            anim.start();

        }

        /**
         * posX is kept between 0 and the screen width minus the ball size, and posY is kept below
         * the status bar; posY has no bottom limit here. The strip test uses the laid-out bottom,
         * so an exact touch of the strip's top leaves its text unchanged.
         */
        private void clampPosition() {  //箝位 posX,Y防止超过拖动的最大值
            if (dragging) { //如果在拖动过程，显示删除键区域
                if (deleteArea.getVisibility() == GONE) {
                    showDeleteArea();
                }
                if (this.getBottom() < deleteArea.getTop()) {
                    deleteArea.setIconRes(R.drawable.ic_real);
                    deleteArea.setLabel("拖动到此区域删除");
                }
                if (this.getBottom() > deleteArea.getTop()) {
                    deleteArea.setIconRes(R.drawable.ic_hint);
                    deleteArea.setLabel("松手即可删除");
                }
            } else if (deleteArea.getVisibility() == VISIBLE) {
                hideDeleteArea();
            }
            if (posX < 0) {
                posX = 0;   //靠左侧
            }
            if (posX > LayoutUtils.getScreenWidth() - currentBallSize) {
                posX = LayoutUtils.getScreenWidth() - currentBallSize;   //靠右侧
            }
            if (posY < LayoutUtils.getStatusBarHeight()) {   //顶部
                posY = LayoutUtils.getStatusBarHeight();
            }
        }

        /**
         * Slides the strip up from one strip height below its place; setFillAfter keeps it at the
         * end position.
         */
        private void showDeleteArea() {  //显示删除区域窗口
            deleteArea.setVisibility(VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(0, 0, deleteAreaHeight, 0);
            anim.setDuration(300);
            anim.setFillAfter(true);
            deleteArea.startAnimation(anim);

        }

        /**
         * Slides the strip down, then sets it to GONE after 300 ms, matching the animation length,
         * so the slide stays visible.
         */
        private void hideDeleteArea() {  //隐藏删除区域窗口
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, deleteAreaHeight);
            anim.setDuration(300);
            anim.setFillAfter(true);
            deleteArea.startAnimation(anim);
            AppManager.getInstance().postDelayed(new UiTask() {
                @Override
                public void execute() {
                    deleteArea.setVisibility(GONE);
                }
            }, 300);

        }

        /**
         * Shares the same path as a tap detected in onTouch.
         */
        @Override
        public void onClick(View v) {
            onBallClicked();
        }

    }
}
