/*
 * Shows a paged ranking of hot topics under a title bar, with each row holding a colored rank
 * badge, the topic text, its score and a horizontal strip of related group avatars. On
 * construction reload shows the loading state and asks a CacheLoader for the stored first page; a
 * cached page is parsed and shown at once, and on a hit or a miss fetchTopics(true) then requests
 * the first page from the network. Pull-to-refresh, the error state's retry and scrolling the
 * footer into view all end in fetchTopics, which shares the offset, rankBase and loading fields
 * with parseTopics. A successful refresh replaces the rows and saves the raw page to the cache;
 * later pages are appended. The row and avatar views are inner classes that size themselves from
 * the outer class's dimension fields.
 */
package cn.fenbedex.talkmoment.topic.rank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.AvatarView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CacheLoader;
import unnamed.HttpClient;
import unnamed.LayoutUtils;
import unnamed.RoundedTransform;
import unnamed.SafeClickListener;
import unnamed.StateConfig;
import unnamed.StateLayout;
import unnamed.DialogCallbacks;

/**
 * Hot topic ranking screen: a title bar above a pull-to-refresh list wrapped in a StateLayout, paged
 * 20 at a time, with the first page cached.
 */
public class WaGroupTopicRankView extends FrameLayout {
    
    /**
     * Rows last handed to the adapter; a first page assigns a new list rather than clearing this
     * one.
     */
    private ArrayList<TopicRankItem> topics = new ArrayList<>();

    /**
     * Value sent as skip in the next request: 0 after a refresh, then raised by 20 for each
     * non-empty page.
     */
    private int offset = 0;
    /**
     * Keeps one request in flight: set before the request is sent and cleared as soon as its reply
     * arrives, so extra load-more triggers while scrolling are dropped.
     */
    private boolean loading = false;
    /**
     * Count of topics parsed since the last reset; parseTopics numbers each topic rankBase + 1, so
     * ranks run on across pages (first page 1 to 20, second 21 to 40).
     */
    private int rankBase = 0;
    /**
     * Created by reload; fetchTopics saves the first page through it, so reload has to run before
     * any refresh reply is handled.
     */
    private CacheLoader cacheLoader;
    
    /**
     * Base spacing unit for the row layout and also the size of the square rank badge; half of it
     * (8dp) is the gap between stacked row parts.
     */
    private int margin = LayoutUtils.dp(16);
    /**
     * Fixed row height; the row's parts end at 16 + 22 + 8 + 18 + 8 + 56 = 128dp, leaving room
     * above the divider at the bottom.
     */
    private int itemHeight = LayoutUtils.dp(145);

    private int topicTextWidth = LayoutUtils.dp(120);
    private int topicTextHeight = LayoutUtils.dp(22); // 文字行高
    
    private int iconSize = LayoutUtils.dp(17);
    private int heatWidth = LayoutUtils.dp(150);
    private int heatHeight = LayoutUtils.dp(18);

    /**
     * Height of each row's avatar strip, and also the size of each avatar and the value given to
     * its RoundedTransform.
     */
    private int groupListHeight = LayoutUtils.dp(56);

    /**
     * Width of the blank spacer that starts each avatar strip, which pushes the first avatar 42dp
     * in from the left.
     */
    private int headerWidth = LayoutUtils.dp(42);

    private TitleBar titleBar;
    private StateLayout stateView;
    private WaPullRecycleView pullView;
    private LoadMoreFooter footerView;
    private WaRecycleView recycleView;
    private WaRecycleAdapter adapter;

    public WaGroupTopicRankView(@NonNull Context context) {
        super(context);

        titleBar = new TitleBar(context);
        titleBar.setTitle("热门榜单");
        addView(titleBar);

        footerView = new LoadMoreFooter(context);

        // Every row is built as a WaGroupTopicRankItemView; viewType is ignored, so the list has a
        // single row type.
        recycleView = new WaRecycleView(context) {
            @Override
            protected WaBaseRecycleItem<TopicRankItem> getItemView(ViewGroup viewGroup, int viewType) {
                return new WaGroupTopicRankItemView(context);
            }
        };
        adapter = recycleView.getAdapter();
        recycleView.setHeaderView(new View(context));
        recycleView.setFooterView(footerView);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        // Each scroll state change checks whether the footer is on screen and, if so, asks for the
        // next page.
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });

        pullView = new WaPullRecycleView(context, recycleView);
        pullView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on here and turned off by the reply handler in
                // fetchTopics, or by onFetchFailed.
                pullView.setRefreshing(true);
                fetchTopics(true);
            }
        });

        recycleView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object model, View view) {
                // Only topic rows are handled; taps on the header or footer views fail this check.
                if (!(view instanceof WaGroupTopicRankItemView)) return;
                
                TopicRankItem item = ((WaGroupTopicRankItemView) view).mModel;

                // Opens the topic's page and, separately, reports the visit to FansGroupManager;
                // the report's result is ignored.
                TopicClickTask task = new TopicClickTask(context, item);
                AppManager.getInstance().open(task, new DialogCallbacks.PageListenerAdapter());

                FansGroupManager.getInstance().visitTopic(item.topicId, new ResultCallback2() {
                    @Override
                    public void onResult(Object data) {
                    }
                });
            }
        });

        // Icon and text the StateLayout uses for its empty state.
        StateConfig config = new StateConfig();
        config.emptyIcon = R.drawable.no_data;
        config.emptyText = "还没有任何热门榜单";
        config.showEmptyView = true;
        stateView = new StateLayout(context);
        stateView.setContent(pullView);
        stateView.showContent();
        stateView.setConfig(config);
        // Retry goes back to the loading state and requests the first page again, as a
        // pull-to-refresh does.
        stateView.setOnRetryListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                stateView.showLoading();
                pullView.setRefreshing(true);
                fetchTopics(true);
            }
        });
        addView(stateView);

        setBackgroundColor(Color.WHITE);

        // Loading starts as soon as the view is built, so no caller has to trigger the first load.
        reload();
    }

    /**
     * Uses the last visible position to decide whether the LoadMoreFooter is showing;
     * findViewByPosition may give no view, and then the instanceof check simply fails.
     */
    private void checkLoadMore() {
        LinearLayoutManager manager = (LinearLayoutManager) recycleView.getLayoutManager();
        int position = manager.findLastVisibleItemPosition();
        
        View view = manager.findViewByPosition(position);
        if (view instanceof LoadMoreFooter) {
            loadMore();
        }
    }

    /**
     * Cache first, then network: rankBase is reset so cached ranks start at 1, and either cache
     * callback then starts a refresh fetch on the UI thread.
     */
    public void reload() {
        rankBase = 0;
        stateView.showLoading();
        cacheLoader = new CacheLoader(AppContext.getCacheStore(), null) {
            @Override
            protected void onData(final String result, boolean isCache) {

                AppManager.getInstance().runOnUiThread(new UiTask() {
                    @Override
                    public void execute() {
                        try {
                            // The cached page is shown as content while the network request runs,
                            // so the user sees rows before the reply comes.
                            stateView.showContent();
                            JSONArray content = new JSONArray(result);
                            topics = new ArrayList<>();
                            parseTopics(topics, content);
                            adapter.replaceWith(topics);
                            
                            // Parsing the cached page left rankBase at the cache's length (for
                            // example 20), and this refresh sets it back to 0 so the network page
                            // is ranked from 1 again.
                            fetchTopics(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                });
            }

            @Override
            protected void onMiss() {

                AppManager.getInstance().runOnUiThread(new UiTask() {
                    @Override
                    public void execute() {
                        // With no cache, the loading state stays until the network reply arrives.
                        fetchTopics(true);
                    }
                });
            }
        };
        cacheLoader.load();
    }

    public void loadMore() {
        fetchTopics(false);
    }

    /**
     * Loads one page of 20. refresh = true restarts at skip 0 and rank 1 and replaces the rows;
     * false appends the page at the current offset.
     */
    public void fetchTopics(final boolean refresh) {
        
        if (loading) return;
        loading = true;
        
        if (refresh) {
            offset = 0;
            rankBase = 0;
        }
        
        String url = "https://chatbot.api.example/group/topics/list/topn?limit=20&skip=" + offset;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, String content) {
                // Cleared before anything else, so a failed or unparsable reply still lets the
                // next request go out.
                loading = false;
                try {
                    // A reply that isn't a JSON object with an integer err_no throws and lands in
                    // the catch below, which reports the failure.
                    JSONObject object = new JSONObject(content);
                    if (object.getInt("err_no") == 0) {
                        stateView.showContent();

                        JSONArray array = object.getJSONArray("result");
                        ArrayList<TopicRankItem> data = new ArrayList<TopicRankItem>();
                        parseTopics(data, array);
                        if (refresh) {
                            topics = data;
                            adapter.replaceWith(topics);
                            // The raw result array is saved as text, the same form reload's onData
                            // parses back with new JSONArray.
                            cacheLoader.save(array.toString()); // 保存第一页缓存
                        } else {
                            // Later pages are appended after the rows already shown, continuing
                            // their ranks.
                            adapter.addAll(data);
                        }
                        adapter.notifyDataSetChanged();

                        // offset moves by the fixed page size rather than by loadCount: a page of
                        // 7 items still moves skip from 20 to 40.
                        int loadCount = array.length();
                        if (loadCount > 0) {
                            offset += 20;
                        } else {
                            // An empty page tells the footer there is nothing more when paging, or
                            // ends the StateLayout's loading when it was the first page.
                            if (!refresh) {
                                footerView.showNoMore();
                            } else {
                                stateView.finishLoading(true);
                            }
                        }

                        // The pull indicator is stopped once the page has arrived.
                        if (pullView.isRefreshing()) {
                            pullView.setRefreshing(false);
                        }
                    } else {
                        // 获取数据失败, 提示信息
                        onFetchFailed();
                    }
                } catch (Exception exception) {
                    onFetchFailed();
                }
            }
        });
    }

    /**
     * A failed page: a toast, the pull spinner stopped and, while no topic is shown, the error
     * state, whose retry loads the first page again.
     */
    private void onFetchFailed() {
        AppManager.getInstance().showToast("同步数据失败");
        pullView.setRefreshing(false);
        if (adapter.isEmpty()) {
            stateView.showError();
        }
    }
    
    /**
     * Appends one TopicRankItem per element of array to data. An element missing a field throws
     * and stops the loop, so earlier items stay in data and rankBase counts only those: with three
     * elements where the second lacks score, one item ranked 1 is added and rankBase ends at 1.
     */
    private void parseTopics(ArrayList<TopicRankItem> data, JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                TopicRankItem item = new TopicRankItem();
                JSONObject object = array.getJSONObject(i);
                item.topicId = object.getInt("topic_id");
                item.text = object.getString("text");
                item.display = object.getString("display");
                item.subroot = object.getString("subroot");
                item.rank = rankBase + 1;
                item.score = object.getInt("score");
                item.size = object.getInt("size");
                item.groups = new ArrayList<>();
                
                JSONArray groups = object.getJSONArray("groups");
                for (int j = 0; j < groups.length(); j++) {
                    GroupItem groupItem = new GroupItem();
                    JSONObject groupObject = groups.getJSONObject(j);
                    // Group index is 1-based and restarts for each topic.
                    groupItem.index = j + 1;
                    groupItem.group = groupObject.getString("group");
                    groupItem.avatar = groupObject.getString("avatar");
                    groupItem.name = groupObject.getString("name");
                    groupItem.desc = groupObject.getString("desc");
                    groupItem.fansCount = groupObject.getInt("fans_count");
                    groupItem.score = groupObject.getInt("score");
                    
                    item.groups.add(groupItem);
                }
                
                data.add(item);
                rankBase ++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole view takes the sizes it is given; the title bar is measured first so the
     * StateLayout can be given the height left below it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        LayoutUtils.measure(titleBar, width, 0);
        LayoutUtils.measure(stateView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    /**
     * Stacks the title bar and, directly under it, the StateLayout, both at the left edge.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = 0;
        LayoutUtils.layout(titleBar, 0, y);
        y += titleBar.getMeasuredHeight();
        
        LayoutUtils.layout(stateView, 0, y);
    }
    
    /**
     * One ranking row with a fixed height, whose parts are placed by hand from the outer class's
     * dimension fields; onModelChanged rebinds every part when the row is reused.
     */
    class WaGroupTopicRankItemView extends WaBaseRecycleItem<TopicRankItem> {
        
        private TextView mRankView; // 排名序号
        private TextView mTopicText; // 热点话题内容
        private View mEnterIconView; // 进入 icon
        private HeatView mHeatView;  // 热度
        private WaRecycleView mGroupListView; // 热点关联群列表
        private View mLine; // 榜单 item 分割线

        public WaGroupTopicRankItemView(@NonNull Context context) {
            super(context);

            mRankView = new TextView(context);
            mRankView.setGravity(Gravity.CENTER);
            mRankView.setTextSize(12);
            mRankView.setTextColor(Color.WHITE);
            addView(mRankView);

            mTopicText = new TextView(context);
            mTopicText.setTextSize(16);
            mTopicText.setTextColor(0xff424242);
            addView(mTopicText);

            mEnterIconView = new View(context);
            mEnterIconView.setBackgroundResource(R.drawable.bg_right_arrow_2);
            addView(mEnterIconView);

            mHeatView = new HeatView(context);
            mHeatView.setHeatIcon(R.drawable.heat);
            addView(mHeatView);
            
            mGroupListView = new WaRecycleView(context) {
                @Override
                protected WaBaseRecycleItem getItemView(ViewGroup viewGroup, int viewType) {
                    return new WaGroupItemView(context);
                }
            };
            mGroupListView.setHeaderView(new HeaderSpacerView(context));
            mGroupListView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(Object model, View view) {
                    GroupItem item = ((WaGroupItemView) view).mModel;
                    FansGroupManager.getInstance().openGroup(context, item.group);
                }
            });
            mGroupListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            addView(mGroupListView);
            
            mLine = new View(context);
            mLine.setBackgroundColor(0xffe5e5e5);
            addView(mLine);
        }
        
        /**
         * 更新排名样式
         *
         * 1: 红
         * 2: 橙
         * 3: 黄
         * 4+:灰
         */
        private void upRankView(TopicRankItem item) {
            // All eight radii (an x and y for each corner) are 2dp, and with no inner rectangle
            // the shape is a filled rounded box.
            int radius = LayoutUtils.dp(2);
            float[] radii = new float[]{
                    radius, radius, radius, radius,
                    radius, radius, radius, radius,
            };
            RoundRectShape shape = new RoundRectShape(radii, null, null);

            // A new drawable is built on each bind, so each row keeps its own badge color.
            ShapeDrawable boader = new ShapeDrawable(shape);
            boader.getPaint().setAntiAlias(true);
            boader.getPaint().setStyle(Paint.Style.FILL);
            
            if (item.rank == 1) {
                boader.getPaint().setColor(0xFFFF5252);
            }
            if (item.rank == 2) {
                boader.getPaint().setColor(0xFFFC935C);
            }
            if (item.rank == 3) {
                boader.getPaint().setColor(0xFFECC100);
            }
            if (item.rank >= 4) {
                boader.getPaint().setColor(0xFF8D9FAE);
            }

            mRankView.setBackground(boader);
            // Concatenating with an empty string turns the int rank into the badge text.
            mRankView.setText(item.rank + "");
        }

        @Override
        protected void onModelChanged(TopicRankItem item) {
            upRankView(item);
            mTopicText.setText(item.text);
            mHeatView.setText("关注度 " + item.score);
            // The nested strip's adapter takes the topic's group list, so reused rows show the new
            // topic's avatars.
            mGroupListView.getAdapter().replaceWith(item.groups);
        }

        /**
         * Height is always itemHeight, whatever the parent asks; the divider is margin / 16 tall,
         * that is, 1dp.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = itemHeight;

            LayoutUtils.measure(mRankView, margin, margin);
            LayoutUtils.measure(mTopicText, topicTextWidth, topicTextHeight);
            LayoutUtils.measure(mEnterIconView, iconSize, iconSize);
            LayoutUtils.measure(mHeatView, heatWidth, heatHeight);
            LayoutUtils.measure(mGroupListView, width, groupListHeight);
            LayoutUtils.measure(mLine, width, margin / 16);

            setMeasuredDimension(width, height);
        }

        /**
         * Positions in dp: the 16dp badge sits at y 16 + (22 - 16) / 2 = 19, centered on the 22dp
         * text line; the text starts at x 16 + 24 = 40; the arrow is right-aligned and centered on
         * the same line; the heat line sits at x 40, y 46; the strip spans the full width from y
         * 72; the divider sits on the bottom edge, starting at x 16.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = margin, y = margin + (topicTextHeight - margin) / 2;
            LayoutUtils.layout(mRankView, x, y);
            x += margin + margin / 2;
            
            y = margin;
            LayoutUtils.layout(mTopicText, x, y);
            
            x = getMeasuredWidth() - margin - iconSize;
            y = margin + (topicTextHeight - iconSize) / 2;
            LayoutUtils.layout(mEnterIconView, x, y);
            
            x = margin * 2 + margin / 2;
            y = margin + topicTextHeight + margin / 2;
            LayoutUtils.layout(mHeatView, x, y);
            
            x = 0;
            y += heatHeight + margin / 2;
            LayoutUtils.layout(mGroupListView, x, y);
            
            x = margin;
            y = getMeasuredHeight() - mLine.getMeasuredHeight();
            LayoutUtils.layout(mLine, x, y);
        }

        /**
         * Blank leading cell of the avatar strip: a fixed headerWidth wide and as tall as its
         * parent allows.
         */
        class HeaderSpacerView extends View {

            public HeaderSpacerView(Context context) {
                super(context);
                setBackgroundColor(Color.WHITE);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(headerWidth, height);
            }
        }
        
        /**
         * One avatar cell: a groupListHeight square at its left edge inside a cell that is margin
         * wider, which leaves a 16dp gap before the next avatar.
         */
        class WaGroupItemView extends WaBaseRecycleItem<GroupItem> {
            
            private ImageView mGroupAvatar; // 热点群头像

            public WaGroupItemView(@NonNull Context context) {
                super(context);
                mGroupAvatar = new AvatarView(context);
                addView(mGroupAvatar);
            }

            @Override
            protected void onModelChanged(GroupItem model) {
                RoundedTransform transform = new RoundedTransform(WaApplication.sContext, groupListHeight);
                Glide.with(getContext())
                        .load(model.avatar)
                        .apply(new RequestOptions()
                                .downsample(DownsampleStrategy.DEFAULT)
                                .transform(transform))
                        .into(mGroupAvatar);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = groupListHeight + margin;
                int height = groupListHeight;

                LayoutUtils.measure(mGroupAvatar, groupListHeight, groupListHeight);
                
                setMeasuredDimension(width, height);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int x = 0, y = 0;
                LayoutUtils.layout(mGroupAvatar, x, y);
            }
        }
    }
}
