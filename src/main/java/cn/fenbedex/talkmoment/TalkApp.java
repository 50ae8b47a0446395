package cn.fenbedex.talkmoment;

import android.view.View;

import cn.fenbedex.corelib.core.UiTask;
import unnamed.DialogCallbacks;

/** AppManager under the name some pages use. */
public class TalkApp {
    private static final TalkApp instance = new TalkApp();

    public static TalkApp getInstance() {
        return instance;
    }

    public void showCard(View card, DialogCallbacks.PageListener listener) {
        AppManager.getInstance().pushPage(card, listener);
    }

    public void show(View page, DialogCallbacks.PageListener listener) {
        AppManager.getInstance().pushPage(page, listener);
    }

    public void goBack() {
        AppManager.getInstance().goBack();
    }

    public void hideKeyboard() {
        AppManager.getInstance().hideKeyboard();
    }

    public void postDelayed(UiTask task, long delayMillis) {
        AppManager.getInstance().postDelayed(task, delayMillis);
    }

    public void showLoading() {
        AppManager.getInstance().showLoading();
    }

    public void hideLoading() {
        AppManager.getInstance().hideLoading();
    }

    public void showToast(String text) {
        AppManager.getInstance().showToast(text);
    }
}
