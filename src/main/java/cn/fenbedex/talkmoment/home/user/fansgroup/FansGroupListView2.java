/*
 * Loads pages of the user's joined groups into a recycler behind a LoadingLayout. Attaching shows
 * the loading view and starts the provider's first load. Each page reaches onDataLoaded: a null
 * page shows the footer error, an empty page shows no-more, and any other page is appended to the
 * adapter on the UI thread. The footer's load-more action asks the provider for the next page.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.PageLoadCallback;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterEvents;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;

import unnamed.LayoutUtils;
import unnamed.LoadingLayout;

/**
 * List of fans groups under a title bar. provider is the FansGroupProvider that feeds the items,
 * and loading starts on attach.
 */
public class FansGroupListView2 extends FrameLayout implements ListDataSource.ProviderListener {
    public FansGroupListView2(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        titleBar = new TitleBar(context);
        titleBar.setTitle("我加入的圈子");
        addView(titleBar);

        // Rows are WaSelfFansGroupViewItem built from the third argument; the same context is
        // passed as both arguments here.
        recycleView = new FansGroupListView2Recycle(this, context, context);
        // The adapter that onDataLoaded checks for emptiness and appends to.
        adapter = recycleView.getAdapter();
        footer = new LoadMoreFooter(context);
        footer.setActionInterface(new FooterEvents.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Footer action; the next page arrives again through onDataLoaded.
                provider.loadMore();
            }
        });
        recycleView.setFooterView(footer);

        loadingView = new LoadingLayout(context);
        loadingView.setContent(recycleView);
        addView(loadingView);

        // Pages of 20 of the user's joined groups.
        provider = new FansGroupProvider();
        // Routes load results back into onDataLoaded and onLoadStateChanged.
        provider.setListener(this);
        provider.setLoader(new PageLoadCallback<FansGroupModel>() {
            @Override
            public void load(long index, ResultCallback2<ArrayList<FansGroupModel>> callback) {
                // index is the page number: page 0 asks for offset 0 and page 2 for offset 40,
                // each with a limit of 20.
                FansGroupManager.getInstance().loadJoinedGroups((int) index * 20, 20, callback);
            }

            @Override
            public boolean loadLocal(long index, ResultCallback2<ArrayList<FansGroupModel>> callback) {
                // No local data is offered for any page; both local hooks return false.
                return false;
            }

            @Override
            public boolean hasLocalData() {
                return false;
            }
        });
        }

    private TitleBar titleBar;
    private WaRecycleView<FansGroupModel> recycleView;
    private LoadMoreFooter footer;
    private WaRecycleAdapter adapter;

    private LoadingLayout loadingView;

    private FansGroupProvider provider;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shown before the load so that the following onLoadStateChanged can hide it.
        loadingView.startLoading();
        provider.load();
        }

    @Override
    public void onLoadStateChanged(boolean noMore, boolean error) {
        // Every load ends here, whatever its outcome, so the loading view gives way to the list;
        // the footer shows no-more and errors.
        loadingView.finishLoading();
        }

    @Override
    public void onDataLoaded(final ArrayList list) {
        if (list == null) {
            footer.showError();
        } else {
            if (list.isEmpty()) {
                footer.showNoMore();
            } else {
                // Read before the add, so only the first non-empty page scrolls the list to the
                // top.
                final boolean isEmpty = adapter.isEmpty();
                // Posted so the adapter changes on the UI thread, whichever thread the provider
                // calls back on.
                AppManager.getInstance().runOnUiThread(new UiTask() {
                    @Override
                    public void execute() {
                        adapter.addAll(list);
                        if (isEmpty) {
                            recycleView.scrollToPosition(0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        LayoutUtils.measure(titleBar, width, 0);
        // The loading view, which holds the list, fills the height left below the title bar.
        LayoutUtils.measure(loadingView, width, height - titleBar.getMeasuredHeight());

        }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(titleBar, 0, 0);
        LayoutUtils.layout(loadingView, 0, titleBar.getMeasuredHeight());
        }
    }
