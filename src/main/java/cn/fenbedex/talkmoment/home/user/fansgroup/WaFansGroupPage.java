/*
 * Builds a page with a search bar at the top and, below it, a pull-to-refresh list of classified
 * groups. The list's header holds a horizontal strip of the user's joined groups, a banner and a
 * strip of followed tags. FansGroupManager supplies the data: fetchJoinedGroups (through
 * loadGroups) fills the joined-groups strip, and fetchClassifies (through loadClassifies) replaces
 * the main list, with the UI updates posted through AppManager. Login state decides whether the
 * joined strip is shown: logging in reveals and reloads it, and logging out hides it. Children are
 * measured and placed by hand, with the search bar above the refresh layout and a one-pixel-high
 * divider drawn over the search bar's bottom edge.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.banner.BannerView;
import cn.fenbedex.talkmoment.card_feature.talk.UnreadBadge;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import unnamed.SearchBar;
import unnamed.DialogCallbacks;
import unnamed.ImageUtils;
import unnamed.Analytics;
import unnamed.PersistentFlag;
import unnamed.RefreshLayout;
import unnamed.AppState;
import unnamed.TouchHelper;
import unnamed.LayoutUtils;
import unnamed.SessionManager;
import unnamed.UserStateListener;

public class WaFansGroupPage extends ViewGroup {

    private SearchBar searchBar;
    private WaRecycleView<ClassifyGroups> groupRecycleView;
    private RefreshLayout refreshLayout;
    private LinearLayout headerLayout;
    private WaMyGroupsHorizantalRecyclerView myGroupsView;
    private TagsView tagsView;
    private final BannerView bannerView;
    private int selectedPosition = -1;
    private PersistentFlag locationPermission;
    /**
     * Counts the delayed reloads scheduled after an empty joined-groups result and is capped at
     * ten in loadGroups. It is only ever incremented, so the cap covers the page's whole lifetime
     * rather than each refresh.
     */
    private int retryCount = 0;
    private View divider;
    private TouchHelper touchHelper;
    /**
     * True from an ACTION_DOWN until the matching ACTION_UP or ACTION_CANCEL reaches this page in
     * dispatchTouchEvent.
     */
    private boolean touching = false;

    private boolean needRefresh = true;
    private int state = 0;

    public WaFansGroupPage(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        locationPermission = new PersistentFlag(context, "did_location_permission_request", 3, false);

        searchBar = new SearchBar(getContext());
        searchBar.setHintText("搜一搜");
        searchBar.setRankIconVisibility(GONE);
        searchBar.setCreateButtonVisibility(VISIBLE);

        addView(searchBar);

        refreshLayout = new RefreshLayout(getContext());
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.talk_moment_holo_red));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A logged-out user has nothing to fetch, so the spinner stops at once. Otherwise
                // only the joined groups are force-reloaded, and the spinner is hidden after a
                // fixed one second whether or not the fetch has answered.
                if (!SessionManager.getInstance().isLoggedIn()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    getGroups();
                    AppManager.getInstance().postDelayed(new UiTask() {
                        @Override
                        public void execute() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 1 * 1000);
                }

            }
        });
        addView(refreshLayout);

        // The view type alternates by index, so the flag passed to WaClassifyGroupView also
        // alternates: index 0 gives type 0 and true, and index 3 gives type 1 and false.
        groupRecycleView = new WaRecycleView<ClassifyGroups>(getContext()) {
            @Override
            protected WaBaseRecycleItem<ClassifyGroups> getItemView(ViewGroup parent, int viewType) {
                return new WaClassifyGroupView(getContext(), viewType == 0);
            }

            @Override
            protected int getViewType(int index) {
                return index % 2;
            }
        };
        // With a view cache size of zero, RecyclerView keeps no off-screen rows in its cache, so
        // rows scrolled back into view are bound through the adapter again.
        groupRecycleView.setItemViewCacheSize(0);
        groupRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only classification rows get the 12dp bottom gap; the header and any other views
                // get no offset.
                if (view instanceof WaClassifyGroupView) {
                    outRect.set(0, 0, 0, LayoutUtils.dp(12));
                }
            }
        });
        refreshLayout.addView(groupRecycleView);

        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // Because the joined strip, banner and tags are placed in the list header, they scroll
        // together with the classification rows.
        groupRecycleView.setHeaderView(headerLayout);

        myGroupsView = new WaMyGroupsHorizantalRecyclerView(getContext()) {
            @Override
            public WaBaseRecycleItem getItemView() {
                return new MyJoinedGroupItem(getContext());
            }
        };

        WaHorizonalRecycleView.Header myGroupsHeader = new WaHorizonalRecycleView.Header(getContext());
        myGroupsHeader.setTitle(0xFF424242, 18, "我加入的圈子");
        myGroupsHeader.setSeeMoreTxt("查看全部");
        // After the full joined-groups page is dismissed, the strip is force-reloaded and the app
        // state refreshed, so joins and leaves made on that page appear here.
        myGroupsHeader.setOnSeeMore(new ResultCallback2<View>() {
            @Override
            public void onResult(View t) {
                Analytics.getInstance().onEvent(getContext(), "group_group_joined_click");

                FansGroupListView2 groups = new FansGroupListView2(getContext());
                AppManager.getInstance().showPage(groups, new DialogCallbacks.PageListenerAdapter() {
                    @Override
                    public void onDismissed() {
                        getGroups();
                        AppManager.getInstance().refreshState();
                    }
                });
            }
        });
        myGroupsHeader.build();
        myGroupsView.setTitleView(myGroupsHeader);
        headerLayout.addView(myGroupsView);

        bannerView = new BannerView(context);
        LinearLayout.LayoutParams bannerViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.scale(168));
        bannerViewParam.topMargin = LayoutUtils.scale(16);
        headerLayout.addView(bannerView, bannerViewParam);

        WaHorizonalRecycleView.Header tags = new WaHorizonalRecycleView.Header(getContext());
        tags.setTitle(0xFF424242, 18, "我关注的标签");
        tags.setPaddingVertical(LayoutUtils.dp(4));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = LayoutUtils.dp(16);
        tags.build();
        headerLayout.addView(tags, linearLayoutParams);

        tagsView = new TagsView(getContext());
        LinearLayout.LayoutParams tagsViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.scale(30));
        tagsViewParam.topMargin = LayoutUtils.scale(8);
        tagsViewParam.bottomMargin = LayoutUtils.dp(12);
        // Whenever the tag data changes, the classification list is fetched again without a
        // completion callback.
        tagsView.setDataChangeListener(new UiTask() {
            @Override
            public void execute() {
                loadClassifies(null);
            }
        });
        headerLayout.addView(tagsView, tagsViewParam);

        FansGroupManager.getInstance().loadLocalGroups();
        // When logged in, the first load is a forced fetch; otherwise the strip stays hidden until
        // onLogin. Classifications are loaded in either case.
        if(SessionManager.getInstance().isLoggedIn())
        {
            getGroups();
        }
        else
        {
            myGroupsView.setVisibility(GONE);
        }
        loadClassifies(null);

        // On login the strip is made visible and loaded without forcing a refresh. On logout it is
        // only hidden, and its adapter keeps the earlier items.
        SessionManager.getInstance().addUserStateListener(new UserStateListener() {
            @Override
            public void onLogin(int res) {
                myGroupsView.setVisibility(VISIBLE);
                loadGroups(false);
            }

            @Override
            public void onLogout() {
                myGroupsView.setVisibility(GONE);
            }
        });

        // The divider is added after the search bar, so where the two overlap it is drawn on top.
        divider = new View(getContext());
        divider.setBackgroundColor(0xFFEFF1F4);
        addView(divider);

        touchHelper = new TouchHelper();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event that reaches the page goes to touchHelper first, even if a child later
        // consumes it. No view is passed along with the event.
        touchHelper.onTouch(null, ev);

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP ||
                ev.getActionMasked() == MotionEvent.ACTION_CANCEL ) {
            touching = false;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void setMyJoinedGroupNum(int num)
    {
        // One group or fewer uses the shorter title. The see-more text carries the count: for
        // example, num 5 gives "查看全部（5）".
        if (num <= 1) {
            ((WaHorizonalRecycleView.Header) myGroupsView.getTitleView()).setTitle(0xFF424242, 18, "我的圈子");
        } else {
            ((WaHorizonalRecycleView.Header) myGroupsView.getTitleView()).setTitle(0xFF424242, 18, "我加入的圈子");
        }
        ((WaHorizonalRecycleView.Header) myGroupsView.getTitleView()).setSeeMoreTxt("查看全部（" + num + "）");
    }

    /**
     * getGroups always forces a refresh. getFansGroupListData does not force one and does nothing
     * while logged out. loadGroups itself never checks login.
     */
    public void getGroups()
    {
        loadGroups(true);
    }

    public void getFansGroupListData() {
        if (SessionManager.getInstance().isLoggedIn()) {
            loadGroups(false);
        }
    }

    public void loadGroups(boolean refresh)
    {

        Logger.debug("dev: get group");
        // The refresh flag is handed to fetchJoinedGroups as its second argument, after the
        // callback.
        FansGroupManager.getInstance().fetchJoinedGroups(new PairCallback<ArrayList<FansGroupModel>, Integer>() {
            @Override
            public void onResult(final ArrayList<FansGroupModel> groups, final Integer groupCount) {
                Logger.debug("dev: getgroup back:" + groups.size());
                // An empty result hides the strip and schedules another forced fetch one second
                // later. The first empty reply raises retryCount from 0 to 1, and the tenth raises
                // it from 9 to 10. The eleventh sees 10 and stops, so there are ten retries at
                // most.
                if(groups.size() == 0)
                {
                    FansGroupManager.getInstance().loadLocalGroups();
                    myGroupsView.setVisibility(GONE);
                    // retry a limited number of times while the list is still empty
                    if(retryCount >= 10)
                    {
                        return;
                    }
                    ++retryCount;
                    AppManager.getInstance().postDelayed(new UiTask() {
                        @Override
                        public void execute() {
                            getGroups();
                        }
                    }, 1*1000);
                }
                else
                {
                    myGroupsView.setVisibility(VISIBLE);
                    // The adapter is cleared before the items are re-added, so repeated loads do
                    // not stack duplicate cards.
                    myGroupsView.mRecycleView.getAdapter().clear();

                    // groups are added one at a time with a short delay between them
                    AppState.forEachAsync(
                            new AppState.ItemCallback() {
                                @Override
                                public void onItem(Object object, final ErrorCallback onItemFinish, int position) {
                                    // The group is looked up by position in the fetched list
                                    // rather than taken from the object argument, so position has
                                    // to index into groups.
                                    myGroupsView.mRecycleView.getAdapter().add(groups.get(position));
                                    AppManager.getInstance().postDelayed(new UiTask() {
                                        @Override
                                        public void execute() {
                                            // Each item's completion is signalled 100 ms after it
                                            // is added, which spaces out the cards as they appear.
                                            onItemFinish.onComplete(null);
                                        }
                                    }, 100);

                                }
                            },
                            new ErrorCallback() {
                                // The final callback ignores any exception it receives.
                                @Override
                                public void onComplete(Exception e) {
                                }
                            },
                            groups
                    );

                    // The title count comes from the groupCount value returned with the list, not
                    // from groups.size(), so it can exceed the number of cards shown.
                    AppManager.getInstance().post(new UiTask() {
                        @Override
                        public void execute() {
                            setMyJoinedGroupNum(groupCount);
                        }
                    });
                }
            }
        }, refresh);
    }

    /**
     * A null result leaves the current list untouched. Otherwise, on the UI thread, each
     * classification is numbered from 1 in order (three results get indexes 1, 2 and 3), the
     * adapter contents are replaced, and only then is the optional callback completed.
     */
    private void loadClassifies(final ErrorCallback callback) {
        FansGroupManager.fetchClassifies(new ResultCallback2<ArrayList<ClassifyGroups>>() {
            @Override
            public void onResult(final ArrayList<ClassifyGroups> classifies) {
                if (classifies == null) {
                    return;
                }
                AppManager.getInstance().post(new UiTask() {
                    @Override
                    public void execute() {
                        int i = 0;
                        for (ClassifyGroups classify : classifies) {
                            classify.index = ++i;
                        }
                        groupRecycleView.getAdapter().replaceWith(classifies);

                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED with size 0, so the search bar chooses its own height.
        searchBar.measure(widthMeasureSpec, 0);

        // The refresh layout takes exactly the height left over. For example, a 1920px page with a
        // 144px search bar leaves 1776px.
        int refreshHeight = height - searchBar.getMeasuredHeight();
        LayoutUtils.measureExactly(refreshLayout, width, refreshHeight);

        // The divider is forced to exactly 1dp high at the page's full width.
        divider.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(LayoutUtils.dp(1), MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutAt(searchBar, 0, 0);

        // The divider's top sits 1dp above the search bar's bottom, so it covers the search bar's
        // last row instead of pushing the list down.
        LayoutUtils.layoutAt(divider, 0, searchBar.getBottom() - divider.getMeasuredHeight());

        LayoutUtils.layoutAt(refreshLayout, 0, searchBar.getBottom());
    }

    /**
     * Holds one row of the main list. index is assigned from 1 upward by loadClassifies each time
     * the list is fetched.
     */
    public static class ClassifyGroups {
        public String name;
        public int index;
        public int count;
        public ArrayList<FansGroupModel> groups;
    }

    public static class ClassifyTag {
        public String title;
        public String subtitle;
    }

    /**
     * A card in the joined-groups strip. Its background is 84×108dp, but it reports an extra 8dp
     * of width, which leaves a gap before the next card.
     */
    class MyJoinedGroupItem extends WaBaseRecycleItem<FansGroupModel> {
        private FansGroupModel mModel;
        private final int mWidth = LayoutUtils.dp(84);
        private final int mHeight = LayoutUtils.dp(108);

        /**
         * The normal and pressed drawables share the same stroke and corner radius and differ only
         * in fill (white versus a faint translucent black). dispatchTouchEvent swaps them to show
         * the pressed state.
         */
        private GradientDrawable mBgDrawable = new GradientDrawable();
        private GradientDrawable mPressDrawable;
        private View mBgView;
        private ImageView mStarView;
        private AvatarView mAvatar;
        private TextView mName;
        private TextView mFansNumber;
        private UnreadBadge mTalkNumView;

        public MyJoinedGroupItem(@NonNull Context context) {
            super(context);

            mBgDrawable.setColor(Color.WHITE);
            mBgDrawable.setStroke(1, 0xFFE5E5E5);
            mBgDrawable.setCornerRadius(LayoutUtils.dp(6));

            mPressDrawable = new GradientDrawable();
            mPressDrawable.setColor(0x08000000);
            mPressDrawable.setStroke(1, 0xFFE5E5E5);
            mPressDrawable.setCornerRadius(LayoutUtils.dp(6));

            mBgView = new View(getContext());
            mBgView.setBackground(mBgDrawable);
            addView(mBgView);

            mStarView = new ImageView(getContext());
            mStarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mStarView.setImageResource(R.drawable.circle_star_mini);
            addView(mStarView);

            mAvatar = new AvatarView(getContext());
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mAvatar);

            mName = new TextView(getContext());
            mName.setTextSize(14);
            mName.setTextColor(0xFF424242);
            mName.setGravity(Gravity.CENTER_HORIZONTAL);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mFansNumber = new TextView(getContext());
            mFansNumber.setTextSize(10);
            mFansNumber.setTextColor(0xFF808080);
            mFansNumber.setGravity(Gravity.CENTER);
            mFansNumber.setSingleLine();
            mFansNumber.setEllipsize(TextUtils.TruncateAt.END);
            addView(mFansNumber);

            mTalkNumView = new UnreadBadge(getContext(), false);
            addView(mTalkNumView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeated taps are dropped. The unread badge is cleared locally before
                    // the group opens, and mModel must already have been set by onModelChanged.
                    if (AppState.isFastClick()) {
                        return;
                    }
                    mTalkNumView.setNum(0);
                    FansGroupManager.getInstance().openGroup(getContext(), mModel.id);
                }
            });

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The follow menu is offered only after the asynchronous own-group lookup
                    // answers with a group whose id differs from this card's. After a refresh from
                    // the menu, the strip is force-reloaded. Returning true consumes the long
                    // press, so Android does not also deliver a click.
                    FansGroupManager.getInstance().fetchOwnGroup(new ResultCallback2<FansGroupModel>() {
                        @Override
                        public void onResult(FansGroupModel responseGroup) {
                            if (responseGroup == null)
                            {
                                return;
                            }
                            // the follow menu is only offered for groups other than the fetched one
                            if(mModel.id.equals(responseGroup.id) == false)
                            {
                                FollowMenuDialog menu = new FollowMenuDialog(context, mModel);
                                menu.setOnRefreashListaner(new ResultCallback2<Object>() {
                                    @Override
                                    public void onResult(Object object) {
                                        getGroups();
                                    }
                                });
                                AppManager.getInstance().showPopup(menu, null);
                            }
                        }
                    });
                    return true;
                }
            });
        }

        @Override
        protected void onModelChanged(FansGroupModel model) {
            mModel = model;

            LayoutUtils.loadImage(mAvatar, ImageUtils.getImageUrl(model.avatar), LayoutUtils.dp(70), LayoutUtils.dp(70), LayoutUtils.dp(35));
            // model.decoration is dereferenced without a null check, so every model bound here
            // must carry one.
            mAvatar.setDecoration(mModel.decoration.getType(), mModel.decoration.getValue());

            mName.setText(model.name);

            mFansNumber.setText("成员 " + model.memberCount);
            mTalkNumView.setNum(model.unreadCount);
            // The special-follow flag sets the star's initial visibility. The own-group lookup
            // below may then change its image and visibility.
            if(mModel.specialFollowed)
            {
                mStarView.setVisibility(View.VISIBLE);
            }else{
                mStarView.setVisibility(View.GONE);
            }

            // The reply is compared against mModel as it is when the reply arrives. The user's own
            // group gets the highlighted star and is always shown. Other groups revert to the
            // plain star image but keep the visibility set above.
            FansGroupManager.getInstance().fetchOwnGroup(new ResultCallback2<FansGroupModel>() {
                @Override
                public void onResult(FansGroupModel responseGroup) {
                    if (responseGroup == null)
                    {
                        return;
                    }
                    if(mModel.id.equals(responseGroup.id))
                    {
                        mStarView.setVisibility(View.VISIBLE);
                        mStarView.setImageResource(R.drawable.circle_star_mini_holo);
                    }
                    else
                    {
                        mStarView.setImageResource(R.drawable.circle_star_mini);
                    }
                }
            });
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // ACTION_DOWN shows the pressed background, and UP or CANCEL restores the normal one.
            // The event is still passed to super, so click and long-click handling keep working.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBgView.setBackground(mPressDrawable);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mBgView.setBackground(mBgDrawable);
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutUtils.measureExactly(mBgView, mWidth, mHeight);

            // The avatar is measured at 50dp square, and the star at 16dp square.
            LayoutUtils.measureSquare(mAvatar, LayoutUtils.dp(50));
            LayoutUtils.measureSquare(mStarView, LayoutUtils.dp(16));
            // The name gets 76dp (mWidth less 8dp), so when centred it has 4dp of margin on each
            // side. The member count uses the full 84dp.
            mName.measure(MeasureSpec.makeMeasureSpec(mWidth - LayoutUtils.dp(8), MeasureSpec.EXACTLY), 0);
            mFansNumber.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), 0);
            // Measuring with two zero specs (UNSPECIFIED) lets the badge size itself to its
            // number.
            mTalkNumView.measure(0, 0);

            setMeasuredDimension(mWidth + LayoutUtils.dp(8), mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layoutAt(mBgView, 0, 0);
            LayoutUtils.layoutAt(mStarView, LayoutUtils.dp(6), LayoutUtils.dp(4));
            // The avatar is centred horizontally: (84 − 50) / 2 gives a left edge of 17dp, placed
            // 12dp from the top.
            LayoutUtils.layoutAt(mAvatar, (mWidth - mAvatar.getMeasuredWidth()) / 2, LayoutUtils.dp(12));
            // The badge's right edge extends 4dp past the avatar's right edge, and its top lines
            // up with the avatar's top.
            LayoutUtils.layoutAt(mTalkNumView, mAvatar.getRight() - mTalkNumView.getMeasuredWidth() + LayoutUtils.dp(4), mAvatar.getTop());
            // The name sits 4dp below the avatar and the member count 2dp below the name, each
            // centred within the 84dp card width.
            LayoutUtils.layoutAt(mName, (mWidth - mName.getMeasuredWidth()) / 2, mAvatar.getBottom() + LayoutUtils.dp(4));
            LayoutUtils.layoutAt(mFansNumber, (mWidth - mFansNumber.getMeasuredWidth()) / 2, mName.getBottom() + LayoutUtils.dp(2));
        }
    }
}
