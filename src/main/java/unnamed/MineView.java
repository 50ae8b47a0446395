/*
 * Builds the user's "Mine" tab as a vertical stack: a profile header, a panel of three shortcut
 * buttons, then menu rows that each open a page after login or account checks. refreshUserInfo
 * fills the header. It loads the avatar through Glide, reads the user record over HTTP for name,
 * avatar, frame and level icon, listens for balance changes that set the points badge, and fetches
 * the profile level model. The constructor adds children in display order, because onMeasure and
 * onLayout walk them by index and add gapSize below any SpacedItem whose hasBottomGap returns
 * true. Session callbacks keep nickname and avatar current. taskCount is shared between the
 * balance listener, which writes it, and the shortcut buttons, which hand it to the pages they
 * open.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChatBean;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChatBeanManager;
import cn.fenbedex.talkmoment.card_feature.talk.constacts.AddressBookFriendsPage;
import cn.fenbedex.talkmoment.card_feature.task.SignInTask;
import cn.fenbedex.talkmoment.home.user.AvatarWidget;
import cn.fenbedex.talkmoment.home.user.MyCommentsPage;
import cn.fenbedex.talkmoment.home.user.MyLikesPage;
import cn.fenbedex.talkmoment.home.user.MyFavoritesPage;
import cn.fenbedex.talkmoment.home.user.MyPostsPage;
import cn.fenbedex.talkmoment.home.user.achievement.AchievementView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.RandomPostView;
import cn.fenbedex.talkmoment.home.user.profile.ProfileApi;
import cn.fenbedex.talkmoment.home.user.profile.WaPointLevelModel;
import cn.fenbedex.talkmoment.home.user.profile.WaProfileRequestModel;
import cn.fenbedex.talkmoment.home.user.profile.friend.FriendListPage;
import cn.fenbedex.talkmoment.topic.rank.PointsBadge;
import cn.fenbedex.talkmoment.widget.ImagePickerMenu;
import cn.fenbedex.talkmoment.widget.LevelWidget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Releasable lets the owner call release to free the header's avatar images; the constructor
 * registers this view with ObserverRegistry as its last step.
 */
public class MineView extends ViewGroup implements Releasable {
    private ProfileHeader headerView;
    private ShortcutPanel shortcutPanel;
    /**
     * Stays -1 until the balance listener reports a count; the task and lottery buttons pass
     * whatever value it holds at click time, so a click before the first report passes -1.
     */
    private int taskCount = -1;

    /**
     * Becomes the only child of the horizontal scroll strip in a MenuItem whose label equals the
     * badge label.
     */
    private LinearLayout badgeContainer;

    private MenuItem randomSubmitItem;
    private MenuItem myPostsItem;
    private MenuItem myLikesItem;
    private MenuItem myCommentsItem;
    private MenuItem myFavoritesItem;
    private MenuItem inviteItem;
    private MenuItem serviceItem;

    private ArrayList<JSONObject> items;

    /**
     * Lets MineView's measure and layout passes ask a child whether to leave gapSize below it.
     * Children that do not implement it get no gap. Both passes apply the same rule, so the summed
     * height matches the final positions.
     */
    interface SpacedItem {
        boolean hasBottomGap();
    }

    /**
     * Pixel sizes derived from dp in the constructor; avatarSize also sets the header height,
     * avatarSize + 2 * padding, which is 90 + 32 = 122dp.
     */
    private int avatarSize;
    private int padding;
    private int headerHeight;
    private int statusBarInset;
    private int itemHeight;
    private int sectionPadding;
    private int smallPadding;
    private int gapSize;

    /**
     * Header row with avatar frame, nickname, level bar, level icon, points badge and a corner
     * badge icon. Its layout has two shapes, picked by whether levelView is visible, and
     * updateLoginState switches between them.
     */
    class ProfileHeader extends ViewGroup implements SpacedItem {
        private final ImageView avatarView;
        private PointsBadge pointsBadge;

        private AvatarWidget avatarFrame;
        private TextView nicknameView;

        private View arrowView;
        private ImageView badgeIcon;
        private LevelWidget levelView;

        public ProfileHeader(Context context) {
            super(context);
            setBackgroundColor(0xffffffff);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guards run in this order: debounce, then guest, then an invalid context.
                    // A guest tap returns before the user page opens and before the analytics
                    // event is sent.
                    if (AppState.isFastClick()) {
                        return;
                    }

                    if(SessionManager.getInstance().isGuest())return;

                    if (AppState.isContextInvalid(getContext())) {
                        return;
                    }
                    FansGroupManager.getInstance().openUserPage(ProfileHeader.this.getContext(), UserSession.getUid());
                    Analytics.getInstance().onEvent(ProfileHeader.this.getContext(), "mine_group_click");
                }
            });

            nicknameView = new TextView(context);
            nicknameView.setTextColor(0xff424242);
            nicknameView.setTextSize(24);
            nicknameView.setEllipsize(TextUtils.TruncateAt.END);
            nicknameView.setSingleLine();
            nicknameView.setText(SessionManager.getInstance().getNickname());
            addView(nicknameView);

            nicknameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppState.isFastClick()) {
                        return;
                    }
                    if(SessionManager.getInstance().isGuest())return;

                    // The dialog opens with the current nickname filled in, and its action button
                    // is rebound here. Empty input only shows a toast and leaves the dialog open;
                    // unchanged text closes the dialog without a request.
                    final InputDialog inputDialog = AppManager.getInstance().showInputDialog(getContext(), SessionManager.getInstance().getNickname(), "设置昵称", null);

                    inputDialog.getActionButton().setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            final String text = inputDialog.getText();
                            if (AppState.isEmpty(text)) {
                                AppManager.getInstance().showToast("昵称不能为空");
                                return;
                            }


                            if (text.equals(SessionManager.getInstance().getNickname())) {
                                inputDialog.close();
                                return;
                            }

                            // The result code picks the outcome. 0 applies the name and closes the
                            // dialog. -3 shows the minimum-length toast and keeps the dialog open.
                            // Any other code does nothing, so the dialog stays open with no
                            // message.
                            SessionManager.getInstance().updateNickname(text, new ResultCallback2<Integer>() {
                                @Override
                                public void onResult(Integer arg) {
                                    switch (arg) {
                                        case 0:
                                            AppManager.getInstance().runOnUiThread(new UiTask() {
                                                @Override
                                                public void execute() {
                                                    // The session user is updated along with the label,
                                                    // so later getNickname calls and the unchanged-text
                                                    // check see the new name. requestLayout is needed
                                                    // because the nickname's width is capped, not fixed,
                                                    // and the items placed from its edges move when the
                                                    // width changes.
                                                    SessionManager.getInstance().getCurrentUser().setNickname(text);
                                                    nicknameView.setText(text);
                                                    nicknameView.requestLayout();
                                                }
                                            });

                                            // close is called from the result callback directly,
                                            // not inside the UiTask posted above.
                                            inputDialog.close();
                                            break;
                                        case -3:
                                            AppManager.getInstance().showToast("用户名不能小于2个字符哦~");
                                            break;
                                    }
                                }
                            });

                        }
                    });
                }
            });

            avatarView = new ImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(avatarView);

            // The badge starts with empty text; setPoints fills it in when the balance listener
            // reports a count.
            pointsBadge = new PointsBadge(context, R.drawable.mine_points_icon, "");
            pointsBadge.setIconLeftPadding(LayoutUtils.dp(6));
            pointsBadge.configure(LayoutUtils.dp(75),LayoutUtils.dp(20),LayoutUtils.dp(16),LayoutUtils.dp(4));
            addView(pointsBadge);

            badgeIcon = new ImageView(context);
            addView(badgeIcon);

            avatarFrame = new AvatarWidget(context);
            addView(avatarFrame);

            // Guests return at once; everyone else gets a one-entry menu whose index 0 starts the
            // avatar change through the permission check below.
            avatarFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(SessionManager.getInstance().isGuest())return;

                    ImagePickerMenu pickerMenu = new ImagePickerMenu(getContext());
                    pickerMenu.setList(new String[]{
                            "更换个人主页头像",
                    });

                    pickerMenu.setSelectListener(new ImagePickerMenu.SelectListener() {
                        @Override
                        public void onSelect(int index, String text) {
                            switch (index) {
                                case 0:
                                    // The permission dialog appears when camera or read-storage
                                    // is missing; with both granted, the picker opens straight
                                    // away. The cast needs an Activity context. Request code 8
                                    // comes back to that activity's onRequestPermissionsResult.
                                    if (!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{
                                                        Manifest.permission.CAMERA,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                                },
                                                8);
                                    } else {
                                        openAvatarPicker();
                                    }
                                    break;
                            }

                        }
                    });
                    pickerMenu.show();
                }
            });

            arrowView = new View(context);
            arrowView.setBackgroundResource(R.drawable.mine_arrow);
            addView(arrowView);

            // The level bar starts at 0/0 and is shown only for logged-in users by
            // updateLoginState. Its visibility selects the onLayout branch and whether it is
            // measured at all.
            levelView = new LevelWidget(context);
            levelView.setIsRound(true);
            levelView.setBgColor(0x5A8D9FAE);
            levelView.reset(0, 0);
            levelView.setWidth(LayoutUtils.dp(118));
            addView(levelView);

            // Runs inside the constructor, so visibilities and the nickname's sex icon are set
            // before the first measure pass.
            updateLoginState();
        }

        @Override
        public boolean hasBottomGap() {
            // The header never asks for a gap; the shortcut panel sits directly below it.
            return false;
        }

        /**
         * Turns the count into text by string concatenation, so 120 shows as "120" and a count of
         * 0 shows as "0".
         */
        public void setPoints(int points) {
            pointsBadge.setText("" + points);
        }

        /**
         * Reads the model's nested point-level object, so that object must be present. update sets
         * score and delta, and refresh redraws the bar with them.
         */
        public void updateLevel(WaProfileRequestModel requestModel) {
            WaPointLevelModel model = requestModel.mPointLevelModel;

            levelView.update(model.mLevelScore, model.mLevelDelta);

            levelView.refresh();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full offered width. The height is fixed at avatarSize plus padding above
            // and below, e.g. 90dp + 2 × 16dp = 122dp, whatever the children measure.
            int width = MeasureSpec.getSize(widthMeasureSpec);

            LayoutUtils.measureSquare(badgeIcon, LayoutUtils.dp(18));

            LayoutUtils.measureSquare(avatarFrame, avatarSize);

            LayoutUtils.measureSquare(arrowView, LayoutUtils.scale(22));

            // The nickname is capped at 180dp with AT_MOST, so long names end in an ellipsis. A
            // height spec of 0 is UNSPECIFIED, letting the text take its natural line height.
            nicknameView.measure(MeasureSpec.makeMeasureSpec(LayoutUtils.dp(180), MeasureSpec.AT_MOST), 0);
            LayoutUtils.measureSquare(avatarView, LayoutUtils.scale(16));

            // The level bar is measured only while visible; when it is GONE the logged-out layout
            // branch never places it.
            if (levelView.getVisibility() == VISIBLE) {
                LayoutUtils.measure(levelView, LayoutUtils.scale(140), LayoutUtils.scale(12));
            }

            LayoutUtils.measure(pointsBadge, 0, 0);



            setMeasuredDimension(width, avatarSize + padding * 2);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = padding;

            // The avatar frame sits at (padding, padding). The arrow is then pinned inside the
            // frame's bottom-right corner, so it depends on the frame being laid out first.
            LayoutUtils.layout(avatarFrame, x, padding);

            LayoutUtils.layout(arrowView, avatarFrame.getRight() - arrowView.getMeasuredWidth(),
                    avatarFrame.getBottom() - arrowView.getMeasuredHeight());

            // Used only by the logged-out branch: padding + frame width + 20dp, e.g. 16 + 90 + 20
            // = 126dp from the left.
            int nicknameX = padding + avatarFrame.getMeasuredWidth() + LayoutUtils.dp(20);

            if (levelView.getVisibility() == VISIBLE) {

                // Logged-in layout. The nickname's top lines up with the frame's top. The level
                // icon sits 8 units under the nickname, with the level bar 2 units to its right
                // and centred on it. The badge icon hugs the right edge on that same row, and the
                // points badge goes below, nudged 6 units left of the nickname.
                LayoutUtils.layout(nicknameView, avatarFrame.getRight() + LayoutUtils.scale(12), avatarFrame.getTop());
                LayoutUtils.layout(avatarView, nicknameView.getLeft(), nicknameView.getBottom() + LayoutUtils.scale(8));

                LayoutUtils.layout(levelView, avatarView.getRight() + LayoutUtils.scale(2), LayoutUtils.centerTopOf(avatarView, levelView));
                LayoutUtils.layout(badgeIcon, getMeasuredWidth() - badgeIcon.getMeasuredWidth() - LayoutUtils.scale(16), LayoutUtils.centerTopOf(avatarView, badgeIcon));

                LayoutUtils.layout(pointsBadge, nicknameView.getLeft() - LayoutUtils.scale(6), avatarView.getBottom() + LayoutUtils.scale(8));

            } else {

                // Logged-out layout: the nickname is centred on the avatar's span. For example, a
                // 32dp-tall text gives 16 + (90 − 32) / 2 = 45dp from the top.
                int nicknameY = padding + (avatarSize - nicknameView.getMeasuredHeight()) / 2;
                LayoutUtils.layout(nicknameView, nicknameX, nicknameY);
                // The badge icon is centred on the whole header height and placed directly against
                // the nickname's right edge, with the level icon 4dp further right.
                int badgeY = (getMeasuredHeight() - badgeIcon.getMeasuredHeight()) / 2;
                LayoutUtils.layout(badgeIcon, nicknameView.getRight(), badgeY);

                int avatarX = nicknameView.getRight() + LayoutUtils.dp(4);
                LayoutUtils.layoutCenterVertical(avatarView, nicknameView, avatarX);

            }

        }

        /**
         * Looks up a drawable named "level" plus the number in the app's own package, e.g. level 3
         * resolves "level3". It decodes it into the header's level-icon image through the outer
         * headerView field.
         */
        public void setLevelIcon(int level) {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            int resID = getResources().getIdentifier("level" + level, "drawable", appInfo.packageName);
            Bitmap image = BitmapFactory.decodeResource(getResources(), resID);
            headerView.avatarView.setImageBitmap(image);
        }

        /**
         * Logged in shows the level bar, the corner arrow and a sex icon after the nickname.
         * Logged out swaps in the login badge, hides both and removes the compound drawables.
         */
        public void updateLoginState() {
            if (SessionManager.getInstance().isLoggedIn()) {
                badgeIcon.setImageResource(R.drawable.indicator_arrow);
                levelView.setVisibility(VISIBLE);
                arrowView.setVisibility(VISIBLE);

                // Only the exact value "male" selects the male icon; any other value, including
                // null, selects the female one.
                Drawable abled = getResources().getDrawable("male".equals(SessionManager.getInstance().getCurrentUser().getSex()) ? R.drawable.sex_male : R.drawable.sex_female);
                // setCompoundDrawables draws nothing without bounds, so the drawable is given its
                // minimum intrinsic size first.
                abled.setBounds(0, 0, abled.getMinimumWidth(), abled.getMinimumHeight());
                nicknameView.setCompoundDrawables(null, null, abled, null);
                nicknameView.setCompoundDrawablePadding(LayoutUtils.scale(4));
            } else {
                badgeIcon.setImageResource(R.drawable.mine_login);
                levelView.setVisibility(GONE);
                arrowView.setVisibility(GONE);

                nicknameView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Page listener whose interceptTouch answers false for every event, so touches are never
     * claimed by it.
     */
    public class NoOpTouchListener extends DialogCallbacks.PageListenerAdapter {
        @Override
        public boolean interceptTouch(boolean filtered, MotionEvent event, View ownerView) {
            return false;
        }
    }

    private NoOpTouchListener touchHandler;

    /**
     * An empty string means "use the session's stored avatar URL". A null argument is not equal to
     * "" and so is passed on unchanged.
     */
    private void loadAvatar(String url) {
        if("".equals(url)){
            url = SessionManager.getInstance().getAvatarUrl();
        }

        // Returns before Glide is touched when the context is no longer usable.
        if (AppState.isContextInvalid(getContext())) {
            return;
        }
        // The image is downsampled with CENTER_OUTSIDE, so it covers the target size, and then run
        // through the rounded transform sized to avatarSize.
        RoundedTransform transform = new RoundedTransform(WaApplication.instance, avatarSize);
        RequestOptions options = new RequestOptions();
        options = options.downsample(DownsampleStrategy.CENTER_OUTSIDE);
        options = options.transform(transform);

        // Logged-in users get the session's avatar frame and the given URL. Others get an empty
        // frame and the bundled login icon, so the url argument is ignored for them.
        if (SessionManager.getInstance().isLoggedIn()) {
            headerView.avatarFrame.setAvatarWidget(SessionManager.getInstance().getAvatarWidget());

            Glide.with(getContext())
                    .load(url)
                    .apply(options)
                    .into(headerView.avatarFrame.avatarImage);
        } else {
            headerView.avatarFrame.setAvatarWidget("");
            Glide.with(getContext())
                    .load(R.drawable.mine_login_icon)
                    .apply(options)
                    .into(headerView.avatarFrame.avatarImage);
        }
    }

    /**
     * Only balance changes are acted on; bean-list and count-added events are ignored. The
     * listener is registered in refreshUserInfo for logged-in users.
     */
    private final ChatBeanManager.ChatBeanListener beanListener = new ChatBeanManager.ChatBeanListener() {
        @Override
        public void onBeansChanged(ArrayList<ChatBean> beans) {

        }

        @Override
        public void onBalanceChanged(int count) {
            // Stores the count for the task and lottery buttons and shows it on the points badge.
            taskCount = count;
            headerView.setPoints(count);
        }

        @Override
        public void onCountAdded(int count) {

        }
    };

    /**
     * Called from the constructor, on level changes and when the task or lottery page is
     * dismissed. Each call reloads the avatar, sets the nickname from the session, and for
     * logged-in users fires the user-record request, registers the balance listener and fetches
     * the profile.
     */
    public void refreshUserInfo() {
        loadAvatar("");

        // The session nickname is shown first; the server's name replaces it only if the request
        // below succeeds.
        if (SessionManager.getInstance().isLoggedIn()) {
            headerView.nicknameView.setText(SessionManager.getInstance().getNickname());
        }

        if (SessionManager.getInstance().isLoggedIn()){
            // The current uid is sent as both the user to look up and the requesting client.
            String url = "https://chatbot.api.app.example/user/app/get/user/by/uid?uid=" + UserSession.getUid() + "&client_uid=" + UserSession.getUid();
            HttpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception e, String text) {
                    // Any exception, a null body, a non-zero or missing err_no (defaulting to -1),
                    // or a missing required field ends the callback and keeps the session-based
                    // values. Fields already applied before a JSONException stay applied.
                    if(e != null || text == null){
                        return;
                    }

                    try {
                        JSONObject object = new JSONObject(text);
                        // err_no must be exactly 0; the missing-field default of -1 also counts as
                        // failure.
                        if (object.optInt("err_no", -1) != 0) {
                            return;
                        }
                        object = object.getJSONObject("result");

                        String name = object.getString("name");
                        headerView.nicknameView.setText(name);

                        String iconUrl = object.getString("avatar");
                        // An empty avatar string from the server falls back to the session URL
                        // inside loadAvatar.
                        loadAvatar(iconUrl);

                        // optString yields an empty string when the key is absent, and that empty
                        // value is passed on as the frame.
                        String widget = object.optString("avatar_widget");

                        headerView.avatarFrame.setAvatarWidget(widget);

                        // A missing level defaults to 1. Refreshing the login state afterwards
                        // re-applies visibilities and the sex icon after the profile changes.
                        final int level = object.optInt("level", 1);
                        headerView.setLevelIcon(level);
                        headerView.updateLoginState();

                    } catch (JSONException ex) {
                        return;
                    }

                }
            });
        }else{
            // For logged-out users, a header tap goes to the login screen instead of the user
            // page.
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.isFastClick()) {
                        return;
                    }
                    if (AppState.isContextInvalid(getContext())) {
                        return;
                    }
                    LoginLauncher.launch(getContext());
                }
            });
        }


        // Everything below needs an account, so guests stop here. The balance and the profile are
        // fetched on every logged-in refresh; the balance listener is added only once.
        if (!SessionManager.getInstance().isLoggedIn()){
            return;
        }

        ChatBeanManager.getInstance().addListener(beanListener);

        // The callback gets a model and an error. A null model returns silently even when an error
        // is set, the error toast shows only alongside a non-null model, and the level update is
        // posted to the UI thread.
        ProfileApi.fetchProfile(SessionManager.getInstance().getUid(), new PairCallback<WaProfileRequestModel, String>() {
            @Override
            public void onResult(final WaProfileRequestModel model, String error) {
                // This check runs before the error check, so a failed fetch that returns no model
                // shows no message.
                if(model == null){
                    return;
                }

                if(error != null) {
                    AppManager.getInstance().showError(error);
                    return;
                }

                // Posted to the UI thread because the level widget is changed from the fetch
                // callback.
                AppManager.getInstance().runOnUiThread(new UiTask() {
                    @Override
                    public void execute() {
                        headerView.updateLevel(model);
                    }
                });
            }
        });


    }

    /**
     * Sizes are computed before any child is built, because the children's measure and layout read
     * avatarSize and padding. The children are then added in the order they appear on screen:
     * header, shortcut panel, then seven rows.
     */
    public MineView(Context context) {
        super(context);

        setBackgroundColor(LayoutUtils.getColor(R.color.bkg_color));

        // All spacing derives from dp: 90dp avatar, 16dp padding, 8dp gap between groups.
        avatarSize = LayoutUtils.dp(90);
        headerHeight = LayoutUtils.dp(124);
        padding = LayoutUtils.dp(16);
        statusBarInset = LayoutUtils.getStatusBarHeight();
        itemHeight = LayoutUtils.dp(48);
        sectionPadding = LayoutUtils.dp(24);
        smallPadding = LayoutUtils.dp(6);
        gapSize = LayoutUtils.dp(8);

        headerView = new ProfileHeader(context);
        addView(headerView);

        shortcutPanel = new ShortcutPanel(context);
        // With the gap disabled, the first menu row follows the panel directly.
        shortcutPanel.bottomGapEnabled = false;
        addView(shortcutPanel);



        // 随机投稿 ---------------------------------------------------------------------------
        randomSubmitItem = new MenuItem(context, R.drawable.mine_random_submit, "随机投稿");
        // showBadge only makes the row's right arrow visible; the arrow is GONE by default.
        randomSubmitItem.showBadge();
        randomSubmitItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }

                // Three-way gate: not logged in opens the login screen, logged in but not ready
                // opens profile completion, and only a ready account reaches the page. The likes,
                // favorites, invite and service rows check login only.
                if (!SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().showLogin();
                } else if (!SessionManager.getInstance().isAccountReady()) {
                    SessionManager.getInstance().showCompleteProfile();
                } else {
                    RandomPostView page = new RandomPostView(getContext());

                    AppManager.getInstance().pushPage(page, new DialogCallbacks.PageListenerAdapter());
                    Analytics.getInstance().onEvent(getContext(), "mine_Random_submission_click");
                }
            }
        });
        addView(randomSubmitItem);

        // 我投稿的 ---------------------------------------------------------------------------
        myPostsItem = new MenuItem(context, R.drawable.mine_my_posts, "我投稿的");
        myPostsItem.showBadge();
        myPostsItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }

                if (!SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().showLogin();
                } else if (!SessionManager.getInstance().isAccountReady()) {
                    SessionManager.getInstance().showCompleteProfile();
                } else {
                    MyPostsPage page = new MyPostsPage(getContext());

                    AppManager.getInstance().pushPage(page, new DialogCallbacks.PageListenerAdapter());
                    Analytics.getInstance().onEvent(getContext(), "mine_My_contribution_click");
                }

            }
        });
        addView(myPostsItem);

        //我赞过的 -------------------------------------------------------------------------------------
        myLikesItem = new MenuItem(context, R.drawable.mine_my_likes, "我赞过的");
        myLikesItem.showBadge();
        myLikesItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }

                if (!SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().showLogin();
                } else {
                    // This path sends two analytics events, one before and one after the page is
                    // pushed.
                    Analytics.getInstance().onEvent(getContext(), "user_mylike_goto");
                    MyLikesPage page = new MyLikesPage(getContext());

                    AppManager.getInstance().pushPage(page, new DialogCallbacks.PageListenerAdapter());
                    Analytics.getInstance().onEvent(getContext(), "mine_My_praised_click");
                }

            }
        });
        addView(myLikesItem);
        // 我评论的 ---------------------------------------------------------------------------
        myCommentsItem = new MenuItem(context, R.drawable.mine_my_comments, "我评论的");
        myCommentsItem.showBadge();
        myCommentsItem.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }

                // This row checks UserSession.hasLogin rather than SessionManager.isLoggedIn, then
                // the same readiness check as the posts row.
                if (!UserSession.hasLogin()) {
                    SessionManager.getInstance().showLogin();
                } else if (!SessionManager.getInstance().isAccountReady()) {
                    SessionManager.getInstance().showCompleteProfile();
                } else {
                    MyCommentsPage page = new MyCommentsPage(context);
                    // Pushed with a null listener, where the other rows pass an empty adapter.
                    AppManager.getInstance().pushPage(page, null);
                    Analytics.getInstance().onEvent(getContext(), "mine_My_commented_click");
                }

            }
        });
        addView(myCommentsItem);

        // 我收藏的 ---------------------------------------------------------------------------
        myFavoritesItem = new MenuItem(context, R.drawable.mine_my_favorites, "我收藏的");
        myFavoritesItem.showBadge();

        // Setting this makes hasBottomGap return true and hide the divider. The favorites row
        // therefore ends without a line and leaves gapSize before the invite row, splitting the
        // rows into two groups.
        myFavoritesItem.dividerHidden = true;
        myFavoritesItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }

                if (!SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().showLogin();
                } else {
                    MyFavoritesPage page = new MyFavoritesPage(getContext());

                    AppManager.getInstance().pushPage(page, new DialogCallbacks.PageListenerAdapter());
                    Analytics.getInstance().onEvent(getContext(), "user_mycollect_goto");
                    Analytics.getInstance().onEvent(getContext(), "mine_My_collected_click");
                }

            }
        });
        addView(myFavoritesItem);

        // 邀请通讯录好友 ---------------------------------------------------------------------------
        inviteItem = new MenuItem(context, R.drawable.mine_invite, "邀请通讯录好友");
        inviteItem.showBadge();
        inviteItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }

                // Login is the only check here, in the reverse branch order of the other rows.
                if (SessionManager.getInstance().isLoggedIn()) {
                    AddressBookFriendsPage page = new AddressBookFriendsPage(context);

                    AppManager.getInstance().pushPage(page, new DialogCallbacks.PageListenerAdapter());
                    Analytics.getInstance().onEvent(getContext(), "mine_Inviting_Address_Book_Friends_click");
                } else {
                    SessionManager.getInstance().showLogin();
                }
            }
        });
        addView(inviteItem);

        //客服小姐姐 -----------------------------------------------------------------------------────
        serviceItem = new MenuItem(context, R.drawable.mine_service, "客服小姐姐");
        serviceItem.showBadge();
        serviceItem.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }

                if (!SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().showLogin();
                } else {
                    Analytics.getInstance().onEvent(getContext(), "set_feedback");

                    // The status bar is switched to dark content before the support chat opens.
                    AppManager.getInstance().activity.setIphoneStatusBarDark(true);

                    // The chat is opened with a fixed identifier string.
                    FansGroupManager.getInstance().openChat(context, "be7a79f45b997cf612fd0ab73c85a5b7");
                    Analytics.getInstance().onEvent(getContext(), "mine_custom_service_click");
                }
            }
        });
        addView(serviceItem);

        items = new ArrayList<>();

        touchHandler = new NoOpTouchListener();

        // Needs headerView already built, since it writes the nickname and avatar frame; the
        // session callbacks below are registered only after this first refresh.
        refreshUserInfo();

        updateStatusBarInset();

        // The new avatar value is ignored; loadAvatar("") reloads whatever URL the session now
        // holds.
        SessionManager.getInstance().addAvatarCallback(new SessionCallbacks.AvatarCallback() {
            @Override
            public void onAvatarChanged(String newAvatar) {
                loadAvatar("");
            }
        });

        // refreshUserInfo writes the nickname only when logged in, so the logged-out prompt text
        // is set here instead.
        if (!SessionManager.getInstance().isLoggedIn()) {
            headerView.nicknameView.setText("点击登录");
        }
        SessionManager.getInstance().addNicknameCallback(new SessionCallbacks.NicknameCallback() {
            @Override
            public void onNicknameChanged(final String newNickname) {
                // Posted to the view's queue, and login is checked when it runs, so a name change
                // arriving after logout is not shown.
                post(new UiTask() {
                    @Override
                    public void execute() {
                        if (SessionManager.getInstance().isLoggedIn()) {
                            headerView.nicknameView.setText(newNickname);
                        }
                    }
                });

            }
        });

        SessionManager.getInstance().addUserStateListener(new UserStateListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onLevelChanged(int level) {
                // A level change reruns the whole refresh, which repeats both network requests and
                // the listener registration.
                if (SessionManager.getInstance().isLoggedIn()) {
                    refreshUserInfo();
                }
            }
        });

        // Registers this view with the context's observer registry as the last step of
        // construction.
        ObserverRegistry.getInstance().register(context, this);
    }

    /**
     * The inset is the status bar height when the bar is translucent and 0 otherwise, followed by
     * a new layout pass.
     */
    public void updateStatusBarInset() {
        if (StatusBarUtils.isTranslucent()) {
            statusBarInset = LayoutUtils.getStatusBarHeight();

        } else {
            statusBarInset = 0;
        }
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured at full width and its height is added, plus gapSize after a
        // SpacedItem that asks for it. Plain rows give 122dp header + 96dp panel + 7 × 50dp rows +
        // 8dp gap = 576dp.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);

            LayoutUtils.measure(view, width, 0);

            contentHeight += view.getMeasuredHeight();


            // Calling hasBottomGap here also updates a menu row's divider visibility, so the
            // divider follows dividerHidden from the first measure pass onward.
            if (view instanceof SpacedItem) {
                boolean hasGap = ((SpacedItem) view).hasBottomGap();

                if (hasGap) {
                    contentHeight += gapSize;
                }
            }
        }


        LayoutUtils.measure(inviteItem, width, 0);

        // The final height is at least the offered size. Content of 576dp in an 800dp spec
        // measures 800dp; content taller than the spec keeps its own height.
        height = Math.max(height, contentHeight);


        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        LayoutUtils.layout(inviteItem, 0, 0);

        int y = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);

            // Children are centred horizontally, and y is advanced by height plus gap exactly as
            // in onMeasure, so each child starts where the summed heights predict.
            int x = (getMeasuredWidth() - view.getMeasuredWidth()) / 2;
            LayoutUtils.layout(view, x, y);

            y += view.getMeasuredHeight();

            if (view instanceof SpacedItem) {
                boolean hasGap = ((SpacedItem) view).hasBottomGap();

                if (hasGap) {
                    y += gapSize;
                }
            }
        }
    }

    /**
     * One menu row: icon, title, subtitle, right arrow and bottom divider. Certain labels add a
     * badge scroll strip, an achievement view or a text badge, and the row height follows that
     * content.
     */
    class MenuItem extends ViewGroup implements SpacedItem {
        private int rowHeight;
        private int scrollHeight;
        private int achievementHeight;

        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView arrowView;
        private View dividerView;

        public boolean dividerHidden;

        private HorizontalScrollView scrollView;
        private AchievementView achievementView;

        private TextView badgeView;

        public MenuItem(Context context, int iconRes, String label) {
            super(context);
            setBackgroundColor(0xffffffff);

            // A plain row is 50dp, a row with the scroll strip is 114dp, and a row with
            // achievements is 123dp; the icon line always uses the top 50dp.
            rowHeight = LayoutUtils.dp(50);
            scrollHeight = LayoutUtils.dp(114);
            achievementHeight = LayoutUtils.dp(123);

            iconView = new ImageView(context);
            iconView.setImageResource(iconRes);
            addView(iconView);

            titleView = new TextView(context);
            titleView.setText(label);
            titleView.setTextColor(0xff424242);
            titleView.setTextSize(16);
            addView(titleView);

            subtitleView = new TextView(context);
            subtitleView.setTextColor(0xff808080);
            subtitleView.setTextSize(16);
            addView(subtitleView);

            arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.indicator_arrow);
            arrowView.setVisibility(GONE);
            addView(arrowView);

            dividerView = new View(context);
            dividerView.setBackgroundColor(0xffeff1f4);
            addView(dividerView);

            // The first two cases need an exact label match and the rest match a substring. The
            // labels built in this view fall into none of them, so these rows stay plain 50dp
            // rows.
            if (label.equals("徽章")) {
                scrollView = new HorizontalScrollView(context);
                addView(scrollView);
                scrollView.addView(badgeContainer);
            } else if (label.equals("我的成就")) {
                achievementView = new AchievementView(context);
                achievementView.setTextColor(0xffa6a6a6);
                addView(achievementView);
            } else if (label.contains("玩转聊豆") || label.contains("幸运大抽奖") || label.contains("UP升级") || label.contains("任务赚取")) {

                // The text badge is created only if the user is logged in when the row is
                // constructed; logging in later does not add it.
                if(SessionManager.getInstance().isLoggedIn()){
                    badgeView = new TextView(context);
                    badgeView.setTextSize(14);
                    badgeView.setTextColor(0xffff6627);
                    int padding = LayoutUtils.dp(8);
                    int padding2 = LayoutUtils.dp(2);
                    badgeView.setPadding(padding, padding2, padding, padding2);
                    badgeView.setBackgroundResource(R.drawable.text_border_red_round);
                    badgeView.setGravity(Gravity.CENTER);
                    addView(badgeView);

                    // The first matching substring picks the badge text, and the task-earning
                    // label falls through to the sign-in text.
                    if(label.contains("玩转聊豆")){
                        badgeView.setText("抽奖");
                    }else if(label.contains("幸运大抽奖")){
                        badgeView.setText("抽话费");
                    }else if (label.contains("UP升级")){
                        badgeView.setText("攻略");
                    }else{
                        String text = "签到";

                        badgeView.setText(text);
                    }

                }
            }

        }

        public void showBadge() {
            arrowView.setVisibility(VISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = rowHeight;
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Measure specs of 0 are UNSPECIFIED, so the icon, arrow and texts take their natural
            // sizes.
            iconView.measure(0, 0);
            arrowView.measure(0, 0);
            titleView.measure(0, 0);
            subtitleView.measure(0, 0);

            // Only one extra content type can exist per row, and it replaces the 50dp height.
            if (scrollView != null) {
                LayoutUtils.measure(scrollView, width, LayoutUtils.dp(53));
                height = scrollHeight;
            } else if (achievementView != null) {
                LayoutUtils.measure(achievementView, width - LayoutUtils.dp(78), 0);
                height = achievementHeight;
            }

            if(badgeView != null){
                badgeView.measure(0, 0);
            }
            // The divider is 0.5dp tall and padding narrower than the row, because it starts at
            // padding and runs to the right edge.
            LayoutUtils.measure(dividerView, width - padding, LayoutUtils.dpToPx(0.5f));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = padding;
            // The icon is centred in the first rowHeight band rather than the full height, so
            // taller rows keep their title line at the top.
            int y = (rowHeight - iconView.getMeasuredHeight()) / 2;
            LayoutUtils.layout(iconView, x, y);

            int titleX = LayoutUtils.dp(50);
            int titleY = (rowHeight - titleView.getMeasuredHeight()) / 2;
            LayoutUtils.layout(titleView, titleX, titleY);

            // The subtitle sits just after the title with half-padding between them. A 64dp title
            // gives 50 + 64 + 8 = 122dp.
            int subtitleX = titleX + (titleView.getMeasuredWidth() + (padding / 2));
            int subtitleY = (rowHeight - subtitleView.getMeasuredHeight()) / 2;
            LayoutUtils.layout(subtitleView, subtitleX, subtitleY);

            // The arrow is right-aligned with padding. Its position is computed even when it is
            // GONE, and the text badge is placed from it.
            int arrowX = getMeasuredWidth() - padding - arrowView.getMeasuredWidth();
            int arrowY = (rowHeight - arrowView.getMeasuredHeight()) / 2;
            LayoutUtils.layout(arrowView, arrowX, arrowY);

            if (scrollView != null) {
                int top = LayoutUtils.dp(57);
                LayoutUtils.layout(scrollView, 0, top);
            } else if (achievementView != null) {
                int top = iconView.getBottom() + LayoutUtils.dp(8);
                LayoutUtils.layout(achievementView, 0, top);
            }

            if (badgeView != null) {
                // The text badge sits 2dp left of the arrow's slot and is centred on the whole row
                // height.
                int tx = arrowX - (badgeView.getMeasuredWidth() + LayoutUtils.dp(2));

                int ty = (getMeasuredHeight() - badgeView.getMeasuredHeight()) / 2;

                LayoutUtils.layout(badgeView, tx, ty);
            }

            // Placed at the very bottom of the row, indented by padding on the left only.
            LayoutUtils.layout(dividerView, padding, getMeasuredHeight() - dividerView.getMeasuredHeight());
        }

        @Override
        public boolean hasBottomGap() {
            // Besides answering the parent, this sets the divider's visibility, so a change to
            // dividerHidden shows up on the next measure or layout pass.
            if(dividerHidden){
                dividerView.setVisibility(GONE);
            }else {
                dividerView.setVisibility(VISIBLE);
            }

            return dividerHidden;
        }
    }

    /**
     * Full-width, 96dp-tall strip: a 340dp background centred horizontally with three fixed-size
     * buttons spread across it. hasBottomGap returns whatever bottomGapEnabled holds.
     */
    class ShortcutPanel extends FrameLayout implements SpacedItem {
        private View backgroundView;
        private ShortcutButton taskButton;
        private ShortcutButton lotteryButton;
        private ShortcutButton friendsButton;
        private View dividerView;

        /**
         * The background and the button spacing are computed from this fixed width, not from the
         * strip's measured width.
         */
        private int panelWidth = LayoutUtils.dp(340);
        private int panelHeight = LayoutUtils.dp(96);

        public boolean bottomGapEnabled;

        public ShortcutPanel(@NonNull Context context) {
            super(context);

            backgroundView = new View(context);
            backgroundView.setBackgroundResource(R.drawable.shortcut_panel_bkg);
            addView(backgroundView);

            taskButton = new ShortcutButton(context);
            taskButton.setIconResource(R.drawable.task_center);
            taskButton.setLabel("任务中心");
            taskButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.isFastClick()) {
                        return;
                    }
                    if (AppState.isContextInvalid(getContext())) {
                        return;
                    }

                    // These buttons check only account readiness, with no separate login check.
                    if (!SessionManager.getInstance().isAccountReady()) {
                        SessionManager.getInstance().showCompleteProfile();
                        return;
                    }

                    // The page gets the last known balance (or -1). Dismissing it reruns
                    // refreshUserInfo so balance and level are fetched again.
                    SignInTask page = new SignInTask(getContext(), taskCount);

                    AppManager.getInstance().pushPage(page, new DialogCallbacks.PageListenerAdapter(){
                        @Override
                        public void onDismissed() {
                            refreshUserInfo();
                        }
                    });

                    Analytics.getInstance().onEvent(getContext(), "mine_task_center_click");
                }
            });
            addView(taskButton);

            lotteryButton = new ShortcutButton(context);
            lotteryButton.setIconResource(R.drawable.lottery);
            lotteryButton.setLabel("抽奖中心");
            lotteryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.isFastClick()) {
                        return;
                    }
                    if (AppState.isContextInvalid(getContext())) {
                        return;
                    }

                    if (!SessionManager.getInstance().isAccountReady()) {
                        SessionManager.getInstance().showCompleteProfile();
                        return;
                    }

                    // 抽奖中心弹出窗口
                    LotteryDialog lotteryDialog = new LotteryDialog(getContext(), taskCount);
                    AppManager.getInstance().pushPage(lotteryDialog, new DialogCallbacks.PageListenerAdapter() {
                        @Override
                        public void onShown() {
                            // The status bar is black while the lottery page is shown and white
                            // again on dismissal, just before the refresh.
                            StatusBarUtils.setStatusBarColor(AppManager.currentActivity, Color.BLACK);
                        }

                        @Override
                        public void onDismissed() {
                            StatusBarUtils.setStatusBarColor(AppManager.currentActivity, Color.WHITE);
                            refreshUserInfo();
                        }
                    });
                    Analytics.getInstance().onEvent(getContext(), "mine_lottery_draw_click");
                }
            });
            addView(lotteryButton);

            friendsButton = new ShortcutButton(context);
            friendsButton.setIconResource(R.drawable.mine_friends);
            friendsButton.setLabel("我的好友");
            friendsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.isFastClick()) {
                        return;
                    }
                    if (AppState.isContextInvalid(getContext())) {
                        return;
                    }

                    if (!SessionManager.getInstance().isAccountReady()) {
                        SessionManager.getInstance().showCompleteProfile();
                        return;
                    }

                    final int userId = UserSession.getUid();

                    // The friend list is fetched before the page is built. A null result returns
                    // without showing anything, while the analytics event below is sent either
                    // way.
                    ProfileApi.fetchFriends(userId, new ResultCallback<JSONArray>() {
                        @Override
                        public void onResult(JSONArray result) {
                            // Only a null result stops here; an empty array still opens the page
                            // with no friends.
                            if(result == null){
                                return;
                            }

                            FriendListPage page = new FriendListPage(getContext(), userId);
                            page.setTitle("我的好友");
                            // Each friend page gets its own invite banner as its list header.
                            page.setRecycleHeaderView(new InviteBanner(getContext()));
                            page.setModels(result);

                            AppManager.getInstance().showPage(page);
                        }
                    });

                    Analytics.getInstance().onEvent(getContext(), "mine_My_Friends_click");
                }
            });
            addView(friendsButton);

            dividerView = new View(context);
            dividerView.setBackgroundColor(0xffe5e5e5);
            addView(dividerView);

            setBackgroundColor(0xffffffff);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width follows the parent's spec and height is fixed at panelHeight, whatever the
            // buttons measure.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = panelHeight;

            LayoutUtils.measure(backgroundView, panelWidth, panelHeight);

            LayoutUtils.measure(taskButton, 0, 0);
            LayoutUtils.measure(lotteryButton, 0, 0);
            LayoutUtils.measure(friendsButton, 0, 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int panelX = (getMeasuredWidth() - panelWidth) / 2;
            LayoutUtils.layout(backgroundView, panelX, 0);

            // The spacing splits what is left of the 340dp panel into six parts. If scale(16) and
            // scale(8) come to 16dp and 8dp, (340 − 3 × 66 − 16) / 6 = 21dp. That leaves 8 + 21 =
            // 29dp on each side and 42dp between buttons.
            int spacing = (panelWidth - (taskButton.getMeasuredWidth() * 3) - LayoutUtils.scale(16)) / 6;

            // The first button is inset by one spacing plus 8 units; each later one is two
            // spacings after the previous button's right edge.
            int taskX = panelX + spacing + LayoutUtils.scale(8);
            int y = (panelHeight - taskButton.getMeasuredHeight()) / 2;
            LayoutUtils.layout(taskButton, taskX, y);

            int lotteryX = taskX + taskButton.getMeasuredWidth() + spacing * 2;
            LayoutUtils.layout(lotteryButton, lotteryX, y);

            int friendsX = lotteryX + lotteryButton.getMeasuredWidth() + spacing * 2;
            LayoutUtils.layout(friendsButton, friendsX, y);
        }

        @Override
        public boolean hasBottomGap() {
            return bottomGapEnabled;
        }
    }

    /**
     * Header for the friend list: an invite image 60dp tall with 8dp above and 4dp below, for a
     * total height of 72dp.
     */
    class InviteBanner extends FrameLayout {
        private final ImageView bannerImage;

        private int topMargin = LayoutUtils.dp(8);
        private int bottomPadding = LayoutUtils.dp(4);
        private int bannerHeight = LayoutUtils.dp(60);

        public InviteBanner(@NonNull Context context) {
            super(context);

            bannerImage = new ImageView(context);
            bannerImage.setImageResource(R.drawable.invite_banner);
            bannerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the invite web page with the current uid added as a query parameter.
                    AppManager.getInstance().openUrl("https://www.app.example/page/invite.html?uid=" + UserSession.getUid());
                }
            });

            addView(bannerImage);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // The image is the full width less the shared margin on both sides, then centred
            // horizontally at topMargin.
            LayoutUtils.measure(bannerImage, width - LayoutUtils.getMargin() * 2, bannerHeight);

            int height = bannerHeight + topMargin + bottomPadding;

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layoutCenterHorizontal(bannerImage, this, topMargin);
        }
    }

    /**
     * Fixed 66×60dp button: a 42dp icon centred at the top and an 18dp label under it spanning the
     * full width, so 42 + 18 fill the height.
     */
    class ShortcutButton extends FrameLayout {
        private TextView labelView;
        private View iconView;

        public ShortcutButton(@NonNull Context context) {
            super(context);

            iconView = new View(context);
            addView(iconView);

            labelView = new TextView(context);
            labelView.setTextSize(14);
            labelView.setTextColor(0xff424242);
            labelView.setGravity(Gravity.CENTER);
            addView(labelView);
        }

        public void setIconResource(int iconResource) {
            iconView.setBackgroundResource(iconResource);
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size is fixed and ignores the parent's specs, which lets ShortcutPanel rely on a
            // 66dp width in its spacing formula.
            int width = LayoutUtils.dp(66);
            int height = LayoutUtils.dp(60);

            LayoutUtils.measure(iconView, LayoutUtils.dp(42), LayoutUtils.dp(42));
            LayoutUtils.measure(labelView, width, LayoutUtils.dp(18));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = (getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;
            int y = 0;
            LayoutUtils.layout(iconView, x, y);

            // The label starts right at the icon's bottom and is centred within the full button
            // width by its gravity.
            int labelY = y + iconView.getMeasuredHeight();
            LayoutUtils.layout(labelView, 0, labelY);
        }
    }

    @Override
    public void release() {
        // Returns early when the header has not been created.
        if (headerView == null) {
            return;
        }

        // Only the header's avatar frame is handed to the recycler.
        ImageRecycler.recycle(headerView.avatarFrame);
    }

    /** The picture picker for a new avatar: the avatar row's choice, once camera and storage may be used. */
    public void openAvatarPicker() {
        Analytics.getInstance().onEvent(getContext(), "set_user_userpic");

        // Started from the view's own context, with a "query" extra carrying the avatar keyword.
        Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
        intent.putExtra("query", "头像");
        getContext().startActivity(intent);
    }

    public boolean hasPermission(@NonNull String permission) {
        // Compares the context's permission check with PERMISSION_GRANTED, so a denied permission
        // gives false.
        return ActivityCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
