/*
 * Base for a horizontally scrolling block of classified fans groups, with a title row above a
 * fixed-height strip. setModel passes a ClassifyGroups into onModelChanged. That method turns each
 * group into an item model, marks the edge items, replaces the adapter contents and rebuilds the
 * title with a see-more link. onMeasure and onLayout stack the title above the strip.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import unnamed.LayoutUtils;

public abstract class WaClassifyHorizantalRecyclerView<M, T> extends WaHorizonalRecycleView<M, T> {

    public WaClassifyHorizantalRecyclerView(@NonNull Context context) {
        super(context);

        // 设置外边界
        int extraMargin = LayoutUtils.scale(12);

        View headerView = new View(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(extraMargin, extraMargin);
        headerView.setLayoutParams(lp);
        this.mRecycleView.setHeaderView(headerView);

        // header and footer share the same layout params
        View footerView = new View(getContext());
        footerView.setLayoutParams(lp);
        this.mRecycleView.setFooterView(footerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (this.mTitleView != null) {
            // A height spec of 0 is UNSPECIFIED mode, so the title picks its own height.
            this.mTitleView.measure(widthMeasureSpec, 0);
        }

        // The strip always gets the full width and a scaled 100 units of height, whatever the
        // parent offers.
        LayoutUtils.measureExactly(this.mRecycleView, widthSize, LayoutUtils.scale(100));

        setMeasuredDimension(widthSize, this.mRecycleView.getMeasuredHeight()
            + (this.mTitleView == null ? 0 : this.mTitleView.getMeasuredHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (this.mTitleView != null) {
            LayoutUtils.layoutAt(mTitleView, 0, 0);
        }

        // This relies on the title having been laid out first, because its bottom sets the strip's
        // top.
        LayoutUtils.layoutAt(mRecycleView, 0, this.mTitleView == null ? 0 : this.mTitleView.getBottom());
    }


    public void setModel(WaFansGroupPage.ClassifyGroups model) {

        // This is an unchecked cast. onModelChanged casts the value back to ClassifyGroups, so
        // anything else reaching it from the base class would fail there.
        this.onModelChanged((T)model);
    }

    @Override
    protected void onModelChanged(T model) {
        final WaFansGroupPage.ClassifyGroups queryModel = (WaFansGroupPage.ClassifyGroups)model;

        ArrayList<FansGroupModel> datas = queryModel.groups;

        ArrayList list = new ArrayList();
        ClassifiedGroupItem.ItemModel currModel = null;

        // For 3 groups, index 0 gets isLeft and index 2 gets isRight. A single group gets both
        // flags, and an empty list clears the strip.
        for (int i = 0; i < datas.size(); i++) {
            FansGroupModel data = datas.get(i);

            currModel = new ClassifiedGroupItem.ItemModel();
            currModel.group = data;

            if (i == 0) {
                currModel.isLeft = true;
            }
            if (i == datas.size() - 1) {
                currModel.isRight = true;
                Logger.debug("zqx: isRight");
            }
            list.add(currModel);
        }
        this.mRecycleView.getAdapter().replaceWith(list);

        Logger.debug("zqx:" + model);
        // Each model change builds a fresh header and installs it with setTitleView, replacing the
        // previous title.
        WaHorizonalRecycleView.Header title = new WaHorizonalRecycleView.Header(this.getContext());
        title.setTitle(0xFF424242, 14, queryModel.name);
        title.setSeeMoreTxt("查看更多");

        this.setTitleView(title);

        title.setOnSeeMore(new ResultCallback2<View>() {
            @Override
            public void onResult(View view) {
                // The page push is posted as a UiTask rather than done inside the click callback.
                // The pushed page is opened with the classify name captured from this model.
                AppManager.getInstance().post(new UiTask() {
                    @Override
                    public void execute() {
                        ClassifiedFansGroupPage page = new ClassifiedFansGroupPage(
                                WaClassifyHorizantalRecyclerView.this.getContext(), queryModel.name);
                        AppManager.getInstance().pushPage(page, null);
                    }
                });
            }
        });
    }
}
