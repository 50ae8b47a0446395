package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.widget.WaHorizonalRecycleView;

import unnamed.LayoutUtils;

/**
 * The strip of the user's joined groups under its title: the tiles start 12dp in from the left
 * edge. The page fills it through mRecycleView's adapter; it is no list row, so it has no model.
 */
public abstract class WaMyGroupsHorizantalRecyclerView extends WaHorizonalRecycleView<FansGroupModel, Object> {

    public WaMyGroupsHorizantalRecyclerView(@NonNull Context context) {
        super(context);

        View headerView = new View(getContext());
        headerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutUtils.dp(12), LayoutUtils.dp(12)));
        mRecycleView.setHeaderView(headerView);
    }

    @Override
    protected void onModelChanged(Object model) {
    }
}
