/*
 * Shows a full-height stream of hot posts under a title bar. Post events from the stream are
 * routed by numeric type to reporting, toggling the collected flag or opening the post. A
 * PagedDataProvider fetches pages of 20 from SearchApi.loadPopSessions with no local cache, and
 * the footer's load-more event asks it for the next page. Results arrive in onDataLoaded, which
 * turns posts into cards through RecommendCardFactory before adding them. Both onDataLoaded and
 * onLoadStateChanged set the footer's error or no-more state.
 */
package cn.fenbedex.talkmoment.chat.search.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.ChatActionManager;
import cn.fenbedex.talkmoment.chat.search.SearchApi;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.PageLoadCallback;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterEvents;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.group.StreamEventListener;
import cn.fenbedex.talkmoment.group.WaGroupStreamListView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendCardFactory;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;

import unnamed.LayoutUtils;
import unnamed.PostModel;

public class HotPostsView extends FrameLayout implements ListDataSource.ProviderListener<PostModel> {
    private WaGroupStreamListView streamView;
    private WaRecycleAdapter adapter;
    private TitleBar titleView;
    private LoadMoreFooter footerView;
    private PagedDataProvider<PostModel> provider;

    public HotPostsView(@NonNull Context context) {
        super(context);
        setBackgroundColor(LayoutUtils.getColor(R.color.global_background));

        StreamEventListener listener = new StreamEventListener() {
            @Override
            public void onEvent(int type, Object object) {
                // Type 21 carries a session id as a Long. Only success gets a toast; no failure
                // feedback is given here.
                if (type == 21) {
                    Long session_id = (Long) object;
                    ChatActionManager.getInstance().report(session_id, new ChatActionManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            AppManager.getInstance().showToast("举报成功");
                        }
                    });
                    return;
                }

                // Type 24 carries the PostModel itself. The collected flag is read once into
                // is_fav, so the callback flips from the state that was sent, not from whatever
                // the model holds when the result arrives.
                if (type == 24) {
                    final PostModel sdata = (PostModel) object;
                    Long sid = sdata.id;
                    final boolean is_fav = sdata.status.isCollected();
                    ChatActionManager.getInstance().toggleCollect(sid, is_fav, new ResultCallback2() {
                        @Override
                        public void onResult(Object data) {
                            // A null result means the toggle did not succeed, so the local flag
                            // and the tip stay untouched. Otherwise the flag is inverted and the
                            // tip says which way it went.
                            if (data == null) return;
                            String msg = "收藏成功";
                            if (is_fav) {
                                sdata.status.setCollected(false);
                                msg = "取消收藏成功";
                            } else {
                                sdata.status.setCollected(true);
                            }

                            AppManager.getInstance().showTip(msg);
                        }
                    });
                    return;
                }

                // Type 1 opens the post; any other type falls through and is ignored.
                if (type == 1) {
                    FansGroupManager.getInstance().openPost((PostModel) object);
                    return;
                }
            }
        };

        listener.enabled = true;
        streamView = new WaGroupStreamListView(context, listener);
        adapter = streamView.getAdapter();
        addView(streamView);

        titleView = new TitleBar(context);
        titleView.setTitle("热门帖子");
        addView(titleView);

        footerView = new LoadMoreFooter(context);
        footerView.setActionInterface(new FooterEvents.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The listener reads the provider field when it fires. Creating the provider
                // further down the constructor therefore works, as long as the footer does not
                // fire before construction ends.
                provider.loadMore();
            }
        });

        streamView.setFooterView(footerView);

        provider = new PagedDataProvider<>();
        provider.setLoader(new PageLoadCallback<PostModel>() {
            @Override
            public void load(long index, ResultCallback2<ArrayList<PostModel>> callback) {
                // The page index from the provider goes straight to the API with a fixed page size
                // of 20, matching the short-page check in onDataLoaded.
                SearchApi.loadPopSessions(index, 20, callback);
            }

            @Override
            public boolean loadLocal(long index, ResultCallback2<ArrayList<PostModel>> callback) {
                // Both local hooks report that nothing is cached, so the provider has only load to
                // fetch pages with.
                return false;
            }

            @Override
            public boolean hasLocalData() {
                return false;
            }
        });
        provider.setListener(this);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        // A raw spec of 0 is MeasureSpec mode UNSPECIFIED with size 0, so the title takes its
        // natural height and the stream gets the remainder.
        titleView.measure(widthSpec, 0);
        LayoutUtils.measureView(streamView, width, height - titleView.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutView(titleView, 0, 0);
        // The title sits at y 0, so its measured height equals its bottom edge.
        LayoutUtils.layoutView(streamView, 0, titleView.getMeasuredHeight());
    }

    @Override
    public void onLoadStateChanged(boolean no_more, boolean error) {
        // An error wins over noMore; when neither is set the footer is left as it is.
        if (error) {
            footerView.showError();
        } else {
            if (no_more) {
                footerView.showNoMore();
            }
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDataLoaded(ArrayList<PostModel> items) {
        if (items == null) {
            footerView.showError();
        } else {
            boolean empty = adapter.isEmpty();
            // Posts are wrapped into cards before being added, yet the short-page check below
            // counts the raw posts, not the cards.
            adapter.addAll(RecommendCardFactory.buildCards(items));
            if (empty) {
                AppManager.getInstance().post(new UiTask() {
                    @Override
                    public void execute() {
                        streamView.scrollToPosition(0);
                    }
                });
            }
            if (items.size() < 20) {
                footerView.showNoMore();
            }
        }
    }

}
