package cn.fenbedex.talkmoment.card_feature.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendCardFactory;
import cn.fenbedex.talkmoment.card_feature.recommend.recommendlist.RecommendPageModel;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;
import cn.fenbedex.talkmoment.common.provider.RemotePageLoader;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterEvents;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaBaseViewPagerItem;
import cn.fenbedex.talkmoment.group.PostStreamListener;
import cn.fenbedex.talkmoment.group.WaGroupStreamListView;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.PostModel;

/**
 * The 广场 page of the home pager: the posts the list URL gives for the signed-in user, as post
 * cards, 20 a page; the next page loads when the list's footer comes into view, and pulling the
 * list down loads it again from the first page. A card opens, collects and reports its post.
 */
public class WaLikeView extends WaBaseViewPagerItem<RecommendPageModel> implements ListDataSource.ProviderListener<PostModel> {

    private static final int PAGE_SIZE = 20;

    public final WaGroupStreamListView mChatListView;

    private final WaPullRecycleView pullView;

    private final PagedDataProvider<PostModel> provider = new PagedDataProvider<>();

    private LoadMoreFooter footerView;

    /**
     * Set when a first page is asked for: the page that arrives replaces what the list shows.
     */
    private boolean reloading;

    /**
     * listUrl ends in "uid=": the user's id, then the page and its size, are added to it.
     */
    public WaLikeView(@NonNull Context context, final String listUrl) {
        super(context);

        mChatListView = new WaGroupStreamListView(context, new PostStreamListener());
        pullView = new WaPullRecycleView(context, mChatListView);
        pullView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        addView(pullView);

        provider.setLoader(new RemotePageLoader<PostModel>() {
            @Override
            public void load(long index, final ResultCallback2<ArrayList<PostModel>> callback) {
                if (index == 0) {
                    reloading = true;
                    // A fresh footer: the old one may already say there is no more.
                    setFooter();
                }
                String url = listUrl + UserSession.getUid() + "&page=" + index + "&limit=" + PAGE_SIZE;
                HttpClient.get(url, new JsonResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        JSONObject json = AppState.parseJson(body);
                        if (json == null || json.optInt("err_no", -1) != 0) {
                            callback.onResult(null);
                            return;
                        }
                        callback.onResult(PostModel.parseList(json.optJSONObject("result").optJSONArray("list")));
                    }

                    @Override
                    protected void onFail() {
                        callback.onResult(null);
                    }
                });
            }
        });
        provider.setListener(this);
        setFooter();
    }

    private void setFooter() {
        footerView = new LoadMoreFooter(getContext());
        footerView.setActionInterface(new FooterEvents.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                provider.loadMore();
            }
        });
        mChatListView.setFooterView(footerView);
    }

    /**
     * Loads the list again from its first page; while a page is on its way this does nothing.
     */
    public void refresh() {
        provider.load();
    }

    /**
     * The pager binds the page when it first shows it: it loads its posts then, once.
     */
    @Override
    protected void onModelChanged(RecommendPageModel model) {
        if (mChatListView.getAdapter().isEmpty()) {
            refresh();
        }
    }

    @Override
    public void onDataLoaded(ArrayList<PostModel> items) {
        pullView.setRefreshing(false);
        if (items == null) {
            return;
        }
        if (reloading) {
            reloading = false;
            mChatListView.getAdapter().replaceWith(RecommendCardFactory.buildCards(items));
        } else {
            mChatListView.getAdapter().addAll(RecommendCardFactory.buildCards(items));
        }
    }

    @Override
    public void onLoadStateChanged(boolean noMore, boolean error) {
        footerView.showLoadState(noMore, error);
    }

    @Override
    public void onReset() {

    }
}
