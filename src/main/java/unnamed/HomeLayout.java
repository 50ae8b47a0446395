/*
 * Builds the home screen: a four-page pager filling the screen, a bottom tab bar, a centered
 * publish button drawn over that bar, and a bobbing new-user entry shown above it. A tab choice
 * maps to a pager page, except the middle tab, which opens a post composer and leaves the pager
 * where it is. The publish button and the new-user icon both ask a logged-out user to log in
 * first. A new user whose flag is still set is sent to a prefilled intro post. The pager is added
 * last but at index 0, so every other child draws above it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.card_feature.recommend.recommendlist.RecommendPagerView;
import cn.fenbedex.talkmoment.card_feature.talk.TalkHomeView;
import cn.fenbedex.talkmoment.framework.media.MediaManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaFansGroupPage;
import cn.fenbedex.talkmoment.home.user.ugc.UgcComposer;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;

public class HomeLayout extends FrameLayout {
    /**
     * Tracks whether home auto-scroll is on; only toggleExpanded sets it true, and collapse or a
     * second toggle clears it while stopping the scroll.
     */
    private boolean expanded;
    private MainTabBar tabBar;
    private ViewListPager pager;
    private final RecommendPagerView homeView;
    private final WaFansGroupPage fansGroupPage;
    private final TalkHomeView talkView;
    private final MineView extraPage;
    private ImageView newUserIcon;
    private TextView newUserLabel;

    /**
     * Defaults to false and is set once the notification prompt path runs, so the prompt is
     * offered at most once.
     */
    private PersistentFlag permissionAskFlag = new PersistentFlag(getContext(),"did_notification_permission_dialog_ask", 3, false);

    /**
     * Defaults to true and is cleared by showNewUserPost, so the new-user entry and intro post
     * path are offered only until first used.
     */
    private PersistentFlag newUserFlag = new PersistentFlag(getContext(), "did_new_user_first_launch", 3,true);

    private IconButton publishButton;

    public HomeLayout(@NonNull Context context) {
        super(context);
        this.setBackgroundColor(LayoutUtils.getColor(R.color.global_background));

        tabBar = new MainTabBar(context);
        tabBar.setSelectListener(new MainTabBar.TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                // Tab 2 is the publish tab: it opens the composer without changing the page, and
                // on the home page it also ties the composer to the recommend view's chat list.
                if (index == 2) {
                    UgcComposer composer = new UgcComposer(getContext(), null);
                    if (pager.getCurrentItem() == 0) {
                        composer.setDanmuCotainer(homeView.getRecommendView().mChatListView);
                        composer.attachDanmu();
                    }
                    composer.show();

                } else {
                    // Tabs after the publish tab shift down by one to get pager positions, e.g.
                    // tab 3 shows page 2 (talk) and tab 4 shows page 3 (MineView).
                    if (index > 2)
                        index--;
                    int oldIndex = pager.getCurrentItem();

                    pager.setCurrentItem(index);
                    // Media is stopped on every page switch so playback from the previous page
                    // does not continue.
                    MediaManager.getInstance().stopPlaying();

                    if (index == 0) {
                        collapse();

                        // A quick repeat tap on the home tab scrolls home to the top; a normal tap
                        // while already on home refreshes it, and a tap from another page only
                        // switches.
                        if (AppState.isFastClick()) {
                            pauseHome();
                        }
                        else if(oldIndex==0)
                            homeView.refreshCurrent();
                    } else if (index == 3) {
                        extraPage.refreshUserInfo();
                    } else if(index == 1){
                        /*
                          	获取粉丝团数据
                        */
                        fansGroupPage.getFansGroupListData();
                    } else {
                        // Only page 2 (talk) reaches this branch; any exception in the prompt code
                        // is caught and ignored, so the page switch above still stands.
                        try {
                            if (index == 2) {
                                // The prompt appears only when notifications are off, it was never
                                // offered before, and a user is logged in.
                                if (!NotificationHelper.isNotificationEnabled() && !permissionAskFlag.getValue() && SessionManager.getInstance().isLoggedIn()) {
                                    // The flag is set before the prompt bar is fetched, so even
                                    // when no bar is available the prompt is not tried again.
                                    permissionAskFlag.setValue(true);
                                    final PromptBar promptBar = AppManager.getInstance().getPromptBar();

                                    if (promptBar == null)
                                        return;

                                    promptBar.setMessage("重要消息第一时间通知，去设置开启通知");
                                    promptBar.setActionText("立即开启");
                                    promptBar.setActionListener(new ErrorCallback() {
                                        @Override
                                        public void onComplete(Exception ie) {
                                            // The bar is dismissed before notification settings
                                            // are opened.
                                            promptBar.dismiss();
                                            NotificationHelper.openNotificationSettings(getContext());
                                        }
                                    });


                                    promptBar.show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        // Long-pressing the home button toggles home auto-scroll; returning true consumes the
        // press so no normal click follows it.
        tabBar.getHomeBtn().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleExpanded();
                return true;
            }
        });

        this.addView(tabBar);

        newUserIcon = new ImageView(context);
        newUserIcon.setImageResource(R.drawable.home_new_user);
        newUserIcon.setVisibility(View.GONE);
        newUserIcon.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                // Rapid repeat taps are ignored, a logged-out user is sent to login, and anyone
                // else opens the intro post.
                if(AppState.isFastClick())
                    return;

                if(!SessionManager.getInstance().isLoggedIn()){
                    SessionManager.getInstance().showLogin();
                    return ;
                }

                showNewUserPost();
            }
        });
        this.addView(newUserIcon);

        newUserLabel = new TextView(context);
        newUserLabel.setText("新人报道");
        newUserLabel.setTextSize(12);
        newUserLabel.setTextColor(Color.WHITE);
        newUserLabel.setVisibility(View.GONE);
        this.addView(newUserLabel);

        publishButton = new IconButton(context);
        publishButton.setIconSize(LayoutUtils.dipToPx(60));
        publishButton.setIcons(R.drawable.publish_normal, R.drawable.publish_pressed);
        publishButton.setOnClickListener(new SafeClickListener(){
            @Override
            public void onSafeClick(View view){
                if(AppState.isFastClick())
                    return;

                if(!SessionManager.getInstance().isLoggedIn()){
                    SessionManager.getInstance().showLogin();
                    return ;
                }

                //新人发帖
                if(SessionManager.getInstance().isNewUser() && newUserFlag.getValue())
                    showNewUserPost();
                else{
                    // Everyone else gets the normal composer, tied to the home chat list when the
                    // home page is showing, the same as the publish tab.
                    UgcComposer composer = new UgcComposer(getContext(), null);
                    if (pager.getCurrentItem() == 0) {
                        composer.setDanmuCotainer(homeView.getRecommendView().mChatListView);
                        composer.attachDanmu();
                    }
                    composer.show();
                }
            }
        });
        publishButton.setBgColorFilter((int) 0xff117bfd);
        this.addView(publishButton);

        // The new-user entry is shown at startup only for a new user whose flag is still set; its
        // bobbing hint starts one second later.
        if(SessionManager.getInstance().isNewUser() && newUserFlag.getValue()){
            newUserIcon.setVisibility(View.VISIBLE);
            newUserLabel.setVisibility(View.VISIBLE);
            this.startHintAnimation();
        }

        // Page order here fixes the pager positions the tab listener relies on: 0 home, 1 fans
        // groups, 2 talk, 3 MineView.
        pager = new ViewListPager(context);

        homeView = new RecommendPagerView(context);
        pager.addPage(homeView);

       fansGroupPage = new WaFansGroupPage(context);
        pager.addPage(fansGroupPage);

        talkView = new TalkHomeView(context);
        pager.addPage(talkView);

        extraPage = new MineView(context);
        pager.addPage(extraPage);

        // Inserting at index 0 puts the pager beneath the tab bar, publish button and new-user
        // views in drawing order.
        this.addView(pager, 0);
    }

    public void showNewUserPost(){
        // Clearing the flag first means the new-user path is used once even when the group fetch
        // below fails.
        newUserFlag.setValue(false);

        if(newUserIcon.getAnimation() != null)
            newUserIcon.getAnimation().cancel();

        newUserIcon.setVisibility(View.GONE);
        newUserLabel.setVisibility(View.GONE);

        // Fetches a fixed fans group by id and opens the edit page for it with default intro text;
        // a null result shows a toast and opens no editor.
        FansGroupManager.getInstance().fetchGroup("0bf19ef1401f6ba80ffe94365d49df33", new ResultCallback<FansGroupModel>() {
            @Override
            public void onResult(FansGroupModel fan) {
                if(fan == null){
                    AppManager.getInstance().showToast("圈子加载失败");
                    return;
                }
                WaEditUGCView edit = new WaEditUGCView(getContext(),fan);
                edit.setDefaultText("新人报道，多多关照～");
                AppManager.getInstance().showPage(edit,edit.getUGCViewCallback());
                edit.setContentType("text");
            }
        });
    }

    public void startHintAnimation(){
        // Translation runs 0 to 3 px vertically; CycleInterpolator(10) over 10000 ms gives ten
        // sine cycles, one per second, so the views bob between -3 and +3 px, and the run repeats
        // 50 more times.
        final Animation animation = new TranslateAnimation(0,0,0,3);
        animation.setInterpolator(new CycleInterpolator(10));
        animation.setDuration(10000);
        animation.setRepeatCount(50);

        // One shared Animation drives both views so they move in step; it is attached and started
        // after a 1000 ms delay.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                newUserLabel.setAnimation(animation);
                newUserIcon.setAnimation(animation);
                animation.start();
            }
        },1000);
    }

    public RecommendPagerView getHomeView() {
        return homeView;
    }

    public MineView getExtraPage() {
        return extraPage;
    }

    public void refreshFansGroups() {
        fansGroupPage.getGroups();
    }

    public int getCurrentIndex() {
        return tabBar.getCurrentIndex();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A tab bar tagged "nolayout" is not re-measured here and keeps its earlier measured size,
        // which the pager height below still uses.
        if (!"nolayout".equals(tabBar.getTag())) {
            LayoutUtils.measureExactly(tabBar, width, 0);
        }
        LayoutUtils.measureSquare(publishButton, LayoutUtils.dp(60));
        // The pager takes the height left above the tab bar plus dp(1), so it runs slightly under
        // the bar; e.g. 1920 px total with a 150 px bar gives 1770 px plus dp(1).
        LayoutUtils.measureExactly(pager, width, height - this.tabBar.getMeasuredHeight() + LayoutUtils.dp(1));

        LayoutUtils.measureExactly(newUserIcon,LayoutUtils.dp(80),LayoutUtils.dp(30));
        // A spec of 0 is UNSPECIFIED with size 0, so the label measures to its own text size.
        newUserLabel.measure(0,0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layoutAt(tabBar, 0, getMeasuredHeight() - tabBar.getMeasuredHeight());
        // Centered horizontally and bottom-aligned, the publish button sits over the middle of the
        // tab bar.
        LayoutUtils.layoutAt(publishButton,(getMeasuredWidth() - publishButton.getMeasuredWidth())/2, getMeasuredHeight() - publishButton.getMeasuredHeight());
        LayoutUtils.layoutAt(pager, 0, 0);

        // The new-user views are placed only while visible: the icon 8 dp above the tab bar's top,
        // the label 6 dp below the icon's top so it overlays the icon.
        if(newUserIcon.getVisibility() == View.VISIBLE){
            LayoutUtils.layoutCenterHorizontal(newUserIcon, this,this.tabBar.getTop() - this.newUserIcon.getMeasuredHeight() - LayoutUtils.dp(8));
            LayoutUtils.layoutCenterHorizontal(newUserLabel,this,newUserIcon.getTop() + LayoutUtils.dp(6));
        }
    }

    public void refreshTalk() {
        talkView.refresh();
    }

    /**
     * Unlike toggleExpanded, this only ever turns auto-scroll off, and does nothing when it is
     * already off.
     */
    public void collapse() {
        if (expanded) {
            expanded = false;
            homeView.stopAutoScroll();
        }
    }

    public void toggleExpanded() {
        if (expanded) {
            expanded = false;
            homeView.stopAutoScroll();
        } else {
            expanded = true;
            homeView.startAutoScroll();
        }
    }

    /**
     * Used on a quick repeat home-tab tap; it only scrolls the home view to its top.
     */
    private void pauseHome() {
        homeView.scrollToTop();
    }

    /**
     * Selection is routed through the tab bar rather than the pager, so index is in the tab bar's
     * numbering, not the pager's.
     */
    public void setCurrentItem(int index) {
        tabBar.selectTab(index);
    }


}
