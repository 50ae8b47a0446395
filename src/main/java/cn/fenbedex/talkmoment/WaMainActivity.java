package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import unnamed.ChatContainer;
import unnamed.HomeLayout;
import unnamed.ObserverRegistry;

/**
 * The main screen, opened by the invite-code gate. Its root view holds the main view (HomeLayout:
 * the tab bar and its pages), with AppManager's pages and dialogs above it; Back goes to those
 * first.
 */
public class WaMainActivity extends Activity {
    private ChatContainer rootView;
    private HomeLayout mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new ChatContainer(this);
        mainView = new HomeLayout(this);
        rootView.addView(mainView);
        setContentView(rootView);
        AppManager.getInstance().attach(this);
    }

    @Override
    public void onBackPressed() {
        if (!AppManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ObserverRegistry.getInstance().release(this);
        super.onDestroy();
    }

    /** Dark status-bar icons, for a light page under the bar, or light ones. */
    public void setIphoneStatusBarDark(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public ChatContainer getRootView() {
        return rootView;
    }

    public HomeLayout getMainView() {
        return mainView;
    }
}
