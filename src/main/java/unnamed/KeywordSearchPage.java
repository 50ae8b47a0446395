/*
 * Shows the posts matching a keyword below a title bar, fetched page by page from the search
 * service. A PagedDataProvider drives the paging: the footer's load-more event calls loadMore, the
 * provider's loader turns the page index into an offset for the search, and each page it hands
 * back through onDataLoaded goes to the list together with the footer. The keyword field is read
 * at each load, so it has to be set before the first page is asked for. Taps in the cards come
 * back as typed events to one listener.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.ChatActionManager;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;
import cn.fenbedex.talkmoment.common.provider.RemotePageLoader;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterEvents;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.group.StreamEventListener;
import cn.fenbedex.talkmoment.group.WaGroupStreamListView;
import cn.fenbedex.talkmoment.home.user.SearchGroupService;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;

/**
 * The posts whose text holds a keyword, under a title bar, 20 at a time as the list is scrolled.
 * Their cards report, collect and open as on the search page.
 */
public class KeywordSearchPage extends FrameLayout implements ListDataSource.ProviderListener<PostModel> {

    /**
     * Posts per request; also the offset step and the size given to addPage with each page.
     */
    private static final int PAGE_SIZE = 20;

    private final TitleBar titleBar;
    private final WaGroupStreamListView listView;
    private final LoadMoreFooter footerView;
    private final PagedDataProvider<PostModel> provider = new PagedDataProvider<>();
    private String keyword;

    public KeywordSearchPage(Context context) {
        super(context);
        setBackgroundColor(LayoutUtils.getColor(R.color.global_background));

        StreamEventListener listener = new StreamEventListener() {
            @Override
            public void onEvent(int type, Object object) {
                // Type 21 carries a post id, which is reported; a toast confirms only on success.
                if (type == 21) {
                    ChatActionManager.getInstance().report((Long) object, new ChatActionManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            AppManager.getInstance().showToast("举报成功");
                        }
                    });
                } else if (type == 24) {
                    // The collected state is read before the request, so on a non-null answer it
                    // is flipped from that value and the toast matches the action taken.
                    final PostModel post = (PostModel) object;
                    final boolean collected = post.status.isCollected();
                    ChatActionManager.getInstance().toggleCollect(post.id, collected, new ResultCallback2() {
                        @Override
                        public void onResult(Object result) {
                            if (result != null) {
                                post.status.setCollected(!collected);
                                AppManager.getInstance().showToast(collected ? "取消收藏成功" : "收藏成功");
                            }
                        }
                    });
                } else if (type == 1) {
                    // Type 1 opens the tapped post; other types are ignored.
                    FansGroupManager.getInstance().openPost((PostModel) object);
                }
            }
        };
        listener.enabled = true;
        listView = new WaGroupStreamListView(context, listener);
        addView(listView);

        titleBar = new TitleBar(context);
        addView(titleBar);

        footerView = new LoadMoreFooter(context);
        footerView.setActionInterface(new FooterEvents.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                provider.loadMore();
            }
        });
        listView.setFooterView(footerView);

        provider.setLoader(new RemotePageLoader<PostModel>() {
            @Override
            public void load(long index, final ResultCallback2<ArrayList<PostModel>> callback) {
                // The page index becomes an item offset: index 2 starts at 40.
                SearchGroupService.getInstance().search(keyword, (int) index * PAGE_SIZE, new SearchGroupService.GroupSearchCallback() {
                    @Override
                    public void onSearchResult(ArrayList<PostModel> posts, long topId) {
                        callback.onResult(posts);
                    }

                    @Override
                    public void onSearchError(String message) {
                        // A failed search is handed to the provider as a null page.
                        callback.onResult(null);
                    }
                }, null);
            }
        });
        provider.setListener(this);
    }

    /** Set before the page is shown: its footer asks for the first page once it is in view. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        titleBar.setTitle(keyword);
    }

    @Override
    public void onDataLoaded(ArrayList<PostModel> items) {
        listView.addPage(items, PAGE_SIZE, footerView);
    }

    @Override
    public void onLoadStateChanged(boolean noMore, boolean error) {
    }

    @Override
    public void onReset() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A measure spec of 0 is UNSPECIFIED, so the title bar takes its own height at the full
        // width.
        titleBar.measure(widthMeasureSpec, 0);
        // The list fills what is left: on a page 1920px tall with a 144px title bar it is measured
        // 1776px tall.
        LayoutUtils.measure(listView, width, height - titleBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(titleBar, 0, 0);
        // The list starts just below the title bar, so the two never overlap.
        LayoutUtils.layout(listView, 0, titleBar.getMeasuredHeight());
    }
}
