/*
 * Shows a screen of unaudited random posts under a title bar, with a button that fetches another
 * batch. The constructor puts the list inside a StateLayout, overlays a NewPostBanner, a title bar
 * and the refresh button, and starts getData. requestMoreData later puts fresh posts at the top.
 * Both requests show the batch size on the banner first and add the cards 500 ms later on the UI
 * thread. The PagedDataView callbacks write into the same adapter, and a stream event can remove a
 * single post.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendCardFactory;
import cn.fenbedex.talkmoment.common.provider.PagedDataView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.group.StreamEventListener;
import cn.fenbedex.talkmoment.group.WaGroupStreamListView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.LayoutUtils;
import unnamed.PostListParser;
import unnamed.PostModel;
import unnamed.StateConfig;
import unnamed.StateLayout;
import unnamed.StatusBarUtils;

/**
 * 随机投稿
 */

public class RandomPostView extends FrameLayout implements PagedDataView<PostModel> {

    private WaGroupStreamListView listView;

    private String listUrl = "https://chatbot.api.example/converse/group/session/random/post/unaudit/list";
    private boolean loading = false;
    private WaRecycleAdapter adapter;
    private StateLayout contentContainer;
    private TitleBar titleBar;
    private NewPostBanner newPostBanner;
    private TextView refreshButton;

    public RandomPostView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        StreamEventListener listener = new StreamEventListener() {
            @Override
            public void onEvent(int event, Object model) {
                // event 18 removes the given post from the list
                if (event == 18) {
                    AppManager.getInstance().post(new UiTask() {
                        @Override
                        public void execute() {
                            adapter.remove(model);
                            // Removing the last card ends in the same finishLoading(true) call
                            // that is used when a load returns no posts.
                            if(adapter.isEmpty()) {
                                contentContainer.finishLoading(true);
                            }
                        }
                    });

                }
            }
        };
        listener.randomPostMode = true;
        listener.unauditMode = true;
        listView = new WaGroupStreamListView(context,listener);
        adapter = listView.getAdapter();
        contentContainer = new StateLayout(context);
        contentContainer.setContent(listView);
        addView(contentContainer);
        StateConfig config=new StateConfig();
        config.showEmptyView=true;
        config.emptyIcon=R.drawable.icon_empty_no_data;
        config.emptyText="\u6ca1\u6709\u65b0\u7684\u968f\u673a\u6295\u7a3f\u4e86";
        contentContainer.setConfig(config);
        // The loading state stays up until a request or a page callback calls finishLoading or
        // showError.
        contentContainer.showLoading();
        newPostBanner = new NewPostBanner(getContext());
        addView(newPostBanner);

        titleBar = new TitleBar(getContext());
        titleBar.setTitle("\u968f\u673a\u6295\u7a3f");
        // Children are added as content, banner, title bar, then refresh button, so where they
        // overlap the later ones draw on top; the banner and the title bar both sit at the
        // top-left.
        addView(titleBar);

        refreshButton = new TextView(getContext());
        refreshButton.setText("\u518d\u6765\u4e00\u6ce2");
        refreshButton.setGravity(Gravity.CENTER);
        refreshButton.setTextSize(14);
        refreshButton.setTextColor(Color.WHITE);
        LayoutUtils.setRoundedBackground(refreshButton, 0xff54c1ff, LayoutUtils.dpToPx(14));
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated quick taps, and taps once the context is no longer valid, are ignored
                // before any request starts.
                if (AppState.isFastClick()) {
                    return;
                }
                if (AppState.isContextInvalid(getContext())) {
                    return;
                }
                requestMoreData();
            }
        });
        addView(refreshButton);

        getData();
    }

    private void getData() {
        // Asks for up to 1000 posts for the current user; the start_created_at value is sent as it
        // stands.
        HttpClient.get(listUrl + "?" + "uid=" + UserSession.getUid()+"&start_created_at=99999999999999&limit=1000", new HttpClient.HttpCallback() {
            @Override
            public void onResponse(final Exception error, final String response) {
                AppManager.getInstance().post(new UiTask() {
                    @Override
                    public void execute() {
                        // A network error or an empty body ends loading with finishLoading(true),
                        // the same as a reply that parses to no posts.
                        if (error != null || AppState.isEmpty(response)) {
                            contentContainer.finishLoading(true);
                            return;
                        }

                        final ArrayList<PostModel> list = PostListParser.parse(response);
                        if(list==null || list.size()<=0){
                            contentContainer.finishLoading(true);
                            return;
                        }
                        // The banner count appears in one UI task and the cards follow 500 ms
                        // later, so the banner shows before the list fills.
                        AppManager.getInstance().post(new UiTask() {
                            @Override
                            public void execute() {
                                newPostBanner.showCount(list.size());

                                AppManager.getInstance().postDelayed(new UiTask() {
                                    @Override
                                    public void execute() {
                                        adapter.addAll(RecommendCardFactory.buildCards(list));
                                        contentContainer.finishLoading(false);
                                    }
                                },500);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtils.setColor((Activity) this.getContext(), Color.WHITE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StatusBarUtils.setColor((Activity) this.getContext(), Color.BLACK);
    }

    private void requestMoreData() {
        Logger.debug("dev: requestMoreData");
        // The loading state is shown over the existing cards while this request runs.
        contentContainer.showLoading();
        HttpClient.get("https://chatbot.api.example/converse/group/session/add/random/post/unaudit/list?" + "uid=" + UserSession.getUid(), new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception error, final String response) {
                AppManager.getInstance().post(new UiTask() {
                    @Override
                    public void execute() {
                        final ArrayList<PostModel> list= PostListParser.parse(response);
                        Logger.debug("dev: listS:"+(list == null ? 0 : list.size()));
                        // A null or empty result ends loading and leaves the current cards in
                        // place: the empty view shows only when there are none.
                        if(list==null || list.size()<=0){
                            contentContainer.finishLoading(adapter.isEmpty());
                            return;
                        }
                        newPostBanner.showCount(list.size());
                        AppManager.getInstance().postDelayed(new UiTask() {
                            @Override
                            public void execute() {
                                // New cards are inserted at position 0 and the list jumps to the
                                // top, so they are the first thing visible.
                                adapter.addAll(0,RecommendCardFactory.buildCards(list));
                                listView.scrollToPosition(0);
                                contentContainer.finishLoading(false);
                            }
                        },500);
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wm = MeasureSpec.getSize(widthMeasureSpec);
        int hm = MeasureSpec.getSize(heightMeasureSpec);

        // Raw pixel sizes are passed as specs, which the framework reads as UNSPECIFIED mode with
        // those sizes.
        newPostBanner.measure(wm, hm);
        // A height spec of 0 means UNSPECIFIED with size 0, so the title bar chooses its own
        // height; the content then gets the height left below it.
        titleBar.measure(widthMeasureSpec, 0);
        LayoutUtils.measureView(refreshButton, LayoutUtils.dpToPx(84), LayoutUtils.dpToPx(28));
        LayoutUtils.measureView(contentContainer, wm, hm - titleBar.getMeasuredHeight());
        setMeasuredDimension(wm, hm);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layoutView(newPostBanner, 0, 0);

        LayoutUtils.layoutView(titleBar, 0, 0);
        // The button sits 16dp from the right edge, centred in the part of the title bar below the
        // status bar: with a 104px bar, a 24px status bar and a 28px button, top is 24 + (104 - 24
        // - 28) / 2 = 50.
        LayoutUtils.layoutView(refreshButton, getMeasuredWidth() - refreshButton.getMeasuredWidth() - LayoutUtils.dpToPx(16), LayoutUtils.getStatusBarHeight() + (titleBar.getMeasuredHeight() - LayoutUtils.getStatusBarHeight() - refreshButton.getMeasuredHeight()) / 2);

        // Uses titleBar.getBottom, so the title bar must be laid out before this line.
        LayoutUtils.layoutView(contentContainer, 0, titleBar.getBottom());
    }

    @Override
    public void onFirstPage(boolean hasMore, boolean isPageActive) {
        // An active page shows the error view; otherwise loading finishes with hasMore, and the
        // list returns to the top when there is nothing more.
        if (isPageActive) {
            contentContainer.showError();
        } else {
            contentContainer.finishLoading(hasMore);

            if (!hasMore) {
                listView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onUpdate(ArrayList<PostModel> list, boolean isFromServer) {
        // An empty update keeps the current cards. A server update replaces them and any other
        // update appends, and in both cases the list scrolls smoothly to the top.
        if(list.isEmpty()) {
            return;
        }
        if (isFromServer) {
            adapter.clear();
        }
        adapter.addAll(RecommendCardFactory.buildCards(list));
        listView.smoothScrollToPosition(0);

    }

    @Override
    public void onUpdateErr() {

    }

    @Override
    public void onNextPage(ArrayList<PostModel> list, boolean hasMore) {
        // Null or empty pages are ignored; other pages are appended at the end, not inserted at
        // the top.
        if(list==null || list.isEmpty()) {
            return;
        }
        adapter.addAll(RecommendCardFactory.buildCards(list));

    }

    @Override
    public void onNextErr() {

    }
}
