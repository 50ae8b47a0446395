package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenbedex.corelib.core.UiTask;
import unnamed.ChatContainer;
import unnamed.DialogCallbacks;
import unnamed.DialogLayer;
import unnamed.FloatingBallView;
import unnamed.HomeLayout;
import unnamed.InputDialog;
import unnamed.LayoutUtils;
import unnamed.MatchCardView;
import unnamed.OverlayView;
import unnamed.PageAnimation;
import unnamed.PageLayer;
import unnamed.PageMarkerView;
import unnamed.PopupCallbacks;
import unnamed.PromptBar;

/**
 * The app controller. On the main screen's root view (chatContainer) it keeps, over the main view:
 * the page stack, the overlays, the floating views, the dialogs (PromptBars) and the loading
 * spinner, in that order from below. Back goes to the top dialog, then to the top page. It also
 * shows toasts and tips and runs UiTasks on the main thread.
 */
public class AppManager {
    private static AppManager instance;

    public static Activity currentActivity;

    public WaMainActivity activity;
    public ChatContainer chatContainer;

    private PageLayer pageLayer;
    private OverlayView overlayView;
    private DialogLayer dialogLayer;
    private View loadingView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /** The main screen hands over its root view, which holds the main view; the layers go above it. */
    void attach(WaMainActivity activity) {
        this.activity = activity;
        currentActivity = activity;
        chatContainer = activity.getRootView();
        chatContainer.addView(new PageMarkerView(activity));
        pageLayer = new PageLayer(activity);
        chatContainer.addView(pageLayer);
        overlayView = new OverlayView(activity);
        chatContainer.addView(overlayView);
        dialogLayer = new DialogLayer(activity);
        chatContainer.addView(dialogLayer);
        loadingView = null;
    }

    /**
     * Back on the main screen: true when the floating ball (its match card, then its panel), a
     * dialog or a page took it.
     */
    boolean onBackPressed() {
        return floatingViewBackPressed() || dialogLayer.onBackPressed() || goBack();
    }

    private boolean floatingViewBackPressed() {
        for (int i = chatContainer.getChildCount() - 1; i >= 0; i--) {
            View child = chatContainer.getChildAt(i);
            if (child instanceof FloatingBallView && ((FloatingBallView) child).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void post(UiTask task) {
        handler.post(task);
    }

    public void postDelayed(UiTask task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void showDelayed(UiTask task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public void runOnUiThread(UiTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    public HomeLayout getMainView() {
        return activity.getMainView();
    }

    public void pushPage(View page, DialogCallbacks.PageListener listener) {
        pushPage(page, listener, new PageAnimation.Config());
    }

    public void pushPage(View page, DialogCallbacks.PageListener listener, PageAnimation.Config animation) {
        pageLayer.push(page, listener, animation);
    }

    public void pushView(View page, DialogCallbacks.PageListener listener) {
        pushPage(page, listener);
    }

    public void openPage(View page, DialogCallbacks.PageListener listener) {
        pushPage(page, listener);
    }

    public void open(View page, DialogCallbacks.PageListener listener) {
        pushPage(page, listener);
    }

    public void showPage(View page, DialogCallbacks.PageListener listener) {
        pushPage(page, listener);
    }

    public void showPage(View page) {
        pushPage(page, null);
    }

    public void openView(View page) {
        pushPage(page, null);
    }

    /** Takes the top page away; false when no page is open. */
    public boolean goBack() {
        return pageLayer.pop();
    }

    /** After a page closed: once no page is open, the status bar is the main screen's white again. */
    public void refreshState() {
        if (pageLayer.getTopPage() == null) {
            unnamed.StatusBarUtils.setColor(activity, Color.WHITE);
        }
    }

    /** The top page, or the main view when no page is open. */
    public View getTopView() {
        View top = pageLayer.getTopPage();
        return top != null ? top : getMainView();
    }

    /** Whether a page is still coming in. */
    public boolean isBusy() {
        return pageLayer.isAnimating();
    }

    public void showOverlay(View view) {
        overlayView.addView(view);
    }

    public void removeTopOverlay() {
        if (overlayView.getChildCount() > 0) {
            overlayView.removeViewAt(overlayView.getChildCount() - 1);
        }
    }

    /** A match has led to a chat: the match's cards leave the overlays, uncovering the chat page. */
    public void leaveMatch() {
        for (int i = overlayView.getChildCount() - 1; i >= 0; i--) {
            if (overlayView.getChildAt(i) instanceof MatchCardView) {
                overlayView.removeViewAt(i);
            }
        }
    }

    /** A view that stays over the pages and overlays, below the dialogs. */
    public void showFloatingView(View view) {
        chatContainer.addView(view, chatContainer.indexOfChild(dialogLayer));
    }

    public void removeFloatingView(View view) {
        chatContainer.removeView(view);
    }

    public void showDialog(PromptBar bar, PopupCallbacks.Listener listener) {
        dialogLayer.show(bar, listener);
    }

    public void showPrompt(PromptBar bar, PopupCallbacks.Listener listener) {
        showDialog(bar, listener);
    }

    public void showPopup(PromptBar bar, PopupCallbacks.Listener listener) {
        showDialog(bar, listener);
    }

    public void show(PromptBar bar, PopupCallbacks.Listener listener) {
        showDialog(bar, listener);
    }

    /** Takes the top dialog away. */
    public void dismissDialog() {
        dialogLayer.dismissTop();
    }

    public void closeCurrentDialog() {
        dismissDialog();
    }

    /** Takes every dialog away. */
    public void closePopups() {
        dialogLayer.dismissAll();
    }

    /** A new, empty PromptBar for the main screen (null before there is one); show() shows it. */
    public PromptBar getPromptBar() {
        return activity == null ? null : new PromptBar(activity);
    }

    /** Shows a dialog with a title and a text field holding text; its action button is the caller's. */
    public InputDialog showInputDialog(Context context, String text, String title, String hint) {
        InputDialog dialog = new InputDialog(context, text, title, hint);
        showDialog(dialog, null);
        return dialog;
    }

    /** A spinner over everything that holds the touches until hideLoading. */
    public void showLoading() {
        if (loadingView == null) {
            FrameLayout view = new FrameLayout(activity);
            view.setClickable(true);
            view.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingView = view;
        }
        if (loadingView.getParent() == null) {
            chatContainer.addView(loadingView);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            LayoutUtils.removeFromParent(loadingView);
        }
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    public void hideKeyboard() {
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(chatContainer.getWindowToken(), 0);
    }

    private Context context() {
        return activity != null ? activity : WaApplication.sContext;
    }

    public void showToast(final String text) {
        runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showErrorToast(String text) {
        showToast(text);
    }

    public void showSuccessToast(String text) {
        showToast(text);
    }

    public void showError(String text) {
        showToast(text);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showTip(String text) {
        showTip(text, 0xcc000000, false);
    }

    /** A short note in a rounded box of the given colour; top puts it near the top of the screen. */
    public void showTip(String text, int color, boolean top) {
        showTip(text, color, top ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : 0, 0, top ? LayoutUtils.dp(80) : 0);
    }

    private void showTip(final String text, final int color, final int gravity, final int x, final int y) {
        runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                TextView view = new TextView(context());
                view.setText(text);
                view.setTextSize(14);
                view.setTextColor(Color.WHITE);
                view.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(8), LayoutUtils.dp(16), LayoutUtils.dp(8));
                GradientDrawable background = new GradientDrawable();
                background.setColor(color);
                background.setCornerRadius(LayoutUtils.dp(6));
                view.setBackground(background);
                Toast toast = new Toast(context());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                if (gravity != 0) {
                    toast.setGravity(gravity, x, y);
                }
                toast.show();
            }
        });
    }

    /** Chat beans earned: how many, and the balance they make. */
    public void showBeanReward(int delta, int total) {
        showTip("获得" + delta + "聊豆，共" + total + "聊豆");
    }

    /** "+N聊豆" at the anchor view (the middle of the screen when null). */
    public void showBeanDelta(View anchor, int delta) {
        if (anchor == null) {
            showTip("+" + delta + "聊豆", 0xcc000000, Gravity.CENTER, 0, 0);
            return;
        }
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        showTip("+" + delta + "聊豆", 0xcc000000, Gravity.TOP | Gravity.START, at[0], at[1]);
    }

    /**
     * The search bar's hidden code was typed. What the code unlocks is not known; the entry is only
     * recorded in the log.
     */
    public void onSecretCodeEntered() {
        cn.fenbedex.corelib.core.Logger.debug("secret code entered");
    }

    /** Opens the page of the topic with that id: the groups that talk about it. */
    public void openTopic(long topicId) {
        cn.fenbedex.talkmoment.topic.rank.TopicRankItem item = new cn.fenbedex.talkmoment.topic.rank.TopicRankItem();
        item.topicId = (int) topicId;
        pushPage(new cn.fenbedex.talkmoment.topic.rank.TopicClickTask(activity, item), null);
    }

    /** Opens the address in the browser. */
    public void openUrl(String url) {
        context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens what a banner or card points at. jumpType "url": the web address jumpKey; "lego": the
     * post with that id; "group": the group's page. The other types (vote: a contest, activity: an
     * event) have no page in the program and open nothing.
     */
    public void openJump(Context context, String jumpType, String jumpKey) {
        switch (jumpType) {
            case "url":
                openUrl(jumpKey);
                break;
            case "lego":
                cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager.getInstance().openPost(jumpKey);
                break;
            case "group":
                cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager.getInstance().openGroup(context, jumpKey);
                break;
        }
    }
}
