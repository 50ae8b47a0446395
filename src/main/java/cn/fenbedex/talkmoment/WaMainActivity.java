package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import cn.fenbedex.talkmoment.card_feature.talk.constacts.AddressBookFriendsPage;
import unnamed.ChatContainer;
import unnamed.FloatingBallView;
import unnamed.HomeLayout;
import unnamed.ObserverRegistry;

/**
 * The main screen, opened by the invite-code gate. Its root view holds the main view (HomeLayout:
 * the tab bar and its pages), with AppManager's pages and dialogs above it; Back goes to those
 * first. The floating ball shows from the start while the user has it (brought out by the home
 * header's tip and not dropped since).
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
        if (UserSession.isSpeedPairEnabled()) {
            AppManager.getInstance().showFloatingView(new FloatingBallView(this));
        }
    }

    @Override
    public void onBackPressed() {
        if (!AppManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The answers to the pages' permission requests. Granted, 8 (camera and storage, asked by the
     * avatar row) opens the picture picker, and 9 (the address book) opens its page again, now
     * with the contacts. A refusal leaves things as they are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted && requestCode == 8) {
            mainView.getExtraPage().openAvatarPicker();
        } else if (granted && requestCode == 9 && AppManager.getInstance().getTopView() instanceof AddressBookFriendsPage) {
            AppManager.getInstance().goBack();
            AppManager.getInstance().pushPage(new AddressBookFriendsPage(this), null);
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
