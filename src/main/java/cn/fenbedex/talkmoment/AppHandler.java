package cn.fenbedex.talkmoment;

import android.view.View;

import cn.fenbedex.corelib.core.UiTask;
import unnamed.PageAnimation;

/** AppManager under the name some pages use. */
public class AppHandler {
    private static final AppHandler instance = new AppHandler();

    public static AppHandler getInstance() {
        return instance;
    }

    public void post(UiTask task) {
        AppManager.getInstance().post(task);
    }

    public void pushPage(View page) {
        AppManager.getInstance().pushPage(page, null);
    }

    public void pushPageWithAnimation(View page, PageAnimation.Config animation) {
        AppManager.getInstance().pushPage(page, null, animation);
    }
}
