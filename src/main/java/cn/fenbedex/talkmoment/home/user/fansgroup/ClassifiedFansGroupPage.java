/*
 * Loads the groups of one category into a list as soon as the page is built, inside a StateLayout
 * that switches between loading, error and content. load shows the loading state, asks
 * FansGroupManager for the category's groups and, on a result, replaces the adapter's whole
 * content. The retry in the error state calls load again.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.StateLayout;

/**
 * All groups of one category, under a title bar with the category's name. A failed load offers a
 * retry.
 */
public class ClassifiedFansGroupPage extends LinearLayout {

    private final String category;
    private final StateLayout stateLayout;
    private final WaRecycleView<FansGroupModel> listView;

    public ClassifiedFansGroupPage(Context context, String category) {
        super(context);
        this.category = category;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the page are not passed to views beneath it.
        setClickable(true);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(category);
        addView(titleBar);

        listView = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                // Every row uses the same item view, whatever viewType is.
                return new WaSelfFansGroupViewItem(getContext());
            }
        };
        stateLayout = new StateLayout(context);
        stateLayout.setContent(listView);
        stateLayout.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // Height 0 with weight 1 lets the list fill whatever space the title bar leaves.
        addView(stateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        load();
    }

    private void load() {
        stateLayout.showLoading();
        FansGroupManager.fetchClassifiedGroups(category, new ResultCallback2<ArrayList<FansGroupModel>>() {
            @Override
            public void onResult(ArrayList<FansGroupModel> groups) {
                // null marks a failed fetch; an empty list still counts as success and shows empty
                // content.
                if (groups == null) {
                    stateLayout.showError();
                    return;
                }
                listView.getAdapter().replaceWith(groups);
                stateLayout.showContent();
            }
        });
    }
}
