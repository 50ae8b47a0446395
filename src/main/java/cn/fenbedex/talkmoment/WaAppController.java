package cn.fenbedex.talkmoment;

import android.view.View;

import cn.fenbedex.corelib.core.UiTask;
import unnamed.DialogCallbacks;

/** AppManager under the name some pages use. */
public class WaAppController {
    private static final WaAppController instance = new WaAppController();

    public static WaAppController getInstance() {
        return instance;
    }

    /** Opens the page of the topic with that id. */
    public void openPage(long topicId) {
        AppManager.getInstance().openTopic(topicId);
    }

    public boolean isAnimating() {
        return AppManager.getInstance().isBusy();
    }

    public void pushView(View page, DialogCallbacks.PageListener listener) {
        AppManager.getInstance().pushPage(page, listener);
    }

    public void runOnUi(UiTask task) {
        AppManager.getInstance().runOnUiThread(task);
    }
}
