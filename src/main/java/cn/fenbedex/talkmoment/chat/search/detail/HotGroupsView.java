/*
 * Shows a full-height list of hot fan groups below a title bar. The constructor wires up three
 * parts: a recycle list whose rows are WaSelfFansGroupViewItem, a SimpleDataProvider whose loader
 * asks FansGroupManager.loadHotGroups for 20 groups per call, and a LoadMoreFooter whose load-more
 * event calls provider.loadMore. The provider reports back through onDataLoaded, which appends
 * groups to the list adapter and sets the footer state. onMeasure and onLayout put the title at
 * the top and give the list the rest of the height.
 */
package cn.fenbedex.talkmoment.chat.search.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.provider.KeyedLoader;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.SimpleDataProvider;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterEvents;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupViewItem;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;

import unnamed.LayoutUtils;

public class HotGroupsView extends FrameLayout implements ListDataSource.ProviderListener<FansGroupModel> {
    private WaRecycleView<FansGroupModel> groupList;
    private WaRecycleAdapter adapter;
    private SimpleDataProvider<FansGroupModel> provider;
    private LoadMoreFooter footerView;
    private TitleBar titleView;

    public HotGroupsView(@NonNull Context context) {
        super(context);

        setBackgroundColor(LayoutUtils.getColor(R.color.global_background));
        groupList = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int type) {
                // Every view type gets the same row class, so the type argument is ignored.
                return new WaSelfFansGroupViewItem(getContext());
            }
        };

        adapter = groupList.getAdapter();
        addView(groupList);

        provider = new SimpleDataProvider<>();
        provider.setLoader(new KeyedLoader<FansGroupModel>() {
            @Override
            public void load(String key, ResultCallback2<ArrayList<FansGroupModel>> callback) {
                // The page size of 20 here is the same number onDataLoaded compares against to
                // decide that no more groups exist, so the two must change together.
                FansGroupManager.loadHotGroups(callback, 20, key);
            }

            @Override
            public String getKey(FansGroupModel object) {
                // getKey maps a group to its id, the same kind of string the loader receives as
                // key.
                return object.id;
            }
        });

        provider.setListener(this);

        footerView = new LoadMoreFooter(context);
        footerView.setActionInterface(new FooterEvents.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                provider.loadMore();
            }
        });

        groupList.setFooterView(footerView);

        titleView = new TitleBar(context);
        titleView.setTitle("热门圈子");
        addView(titleView);
    }

    @Override
    public void onDataLoaded(ArrayList<FansGroupModel> items) {
        // A null list signals a failed load: the footer shows an error and the adapter keeps what
        // it already had.
        if (items == null) {
            footerView.showError();
        } else {
            // Emptiness is read before addAll, so only a batch that lands in an empty list
            // schedules the scroll back to the top. The scroll is deferred through AppManager.post
            // rather than done inline.
            boolean empty = adapter.isEmpty();
            adapter.addAll(items);
            if (empty) {
                AppManager.getInstance().post(new UiTask() {
                    @Override
                    public void execute() {
                        groupList.scrollToPosition(0);
                    }
                });
            }
            // A short page means the end: 12 groups leads to showNoMore, while exactly 20 leaves
            // the footer able to request another page.
            if (items.size() < 20) {
                footerView.showNoMore();
            }
        }
    }

    @Override
    public void onLoadStateChanged(boolean noMore, boolean error) {

    }

    @Override
    public void onReset() {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        // The title is measured first so its height can be subtracted. With a 1920 px spec and a
        // 144 px title, the list is measured at 1776 px.
        LayoutUtils.measureView(titleView, width, 0);
        LayoutUtils.measureView(groupList, width, height - titleView.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutView(titleView, 0, 0);
        LayoutUtils.layoutView(groupList, 0, titleView.getBottom());
    }
}
