/*
 * Shows a group's page as a pull-to-refresh stream, with the header and its tabs as the first item
 * and the posts of the chosen tab below it, a page at a time. The title bar is laid over the
 * stream. reload() clears the stream and then takes one of two paths. For a non-member of a group
 * that is not public, it shows a notice footer. Otherwise it makes a new load-more footer and
 * starts the PagedDataProvider, whose loader calls loadPosts with the current tab. The provider
 * answers through onDataLoaded and onLoadStateChanged. selectTab changes tab before it reloads,
 * because loadPosts reads tab when it builds each request.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.WaClickCallback;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;
import cn.fenbedex.talkmoment.common.provider.RemotePageLoader;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterEvents;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.group.StreamEventListener;
import cn.fenbedex.talkmoment.group.WaGroupStreamListView;
import cn.fenbedex.talkmoment.widget.TitleBar;
import cn.fenbedex.talkmoment.widget.TitleTabBar;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.PostModel;
import unnamed.RefreshLayout;

/**
 * The content of a group's page: the group's header (WaFansGroupHeaderView) on top of the posts of
 * the tab chosen in its tab bar, a page at a time; pulling down reloads both. The title bar over
 * it turns opaque once the cover has scrolled away. Posts of a group that is not public are shown
 * to its members only.
 */
public class FansGroupListView extends FrameLayout implements ListDataSource.ProviderListener<PostModel> {

    static final String POSTS_URL = "https://api.app.example/group/app/get/group/posts";
    /**
     * Used both as the request's limit and as the page size handed to addPage, so the two stay
     * equal.
     */
    static final int PAGE_SIZE = 10;

    private final FansGroupModel groupModel;
    private final boolean isMember;
    private final TitleBar titleBar;
    private final WaFansGroupHeaderView headerView;
    private final WaGroupStreamListView streamView;
    private final RefreshLayout refreshLayout;
    /**
     * Replaced on each reload, so onLoadStateChanged and onDataLoaded always reach the footer of
     * the current start.
     */
    private LoadMoreFooter footerView;
    private final TextView closedView;
    private final PagedDataProvider<PostModel> provider = new PagedDataProvider<>();
    private FansGroupCallback callback;
    /**
     * The tab's title text, sent as the tab parameter of the posts request.
     */
    private String tab;
    /**
     * Set once the first page arrives, or at once when the posts are closed to this user.
     */
    private boolean ready;

    public FansGroupListView(Context context, FansGroupModel groupModel, boolean isMember) {
        super(context);
        this.groupModel = groupModel;
        this.isMember = isMember;
        setBackgroundColor(Color.WHITE);

        // One listener serves both header and stream: type 1 opens the post passed as object, 22
        // reloads the header's top view, and 28 restarts the posts.
        StreamEventListener listBridge = new StreamEventListener() {
            @Override
            public void onEvent(int type, Object object) {
                if (type == 1) {
                    FansGroupManager.getInstance().openPost((PostModel) object);
                } else if (type == 22) {
                    headerView.getTopLegoView().reload();
                } else if (type == 28) {
                    reload();
                }
            }
        };
        listBridge.enabled = true;

        headerView = new WaFansGroupHeaderView(context, groupModel, new TitleTabBar.Listener() {
            @Override
            public void onTabSelected(int index) {
                selectTab(index);
            }
        });
        headerView.setListBridge(listBridge);
        headerView.setContentClickListenr(new WaClickCallback() {
            @Override
            public void onClick() {
                streamView.smoothScrollToPosition(1);
            }
        });
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        streamView = new WaGroupStreamListView(context, listBridge);
        streamView.setHeaderView(headerView);
        streamView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTitleBar();
            }
        });

        refreshLayout = new RefreshLayout(context);
        refreshLayout.addView(streamView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes the header and the posts together; the spinner stops in
                // onDataLoaded or in the closed branch of reload.
                headerView.reloadFromServer();
                reload();
            }
        });
        addView(refreshLayout);

        closedView = new TextView(context);
        closedView.setText("加入圈子后才能看到圈子里的内容");
        closedView.setTextSize(14);
        closedView.setTextColor(0xFFA6A6A6);
        closedView.setGravity(Gravity.CENTER);
        // RecyclerView params because the notice is set as the stream's footer item.
        closedView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, LayoutUtils.dp(120)));

        titleBar = new TitleBar(context);
        titleBar.setTitle(groupModel.name);
        titleBar.setBackAction(new UiTask() {
            @Override
            public void execute() {
                if (callback != null) {
                    callback.onBack();
                }
            }
        });
        // Added after refreshLayout so the bar draws on top of the stream.
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The provider passes its page index, which loadPosts sends as the page parameter.
        provider.setLoader(new RemotePageLoader<PostModel>() {
            @Override
            public void load(long index, ResultCallback2<ArrayList<PostModel>> callback) {
                loadPosts(index, callback);
            }
        });
        // The listener is set before the first reload below, so the first page is not missed.
        provider.setListener(this);

        headerView.applyThemeColors(groupModel.theme.getBackgroundColor(), groupModel.theme.getAccentColor());
        // Sets the bar for the initial, unscrolled position before any scroll event comes.
        updateTitleBar();
        ArrayList<String> titles = headerView.getTabBarView().getTitleList();
        // Falls back to "帖子" when the tab bar has no titles, so the first request still has a tab.
        tab = titles.isEmpty() ? "帖子" : titles.get(0);
        reload();
    }

    public FansGroupListView setCallback(FansGroupCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The first page of posts has arrived. */
    public boolean isReady() {
        return ready;
    }

    private void selectTab(int index) {
        // index must lie within the tab bar's title list.
        tab = headerView.getTabBarView().getTitleList().get(index);
        if (index == 1) {
            headerView.clearUnreadTab();
        }
        // Pinned posts belong to the posts tab.
        headerView.setFansGroupListHeaderVisibility(index == 0 ? VISIBLE : GONE);
        reload();
    }

    /** Starts the chosen tab's posts again from the first page. */
    private void reload() {
        // Cleared before either branch, so the posts of the previous tab or start never stay on
        // screen.
        streamView.getAdapter().clear();
        // parseModel defaults privacy to "PUBLIC", so a group whose answer has no privacy counts
        // as public here.
        if (!isMember && !"PUBLIC".equals(groupModel.privacy)) {
            refreshLayout.setRefreshing(false);
            streamView.setFooterView(closedView);
            // Marked ready because no page will be requested for the closed case.
            ready = true;
            return;
        }
        // A fresh footer for each start, so it begins in its loading state.
        footerView = new LoadMoreFooter(getContext());
        footerView.setActionInterface(new FooterEvents.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                provider.loadMore();
            }
        });
        footerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, LayoutUtils.dp(48)));
        streamView.setFooterView(footerView);
        provider.load();
    }

    private void loadPosts(long page, final ResultCallback2<ArrayList<PostModel>> callback) {
        // Only the tab is URI-encoded, since titles may hold spaces or non-ASCII text; the id, uid
        // and page go in as they are.
        HttpClient.get(POSTS_URL + "?group=" + groupModel.id + "&tab=" + android.net.Uri.encode(tab) + "&uid=" + UserSession.getUid()
                + "&page=" + page + "&limit=" + PAGE_SIZE, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // result is null when the body does not parse or when err_no is absent (read as
                // -1) or non-zero; the callback then gets null instead of a list.
                JSONObject result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
                callback.onResult(result == null ? null : PostModel.parseList(result.optJSONArray("list")));
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void onDataLoaded(ArrayList<PostModel> items) {
        refreshLayout.setRefreshing(false);
        ready = true;
        streamView.addPage(items, PAGE_SIZE, footerView);
    }

    @Override
    public void onLoadStateChanged(boolean noMore, boolean error) {
        footerView.showLoadState(noMore, error);
    }

    @Override
    public void onReset() {
    }

    /** Clear over the cover, opaque with the group's name once the cover has scrolled away. */
    private void updateTitleBar() {
        LinearLayoutManager manager = (LinearLayoutManager) streamView.getLayoutManager();
        // For example, with a bar measured at 48 px and dp(150) equal to 150 px, the threshold is
        // -102. A header top of -90 keeps the bar clear, and -110 makes it opaque. A first visible
        // position above 0 makes it opaque regardless of the header.
        boolean overCover = manager.findFirstVisibleItemPosition() <= 0 && headerView.getTop() > -LayoutUtils.dp(150) + titleBar.getMeasuredHeight();
        titleBar.setBgAlpha(overCover ? 0 : 1);
        titleBar.setWhiteBackArrow(overCover);
        // The title is transparent over the cover, so the group's name appears only once the bar
        // is opaque.
        titleBar.setTitleColor(overCover ? Color.TRANSPARENT : 0xFF333333);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Called after super, when the page leaves the window, so the header releases what it
        // holds.
        headerView.releaseResources();
    }
}
