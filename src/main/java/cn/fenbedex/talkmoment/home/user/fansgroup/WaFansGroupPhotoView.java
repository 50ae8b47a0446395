/*
 * Shows a fan group's photo album as a full-screen page. A collapsing header carries the cover,
 * name, gender icon and like count, and sits above a three-column grid of photo sessions fetched
 * ten at a time. The constructor builds the view tree, then starts the first page load and the
 * album-info load; their callbacks fill the grid adapter and call HeaderView.bindPictureInfo. The
 * AppBarLayout's offset drives updateScrollProgress, which recolors the floating title bar and
 * shows a floating action button once the header is fully collapsed. Idle scroll states call
 * loadMoreIfNeeded, which pages from lastLegoId. The view registers with EventCenter on
 * construction and unregisters on detach, so selected pictures reach onEvent. The inner classes
 * read the outer fields groupModel, memberStatus, itemSize and galleryAdapter directly.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.common.base_model.ChatMessage;
import cn.fenbedex.talkmoment.framework.yang.recycleview.GridSpacingDecoration;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.behavior.FixAppBarLayoutBehavior;
import cn.fenbedex.talkmoment.home.user.profile.FriendBridgeUtil;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ImagePreviewer;
import unnamed.LegoModel;
import unnamed.LegoListParser;
import unnamed.PictureSelectEvent;
import unnamed.EventObserver;
import unnamed.EventCenter;
import unnamed.DialogCallbacks;
import unnamed.Analytics;
import unnamed.StatusBarUtils;
import unnamed.ColorBlender;
import unnamed.HttpClient;
import unnamed.LogUtil;
import unnamed.RefreshLayout;
import unnamed.LayoutUtils;
import unnamed.AppState;
import unnamed.PhotoPicker;
import unnamed.PhotoPickCallback;
import unnamed.SessionManager;

public class WaFansGroupPhotoView extends FrameLayout implements EventObserver {

    /**
     * Null until loadPictureInfo finds a "picture" object; onCoverClick does nothing while it is
     * null.
     */
    private PictureInfo pictureInfo;
    /**
     * legoId of the last item in the most recent non-empty page; an empty page leaves it
     * unchanged. It stays 0 before any page arrives, so an early loadNextPage would request from
     * -1.
     */
    private long lastLegoId;
    /**
     * Starts at 118dp, but every PhotoGalleryItemView.onMeasure overwrites it with the computed
     * cell side. Logging and ImageGridLayout's child sizing read that shared value.
     */
    private int itemSize = LayoutUtils.dp(118);
    private int stickSize = LayoutUtils.dp(24);
    /**
     * Color the title and back button blend toward as the header collapses; updateScrollProgress
     * swaps it for black if it equals the theme color.
     */
    private int scrimColor = 0xFF424242;
    /**
     * Header collapse fraction, clamped to 0..1; exactly 1 means fully collapsed and is the only
     * value that shows the floating buttons.
     */
    private float scrollProgress;
    /**
     * May stay null; the detail view's events 22 and 28 are forwarded here only when it is set.
     */
    private cn.fenbedex.talkmoment.group.StreamEventListener listBridge;

    private cn.fenbedex.talkmoment.common.base_model.FansGroupModel groupModel;
    private WaUserInfoModel userModel;
    /**
     * Checked in several places: 0 puts both add-friend buttons into the pending state, 1 keeps
     * them hidden for non-owners, and any other value lets them show.
     */
    private int memberStatus;

    private CoordinatorLayout coordinatorLayout;

    private AppBarLayout appBarLayout;
    private HeaderView headerView;
    /**
     * Kept as a field so loadPictures can change the header's scroll flags after the first page
     * arrives.
     */
    private AppBarLayout.LayoutParams appBarParams;

    private RefreshLayout refreshLayout;
    private CoordinatorLayout.LayoutParams coordinatorParams;
    private PhotoGalleryView photoGallery;
    private WaRecycleAdapter galleryAdapter;

    private cn.fenbedex.talkmoment.widget.TitleBar titleBar;

    private TextView publishButton;
    private AddFriendButton addFriendButton;


    /**
     * Created only when isOwner() held during construction, and then counted as an adapter item,
     * which getTop3Items allows for.
     */
    private AddPhotoPlaceholder footerView;

    /**
     * With a footer, 2 photos give getItemCount 3, and min(3-1, 3) = 2 photos are returned. An
     * empty list gives subList(0, 0) in both branches.
     */
    public List getTop3Items() {
        cn.fenbedex.corelib.core.Logger.debug("dev: *********** getTop3Items");
        if (footerView == null) {
            return galleryAdapter.subList(0, Math.min(galleryAdapter.getItemCount(), 3));
        } else {
            // the footer cell is counted as an item
            return galleryAdapter.subList(0, Math.min(galleryAdapter.getItemCount()-1, 3));
        }
    }

    public void setListBridge(cn.fenbedex.talkmoment.group.StreamEventListener listBridge) {
        this.listBridge = listBridge;
    }

    /**
     * Child order matters: the coordinator is added first and the title bar and floating buttons
     * after it, so they draw above the list. Both network loads start only after every view they
     * touch exists.
     */
    public WaFansGroupPhotoView(@NonNull Context context, cn.fenbedex.talkmoment.common.base_model.FansGroupModel groupModel, WaUserInfoModel userModel, int memberStatus) {
        super(context);
        this.groupModel = groupModel;
        this.userModel = userModel;
        this.memberStatus = memberStatus;

        // 整个局部界面使用CoordinatorLayout包裹
        coordinatorLayout = new CoordinatorLayout(context);
        addView(coordinatorLayout);

        // Each header offset recomputes progress as |top| / (measured height - minimum height).
        // With the header measured at 380dp, minimum height 0 and top at -190dp, the result is
        // 0.5.
        appBarLayout = new AppBarLayout(getContext()){
            @Override
            public void offsetTopAndBottom(int offset) {
                super.offsetTopAndBottom(offset);
                updateScrollProgress(Math.abs((getTop() + 0) * 1.f / (headerView.getMeasuredHeight() - headerView.getMinimumHeight())));
            }
        };

        appBarLayout.setBackground(null);
        headerView = new HeaderView(context);
        appBarParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // SCROLL with EXIT_UNTIL_COLLAPSED lets the header scroll away down to its minimum height,
        // which HeaderView sets to 0. loadPictures may clear these flags for short lists.
        appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        appBarLayout.addView(headerView, appBarParams);
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coordinatorLayoutParams.setBehavior(new FixAppBarLayoutBehavior());
        coordinatorLayout.addView(appBarLayout, coordinatorLayoutParams);

        refreshLayout = new RefreshLayout(getContext());
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.jmui_theme_color));
        // Pull-to-refresh reloads the first page and hides the spinner after a fixed 1000ms,
        // whether or not the response has arrived.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Long.MAX_VALUE as the start id asks for the newest items; isNext false makes a
                // non-empty response replace the adapter's contents.
                loadPictures(Long.MAX_VALUE, false);
                AppManager.getInstance().postDelayed(new UiTask() {
                    @Override
                    public void execute() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        coordinatorParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ScrollingViewBehavior places the refresh layout below the app bar and couples its
        // scrolling to the header's collapse.
        coordinatorParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        coordinatorLayout.addView(refreshLayout, coordinatorParams);

        photoGallery = new PhotoGalleryView(context);
        // Paging is checked only once scrolling settles to idle, not on every scroll step.
        photoGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreIfNeeded();
                }
            }
        });
        galleryAdapter = photoGallery.getAdapter();
        refreshLayout.addView(photoGallery);

        titleBar = new cn.fenbedex.talkmoment.widget.TitleBar(context);
        titleBar.setTitle("相册");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setBackDrawable(R.drawable.ww_back_white_ic);
        // The title bar starts fully transparent over the cover; updateScrollProgress raises its
        // background as the header collapses.
        titleBar.setBgAlpha(0);
        titleBar.setBackAction(new UiTask() {
            @Override
            public void execute() {
                AppManager.getInstance().goBack();
            }
        });
        addView(titleBar);

        publishButton = new TextView(context);
        publishButton.setText("发布照片");
        publishButton.setTextSize(14);
        publishButton.setTextColor(Color.WHITE);
        publishButton.setGravity(Gravity.CENTER);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(LayoutUtils.dp(18));
        drawable.setColor(0xFF54C1FF);
        publishButton.setBackground(drawable);
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPictureSelect();
            }
        });
        // Hidden at first; updateScrollProgress shows it only when progress reaches 1 and the
        // viewer passes isOwner().
        publishButton.setVisibility(GONE);
        addView(publishButton);

        addFriendButton = new AddFriendButton(context);
        addFriendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddFriendClick();
            }
        });
        addFriendButton.setVisibility(GONE);
        addView(addFriendButton);

        if (memberStatus == 0) {
            addFriendButton.showPending();
        }

        // isOwner() is read once here, so the footer is kept even if ownership changes later.
        if (isOwner()) {
            footerView = new AddPhotoPlaceholder(context);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPictureSelect();
                }
            });
            photoGallery.setFooterView(footerView);
        }


        setBackgroundColor(Color.WHITE);
        // The two loads run independently, and their callbacks may arrive in either order.
        loadPictures(Long.MAX_VALUE, false);
        loadPictureInfo();

        // Paired with the unregister in onDetachedFromWindow; without it, onEvent would never
        // receive picture selections.
        EventCenter.getInstance().register(this);
    }

    /**
     * Requests up to 10 items for the current uid and group, starting at startLegoId. A non-empty
     * parsed page is appended, or replaces the list when isNext is false, and lastLegoId becomes
     * its last item's id. An empty page changes neither. An error, an empty body or a null parse
     * shows a toast. Example: a first page with ids 100..91 sets lastLegoId to 91, so the next
     * page starts at 90.
     */
    private void loadPictures(long startLegoId, final boolean isNext) {
        HttpClient.get("https://chatbot.api.app-backend.example/converse/group/picture/session/list?uid="
                + cn.fenbedex.talkmoment.UserSession.getUid() + "&group=" + groupModel.id
                + "&start_lego_id=" + startLegoId + "&limit=10", new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, String s) {
                if (e == null && !AppState.isEmpty(s)) {
                    ArrayList<LegoModel> legoList = LegoListParser.parse(s);
                    if (legoList != null) {
                        if (legoList.size() > 0) {
                            // The clear sits inside the non-empty check, so a refresh that returns
                            // no items keeps the old photos.
                            if (!isNext) {
                                galleryAdapter.clear();
                            }
                            galleryAdapter.addAll(legoList);
                            lastLegoId = legoList.get(legoList.size() - 1).legoId;
                            cn.fenbedex.corelib.core.Logger.debug("dev: *********** loadData");
                        }
                        galleryAdapter.notifyDataSetChanged();
                        // Only a first page decides collapsing: fewer than 6 items, two full rows
                        // of three, set the flags to 0 so the header stays put; 6 or more restore
                        // scroll-and-collapse.
                        if (!isNext) {
                            if (legoList.size() < 6) {
                                appBarParams.setScrollFlags(0);
                            } else {
                                appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                            }
                        }
                        LogUtil.debug("devuser", "photo loadData list=" + legoList.size());
                    } else {
                        AppManager.getInstance().showErrorToast("加载图片列表失败");
                    }
                } else {
                    AppManager.getInstance().showErrorToast("加载图片列表失败");
                }
            }
        });
    }

    /**
     * Starts one below the last loaded id. Together with a first page requested from
     * Long.MAX_VALUE, this walks ids downward.
     */
    private void loadNextPage()  {
        loadPictures(lastLegoId-1, true);
    }

    /**
     * A response without a "picture" object leaves the header as the constructor built it: group
     * name, fixed like text, and no cover.
     */
    private void loadPictureInfo() {
        FansGroupManager.getInstance().loadAlbumInfo(groupModel.id, new cn.fenbedex.corelib.core.ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject value) {
                JSONObject pictureJson = value.optJSONObject("picture");
                if (pictureJson != null) {
                    pictureInfo = new PictureInfo();
                    // optInt and optString return 0 and "" for missing keys, so a missing gender
                    // hides the icon and missing image fields fall through to the next cover
                    // candidate.
                    pictureInfo.uid = pictureJson.optInt("uid");
                    pictureInfo.name = pictureJson.optString("name");
                    pictureInfo.avatar = pictureJson.optString("avatar");
                    pictureInfo.gender = pictureJson.optInt("gender");
                    pictureInfo.coverImg = pictureJson.optString("cover_img");
                    pictureInfo.likeCount = pictureJson.optInt("like_count");
                    headerView.bindPictureInfo(pictureInfo);
                }
            }
        });
    }

    /**
     * Skipped while a pull-to-refresh is in progress. When the last visible cell is the add-photo
     * footer, the next page loads only if the session is active. Otherwise the last photo being
     * visible triggers the next page.
     */
    private void loadMoreIfNeeded() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) photoGallery.getLayoutManager();
        // findViewByPosition returns null when nothing is laid out at that position, and the
        // instanceof test below is then false.
        View view = manager.findViewByPosition(manager.findLastVisibleItemPosition());
        // The AddPhotoPlaceholder is the footer, which exists only when isOwner() was true at
        // construction. For other users the last photo's position is checked below.
        if ((view instanceof AddPhotoPlaceholder)) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                return;
            }
            loadNextPage();
        } else if (manager.findLastVisibleItemPosition() == galleryAdapter.size() - 1) {
            loadNextPage();
        }
    }

    /**
     * The click is logged before the login check, so users who are logged out are counted too and
     * are sent to the login screen.
     */
    private void onAddFriendClick() {
        Analytics.getInstance().onEvent(getContext(), "main_Add_friends_click");
        if (SessionManager.getInstance().isLoggedIn()) {
            // A null result means the request was sent. Both buttons then switch to the same
            // non-clickable pending state used for memberStatus 0. A non-null result is a message
            // shown as a toast.
            FriendBridgeUtil.requestAddWantFriend(groupModel.ownerId, new cn.fenbedex.corelib.core.ResultCallback2<String>() {
                @Override
                public void onResult(String value) {
                    if (value == null) {
                        AppManager.getInstance().showSuccessToast("请求发送成功");
                        addFriendButton.showPending();
                        headerView.addFriendButton.showPending();
                    } else {
                        AppManager.getInstance().showToast(value);
                    }
                }
            });
        } else {
            SessionManager.getInstance().showLogin();
        }
    }

    /**
     * Creators, admins and super users get a one-item menu to change the cover; anyone else sees a
     * full-screen preview of the current cover.
     */
    private void onCoverClick() {
        if (pictureInfo == null) {
            return;
        }
        if (groupModel.isCreator() || groupModel.isAdmin() || FansGroupManager.getInstance().isSuperUser()) {
            cn.fenbedex.talkmoment.widget.ImagePickerMenu menu = new cn.fenbedex.talkmoment.widget.ImagePickerMenu(getContext());
            menu.setList(new String[] { "更换相册封面" });
            menu.setSelectListener(new cn.fenbedex.talkmoment.widget.ImagePickerMenu.SelectListener() {
                @Override
                public void onSelect(int offset, String item) {
                    if (offset == 0) {
                        // Without camera permission, this only asks for camera and storage with
                        // request code 8; the picker opens on a later tap once permission is
                        // granted.
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                        } else {
                            PhotoPicker.getInstance().pick(getContext(), new PhotoPickCallback() {
                                @Override
                                public void onPicked(String imgPath) {
                                    // The header shows the picked local path right away, before
                                    // updateAlbumCover answers; a non-empty answer string is shown
                                    // as a toast.
                                    pictureInfo.coverImg = imgPath;
                                    headerView.bindPictureInfo(pictureInfo);
                                    FansGroupManager.getInstance().updateAlbumCover(imgPath, groupModel.id, new cn.fenbedex.corelib.core.ResultCallback2<String>() {
                                        @Override
                                        public void onResult(String value) {
                                            if (!TextUtils.isEmpty(value)) {
                                                AppManager.getInstance().showToast(value);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public boolean needCrop() {
                                    return false;
                                }

                                @Override
                                public void onFailed(String message) {

                                }
                            }, PhotoPicker.getInstance().getDefaultOptions());
                        }
                    }
                }
            });
            menu.show();
        } else {
            // The preview model is built from a one-key JSON text; JSONObject.quote escapes the
            // cover URL so quotes or backslashes in it keep the JSON valid.
            ImagePreviewer.getInstance().show(new cn.fenbedex.talkmoment.common.base_model.ImageListParser("{\"src\": " + JSONObject.quote(headerView.getSrc()) + "}"));
        }
    }

    /**
     * Called from each app-bar offset. The title and back button get WaColorUtil.blend of white
     * and scrimColor at the clamped progress, and the title bar background is white with its alpha
     * bits cleared, passed with the progress to ColorBlender.applyAlpha.
     */
    private void updateScrollProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        scrollProgress = progress;
        if (scrimColor == getResources().getColor(R.color.jmui_theme_color)) {
            scrimColor = Color.BLACK;
        }
        int titleColor = WaColorUtil.blend(Color.WHITE, scrimColor, progress);
        titleBar.getBackButton().setFilterColor(titleColor);
        titleBar.setTitleColor(titleColor);
        int transparentColor = ColorBlender.applyAlpha(Color.WHITE & 0x00FFFFFF, progress);
        titleBar.setBackgroundColor(transparentColor);
        // The status bar is changed only while a FansGroupView is the top view. Below 0.5 progress
        // it is black; from 0.5 up it takes the title bar's background color.
        if (AppManager.getInstance().getTopView() instanceof FansGroupView) {
            if (progress < 0.5) {
                StatusBarUtils.setColor((Activity) getContext(), Color.BLACK);
            } else {
                StatusBarUtils.setColor((Activity) getContext(), transparentColor);
            }
        }

        // These floating copies appear only at full collapse, when the header's own buttons have
        // scrolled out of view. Owners get Publish; others get Add Friend unless memberStatus is
        // 1.
        if (scrollProgress == 1) {
            if (isOwner()) {
                publishButton.setVisibility(VISIBLE);
            } else {
                if (memberStatus != 1) {
                    addFriendButton.setVisibility(VISIBLE);
                }
            }
        } else {
            publishButton.setVisibility(GONE);
            addFriendButton.setVisibility(GONE);
        }
    }

    /**
     * The result is computed again on each call from the current uid and FansGroupManager, so it
     * can differ from the value used to decide the footer at construction.
     */
    private boolean isOwner() {
        return groupModel.ownerId == cn.fenbedex.talkmoment.UserSession.getUid()
                || FansGroupManager.getInstance().isGroupAdmin(groupModel)
                || FansGroupManager.getInstance().isGroupLeader(groupModel);
    }

    /**
     * Non-owners get no reaction. The picker allows up to 9 images, and onEvent handles a
     * PictureSelectEvent carrying this same request code.
     */
    private void openPictureSelect() {
        if (isOwner()) {
            Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
            intent.putExtra("type", WaPictureSelectActivity.REQUEST_GROUP_PHOTO);
            intent.putExtra("limit", 9);
            ((Activity) getContext()).startActivityForResult(intent, WaPictureSelectActivity.REQUEST_GROUP_PHOTO);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventCenter.getInstance().unregister(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        LayoutUtils.measure(titleBar, width, 0);
        LayoutUtils.measure(coordinatorLayout, width, height);
        LayoutUtils.measure(publishButton, LayoutUtils.dp(88), LayoutUtils.dp(28));
        LayoutUtils.measure(addFriendButton, LayoutUtils.dp(88), LayoutUtils.dp(28));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The title bar and coordinator are both placed at the origin, so the title bar overlays
        // the header. Both buttons share one slot: right-aligned by the margin and vertically
        // centered in the title bar below the status bar. Example: status bar 24dp, title bar
        // 72dp, button 28dp gives a top of 24 + (72-24-28)/2 = 34dp.
        LayoutUtils.layout(titleBar, 0, 0);
        LayoutUtils.layout(coordinatorLayout, 0, 0);

        int buttonLeft = getMeasuredWidth() - LayoutUtils.getMargin() - publishButton.getMeasuredWidth();
        int buttonTop = LayoutUtils.getStatusBarHeight() + (titleBar.getMeasuredHeight() - LayoutUtils.getStatusBarHeight() - publishButton.getMeasuredHeight()) / 2;
        LayoutUtils.layout(publishButton, buttonLeft, buttonTop);
        LayoutUtils.layout(addFriendButton, buttonLeft, buttonTop);
    }

    @Override
    public void onEvent(Object cmd) {
        if (cmd instanceof PictureSelectEvent) {
            PictureSelectEvent pictureEvent = (PictureSelectEvent) cmd;
            if (pictureEvent.requestCode == WaPictureSelectActivity.REQUEST_GROUP_PHOTO && pictureEvent.images != null && pictureEvent.images.size() > 0) {
                WaEditUGCView ugcView = new WaEditUGCView(getContext(), groupModel);
                ugcView.setOnRemoveViewCallback(new UiTask() {
                    @Override
                    public void execute() {
                        loadPictures(Long.MAX_VALUE, false);
                    }
                });
                AppManager.getInstance().pushView(ugcView, ugcView.getUGCViewCallback());
                ugcView.setPostType("post_group_image");
                ugcView.setImageAreaData(pictureEvent.images);
            }
        }
    }

    /**
     * A fixed 380dp header. The cover image is contentWidth (360dp) tall and sits over the shade
     * and white bands; name, like count and action buttons are placed against its bottom edge, and
     * the last 20dp is the white background.
     */
    class HeaderView extends FrameLayout {

        private int headerHeight = LayoutUtils.dp(380);
        private int contentWidth = LayoutUtils.dp(360);
        /**
         * The last non-empty URL given to loadCover; it stays null until then and is what the
         * non-manager preview shows.
         */
        private String src;

        private View topShade;
        private View coverView;
        private View bottomShade;

        private cn.fenbedex.talkmoment.chat.list.ChatImageView coverImage;
        private View maskView;

        private TextView nameText;
        private View genderIcon;
        private TextView likeText;

        private TextView publishButton;
        private AddFriendButton addFriendButton;

        public HeaderView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            topShade = new View(context);
            // A dark-to-clear gradient at the top edge, drawn behind the cover image because it
            // was added first.
            topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x59000000, 0x00000000 }));
            addView(topShade);

            coverView = new View(context);
            coverView.setBackgroundColor(Color.WHITE);
            addView(coverView);

            bottomShade = new View(context);
            bottomShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x00000000, 0x59000000 }));
            addView(bottomShade);

            coverImage = new cn.fenbedex.talkmoment.chat.list.ChatImageView(context);
            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoverClick();
                }
            });
            coverImage.setVisibility(GONE);
            addView(coverImage);

            maskView = new View(context);
            maskView.setBackgroundColor(0x3F000000);
            maskView.setVisibility(GONE);
            addView(maskView);

            nameText = new TextView(context);
            // Starts as the group name; bindPictureInfo replaces it with the album's "name" field,
            // which may be "".
            nameText.setText(groupModel.name);
            nameText.setTextColor(Color.WHITE);
            nameText.setTextSize(20);
            nameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(nameText);

            genderIcon = new View(context);
            // Without the owner's profile no icon is chosen here; the album info chooses it.
            switch (userModel == null ? -1 : userModel.getGender()) {
                case 0:
                    genderIcon.setVisibility(GONE);
                    break;
                case 1:
                    genderIcon.setBackgroundResource(R.drawable.male_ic);
                    break;
                case 2:
                    genderIcon.setBackgroundResource(R.drawable.female_ic);
                    break;
                default:
                    break;
            }

            addView(genderIcon);

            likeText = new TextView(context);
            // Fixed text shown until bindPictureInfo writes the real count from the album info.
            likeText.setText("照片被赞368次");
            likeText.setTextSize(12);
            likeText.setTextColor(Color.WHITE);
            likeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(likeText);

            publishButton = new TextView(context);
            publishButton.setTextSize(14);
            publishButton.setTextColor(Color.WHITE);
            publishButton.setGravity(Gravity.CENTER);
            publishButton.setText("发布照片");
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(LayoutUtils.dp(18));
            drawable.setColor(0xFF54C1FF);
            publishButton.setBackground(drawable);
            publishButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().onEvent(getContext(), "mine_album_publish_photo_click");
                    openPictureSelect();
                }
            });
            addView(publishButton);

            addFriendButton = new AddFriendButton(context);
            addFriendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddFriendClick();
                }
            });
            addFriendButton.setVisibility(GONE);
            addView(addFriendButton);
            if (memberStatus == 0) {
                addFriendButton.showPending();
            }

            // The same visibility rules as the floating buttons in updateScrollProgress, except
            // these are shown from the start, since the header is expanded at first.
            if (isOwner()) {
                publishButton.setVisibility(VISIBLE);
                addFriendButton.setVisibility(GONE);
            } else {
                publishButton.setVisibility(GONE);
                if (memberStatus != 1) {
                    addFriendButton.setVisibility(VISIBLE);
                }
            }

            // A minimum height of 0 lets EXIT_UNTIL_COLLAPSED scroll the header away completely,
            // and it makes the progress denominator the full measured height.
            setMinimumHeight(0);
        }

        /**
         * Cover fallback order: the album's coverImg, then the album avatar, then the group
         * avatar. If all three are empty, loadCover hides the cover and mask. Gender 0 hides the
         * icon; 1 and 2 set the male or female drawable.
         */
        public void bindPictureInfo(PictureInfo info) {
            nameText.setText(info.name);
            switch (info.gender) {
                case 0:
                    genderIcon.setVisibility(GONE);
                    break;
                case 1:
                    genderIcon.setBackgroundResource(R.drawable.male_ic);
                    break;
                case 2:
                    genderIcon.setBackgroundResource(R.drawable.female_ic);
                    break;
                default:
                    break;
            }
            likeText.setText("照片被赞" + info.likeCount + "次");

            if (TextUtils.isEmpty(info.coverImg)) {
                if (TextUtils.isEmpty(info.avatar)) {
                    loadCover(groupModel.avatar);
                } else {
                    loadCover(info.avatar);
                }
            } else {
                loadCover(info.coverImg);
            }
        }

        /**
         * An empty URL hides the cover and mask and leaves src unchanged. Otherwise the image map
         * is sent with small=false, and DiskCacheStrategy.DATA caches the downloaded source data.
         */
        public void loadCover(String url) {
            if (TextUtils.isEmpty(url)) {
                coverImage.setVisibility(GONE);
                maskView.setVisibility(GONE);
                return;
            }
            src = url;
            coverImage.setVisibility(VISIBLE);
            maskView.setVisibility(VISIBLE);
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop();

            Map data = new HashMap();
            data.put("src", url);
            data.put("small", false);

            RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(url).apply(options);

            coverImage.loadImage(data, requestBuilder);
        }

        public String getSrc() {
            return src;
        }

        /**
         * The height spec is ignored; the header always asks for 380dp, which is what the
         * scroll-progress division uses.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = headerHeight;

            LayoutUtils.measure(topShade, width, LayoutUtils.dp(80));
            LayoutUtils.measure(coverView, width, LayoutUtils.dp(200));
            LayoutUtils.measure(bottomShade, width, LayoutUtils.dp(80));

            LayoutUtils.measure(coverImage, width, contentWidth);
            LayoutUtils.measure(maskView, width , LayoutUtils.dp(80));
            LayoutUtils.measure(nameText, LayoutUtils.dp(210), LayoutUtils.dp(28));
            LayoutUtils.measure(genderIcon, LayoutUtils.dp(14), LayoutUtils.dp(14));
            LayoutUtils.measure(likeText, LayoutUtils.dp(160), LayoutUtils.dp(18));

            LayoutUtils.measure(publishButton, LayoutUtils.dp(88), LayoutUtils.dp(28));
            LayoutUtils.measure(addFriendButton, LayoutUtils.dp(88), LayoutUtils.dp(28));

            setMeasuredDimension(width, height);

        }

        /**
         * coverImage is laid out first because the mask, texts and buttons are positioned from its
         * bottom. With a 360dp cover, the 80dp mask starts at 280dp, the like text at 360-18-18 =
         * 324dp and the name at 360-38-28 = 294dp.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            LayoutUtils.layout(coverImage, 0, 0);

            LayoutUtils.layout(topShade, 0, 0);
            LayoutUtils.layout(maskView, 0, coverImage.getBottom() - maskView.getMeasuredHeight());

            // The shade and white bands stack from the top: topShade 0-80dp, coverView 80-280dp,
            // bottomShade 280-360dp.
            top = 0 + topShade.getMeasuredHeight();
            LayoutUtils.layout(coverView, 0, top);

            top = top + coverView.getMeasuredHeight();
            LayoutUtils.layout(bottomShade, 0, top);

            int likeTextLeft = LayoutUtils.getMargin();
            int likeTextTop = coverImage.getBottom() - LayoutUtils.dp(18) - likeText.getMeasuredHeight();
            LayoutUtils.layout(likeText, likeTextLeft, likeTextTop);

            int nameTextLeft = LayoutUtils.getMargin();
            int nameTextTop = coverImage.getBottom() - LayoutUtils.dp(38) - nameText.getMeasuredHeight();
            LayoutUtils.layout(nameText, nameTextLeft, nameTextTop);

            if (genderIcon.getVisibility() == VISIBLE) {
                // The icon follows the drawn text width plus 8dp, not the 210dp TextView width, so
                // it sits right after the name.
                int genderIconLeft = nameTextLeft + cn.fenbedex.corelib.core.utils.TextMeasureUtil.getTextWidth(nameText.getPaint(), nameText.getText().toString()) + LayoutUtils.dp(8);
                int genderIconTop = nameText.getTop() + (nameText.getMeasuredHeight() - genderIcon.getMeasuredHeight()) / 2;
                LayoutUtils.layout(genderIcon, genderIconLeft, genderIconTop);
            }

            int buttonLeft = getMeasuredWidth() - LayoutUtils.getMargin() - publishButton.getMeasuredWidth();
            int buttonTop = coverImage.getBottom() - LayoutUtils.getMargin() - publishButton.getMeasuredHeight();
            LayoutUtils.layout(publishButton, buttonLeft, buttonTop);

            LayoutUtils.layout(addFriendButton, buttonLeft, buttonTop);
        }

    }

    /**
     * A grid cell showing the first image or multi_image message of a session; multi_image cells
     * also get a badge in the top-right corner.
     */
    class PhotoGalleryItemView extends WaBaseRecycleItem<LegoModel> {

        private ChatMessage mChatModel;
        private cn.fenbedex.talkmoment.common.base_model.ImageListParser mImgModel;

        private cn.fenbedex.talkmoment.chat.list.ChatImageView mImageView;
        private ImageGridLayout mMultiImageView;

        private View mStickView;

        private RequestBuilder<Drawable> mImgRequestBuilder;

        public PhotoGalleryItemView(@NonNull Context context) {
            super(context);

            mImageView = new cn.fenbedex.talkmoment.chat.list.ChatImageView(context);
            mImageView.setIsBigImg(true);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(mImageView);

            mMultiImageView = new ImageGridLayout(context);
            addView(mMultiImageView);

            mStickView = new View(context);
            mStickView.setBackgroundResource(R.drawable.multi_image_ic);
            mStickView.setVisibility(GONE);
            addView(mStickView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageDetailView();
                }
            });
        }

        @Override
        protected void onModelChanged(LegoModel model) {
            mModel = model;

            ArrayList<ChatMessage> cellList = mModel.session.messages;
            // A session with no messages returns here without touching the cell's views.
            if (cellList == null || cellList.size() <= 0) {
                return;
            }
            // Takes the first message whose type is "image" or "multi_image"; later matches are
            // ignored.
            for (ChatMessage chatModel : cellList){
                if ("image".equals(chatModel.getType()) || "multi_image".equals(chatModel.getType())){
                    mChatModel = chatModel;
                    break;
                }
            }
            mImgModel = new cn.fenbedex.talkmoment.common.base_model.ImageListParser(mChatModel.getData());
            mModel.imageLoaded = true;
            // Both single and multi-image messages load only their first image into mImageView.
            loadSingleImage();

            if ("multi_image".equals(mChatModel.getType())) {
                mStickView.setVisibility(VISIBLE);
            } else if ("image".equals(mChatModel.getType())) {
                mStickView.setVisibility(GONE);
            }
        }

        /**
         * Opens the detail page for this session. Its event 22 moves this model to adapter
         * position 0, and event 28 removes it; both are forwarded to listBridge, with 28 sending
         * the model itself rather than the event object.
         */
        private void showImageDetailView() {
            cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupImageDetailView baseDetailView = new cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupImageDetailView(getContext(), mModel, isOwner());
            baseDetailView.setGroupModel(groupModel);
            baseDetailView.setLastPageListBridge(new cn.fenbedex.talkmoment.group.StreamEventListener() {
                @Override
                public void onEvent(int event, Object object) {
                    switch (event) {
                        case 22:
                            galleryAdapter.updatePosition(mModel, 0);
                            if (listBridge != null) {
                                listBridge.onEvent(22, object);
                            }
                            break;
                        case 28:
                            galleryAdapter.remove(mModel);
                            if (listBridge != null) {
                                listBridge.onEvent(28, mModel);
                            }
                            break;
                    }
                }
            });
            // commit() writes synchronously, so the "type" value is stored before the detail view
            // is initialized and loads its data.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("ALBUM_COMMENT", Context.MODE_PRIVATE).edit();
            editor.putString("type", "album_comment");
            editor.commit();

            baseDetailView.initViews();
            baseDetailView.setTitleText("照片详情");
            baseDetailView.loadData();
            AppManager.getInstance().pushView(baseDetailView, (DialogCallbacks.PageListener) null);
        }

        private void loadMultiImage() {
            mMultiImageView.renderImages(mImgModel);
        }

        private void loadSingleImage() {
            // For URLs from one specific image host, "/large/" is rewritten to "/bmiddle/" before
            // loading.
            String src = mImgModel.getSrc(0);
            if (!TextUtils.isEmpty(src) && src.contains("sinaimg.cn")){
                src = src.replace("/large/", "/bmiddle/");
            }

            if (!AppState.isInvalidUrl(src)) {

                RequestOptions displayOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop();

                // sizeMultiplier 0.8 has Glide decode at 80% of the target view size.
                displayOptions.sizeMultiplier(0.8f);

                mImgRequestBuilder = Glide.with(getContext()).load(src).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            if (e != null) {
                                if (model != null && model.toString().endsWith("_small")) {
                                    if (mImgModel.isSmall(0)) {
                                        mImgModel.setSmall(false);
                                        mImgModel.getImage(0).put("small", false);
                                        loadUrl();
                                    }
                                }
                            }
                        } catch (IllegalStateException ex) {

                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        cn.fenbedex.corelib.core.Logger.debug("dev: single image resource ready:" + itemSize + " | " + itemSize);
                        return false;
                    }
                });
                // The error drawable depends on the message: default_img when it has no extra
                // data, failed_img otherwise.
                if (mChatModel.getExtraData() == null) {
                    displayOptions.error(R.drawable.default_img);
                } else {
                    displayOptions.error(R.drawable.failed_img);
                }
                mImgRequestBuilder.apply(displayOptions);

                loadUrl();
            }
        }

        /**
         * The view is recycled and its placeholder reset before each load; nothing is loaded when
         * loadSingleImage skipped an invalid URL, and an IllegalStateException is ignored.
         */
        private void loadUrl() {
            try {
                mImageView.recycle();
                mImageView.setPlaceHolder(R.drawable.failed_img);
                if (mImgRequestBuilder != null) {
                    mImageView.loadImage(mImgModel.getImage(0), mImgRequestBuilder);
                }
            } catch (IllegalStateException ex) {

            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Cell side = (screen width - two 3dp gaps) / 3. Example: 1080px at density 3 gives
            // (1080 - 18) / 3 = 354px. This also updates the outer itemSize.
            itemSize = (LayoutUtils.getScreenWidth() - LayoutUtils.dp(3)*2) / 3;

            LayoutUtils.measure(mImageView, itemSize, itemSize);
            LayoutUtils.measure(mMultiImageView, itemSize, itemSize);
            LayoutUtils.measure(mStickView, stickSize, stickSize);

            setMeasuredDimension(itemSize, itemSize);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            LayoutUtils.layout(mImageView, 0, 0);
            LayoutUtils.layout(mMultiImageView, 0, 0);

            // The badge sits 4dp in from the top-right corner; with a 118dp cell and 24dp badge, x
            // = 118 - 24 - 4 = 90dp.
            int stickerX = itemSize - stickSize - LayoutUtils.dp(4);
            int stickerY = LayoutUtils.dp(4);

            LayoutUtils.layout(mStickView, stickerX, stickerY);
        }

    }

    class PhotoGalleryView extends WaRecycleView<LegoModel> {

        public PhotoGalleryView(Context context) {
            super(context);

            // Three columns with 3dp spacing; the cell size formula in the item views uses the
            // same 3 and 3dp.
            this.setLayoutManager(new GridLayoutManager(context, 3));
            this.addItemDecoration(new GridSpacingDecoration(3, LayoutUtils.dp(3), false));
        }

        @Override
        protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
            return new PhotoGalleryItemView(parent.getContext());
        }
    }

    class AddFriendButton extends LinearLayout {

        private GradientDrawable background;
        private View icon;
        private TextView label;

        public AddFriendButton(Context context) {
            super(context);

            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);

            background = new GradientDrawable();
            background.setCornerRadius(LayoutUtils.dp(18));
            background.setColor(0xFF54C1FF);
            setBackground(background);

            icon = new View(context);
            icon.setBackgroundResource(R.drawable.add_friend_ic);
            this.addView(icon, new LayoutParams(LayoutUtils.dp(12), LayoutUtils.dp(12)));

            label = new TextView(context);
            label.setText("加好友");
            label.setTextSize(14);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            this.addView(label, new LayoutParams(LayoutUtils.dp(50), LayoutUtils.dp(20)));
        }

        /**
         * Any custom text also hides the plus icon, so only the label remains.
         */
        public void setButtonText(String buttonText) {
            icon.setVisibility(GONE);
            label.setText(buttonText);
        }

        public void setButtonTextColor(int color) {
            label.setTextColor(color);
        }

        /** The request is sent: "待通过", outlined, no longer tappable. */
        public void showPending() {
            setButtonText("待通过");
            LayoutUtils.setRoundBorder(this, 0xFF54C1FF, LayoutUtils.dp(18));
            setButtonTextColor(0xFF54C1FF);
            setClickable(false);
        }

    }

    /**
     * The owner's add-photo tile: a solid plus sign inside a dashed border, sized like a grid
     * cell.
     */
    class AddPhotoPlaceholder extends View {

        private Paint paint;
        private Path plusPath;
        private Path borderPath;

        public AddPhotoPlaceholder(Context context) {
            super(context);

            setWillNotDraw(false);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFE0E0E0);
            paint.setPathEffect(new DashPathEffect(new float[] { 9, 9 }, 0));

            plusPath = new Path();
            borderPath = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int centerX = getMeasuredWidth() / 2;
            int centerY = getMeasuredHeight() / 2;

            // The plus sign has 30dp arms through the center and is drawn solid, because the dash
            // effect is cleared for it and restored for the border.
            plusPath.moveTo(centerX - LayoutUtils.dp(15), centerY);
            plusPath.lineTo(centerX + LayoutUtils.dp(15), centerY);
            plusPath.moveTo(centerX, centerY - LayoutUtils.dp(15));
            plusPath.lineTo(centerX, centerY + LayoutUtils.dp(15));

            paint.setStrokeWidth(LayoutUtils.dp(2));
            paint.setPathEffect(null);
            canvas.drawPath(plusPath, paint);

            RectF rect = new RectF();
            rect.left = LayoutUtils.dp(1);
            rect.top = LayoutUtils.dp(1);
            rect.right = getMeasuredWidth() - LayoutUtils.dp(1);
            rect.bottom = getMeasuredHeight() - LayoutUtils.dp(1);
            // The border is inset 1dp on every side, so the 1dp stroke stays inside the view.
            borderPath.addRect(rect, Path.Direction.CW);

            paint.setStrokeWidth(LayoutUtils.dp(1));
            paint.setPathEffect(new DashPathEffect(new float[] { 9, 9 }, 0));
            canvas.drawPath(borderPath, paint);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the same cell formula as PhotoGalleryItemView, so the tile lines up with the
            // photos.
            setMeasuredDimension((LayoutUtils.getScreenWidth() - LayoutUtils.dp(3)*2) / 3, (LayoutUtils.getScreenWidth() - LayoutUtils.dp(3)*2) / 3);
        }

    }

    /**
     * Lays image views out as small squares, each one third of the shared itemSize.
     */
    class ImageGridLayout extends FrameLayout {

        public ImageGridLayout(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            for (int i = 0; i < getChildCount(); i++) {
                LayoutUtils.measure(getChildAt(i), itemSize / 3, itemSize / 3);
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            left = 0;
            top = 0;
            // left grows by each child's width; after the third child (index 2), top moves down
            // one child height.
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                LayoutUtils.layout(childView, left, top);
                left += childView.getMeasuredWidth();
                if (i == 2) {
                    top += childView.getMeasuredHeight();
                }
            }
        }

        /**
         * Removes the previous images first, then adds one image view per image in the parser, in
         * order.
         */
        public void renderImages(cn.fenbedex.talkmoment.common.base_model.ImageListParser imgModel) {
            clearImages();

            int count = imgModel.size();
            for (int idx = 0; idx < count; ++idx) {
                cn.fenbedex.talkmoment.chat.list.ChatImageView imageView = new cn.fenbedex.talkmoment.chat.list.ChatImageView(getContext());
                imageView.setIsBigImg(true);
                imageView.setImageScaleType(ImageView.ScaleType.FIT_XY);
                imageView.loadImage(imgModel.getImage(idx), buildRequestOptions(imgModel.getImage(idx)));
                addView(imageView);
            }
        }

        /**
         * Returns null when the context is no longer valid. For three image hosts, sizeMultiplier
         * 0.7 is used; any other URL is overridden to itemSize * sizePercent. Example: screen
         * 1080px, high-quality device, other host gives 360 * 0.8 = 288px square.
         */
        private RequestBuilder<Drawable> buildRequestOptions(Map data) {
            if (AppState.isContextInvalid(getContext())) {
                return null;
            }

            String url = (String) data.get("src");
            
            float sizePercent = cn.fenbedex.corelib.core.utils.DeviceUtils.isHighQuality() ? 0.8f : 0.7f;
            if (url.contains("sinaimg.cn")) {
                if (cn.fenbedex.corelib.core.utils.DeviceUtils.isHighQuality()) {
                    sizePercent = 1f;
                } else {
                    sizePercent = 0.8f;
                }
            }

            RequestOptions options = new RequestOptions()
                    .error(R.drawable.failed_img)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            
            int itemSize = LayoutUtils.getScreenWidth() / 3;
            // The count is read before the current image is added, so it is 2 while building the
            // third image, which alone gets the half-screen target.
            if (this.getChildCount() == 2) {
                itemSize = LayoutUtils.getScreenWidth() / 2;
            }
            if (url.contains("sinaimg.cn") || url.contains("gpic.qpic.cn") || url.contains("iqiyipic.com")) {
                options.sizeMultiplier(0.7f);
            } else {
                options.override((int) (itemSize * sizePercent), (int) (itemSize * sizePercent));
            }

            RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(url);


            requestBuilder.apply(options);

            return requestBuilder;
        }

        /**
         * Image views are recycled before removal so their loads are released before the views are
         * dropped.
         */
        public void clearImages() {
            for (int idx = 0; idx < getChildCount(); ++idx) {
                if (getChildAt(idx) instanceof cn.fenbedex.talkmoment.chat.list.ChatImageView) {
                    ((cn.fenbedex.talkmoment.chat.list.ChatImageView) getChildAt(idx)).recycle();
                }
            }

            removeAllViews();
        }

    }

    /**
     * Filled only from the "picture" object in loadPictureInfo; missing keys arrive as 0 or "".
     */
    class PictureInfo {
        int uid;
        String name;
        String avatar;
        int gender;
        String coverImg;
        int likeCount;
    }

}
