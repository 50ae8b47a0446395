/*
 * Recycler linked to a StatusBarCoordinatorLayout through the owner field. Every row is a
 * WaSelfFansGroupViewItem built from the view's own context.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

class StatusBarRecycleView extends WaRecycleView {
    final StatusBarCoordinatorLayout owner;

    StatusBarRecycleView(StatusBarCoordinatorLayout statusBarCoordinatorLayout, Context context) {
        super(context);
        this.owner = statusBarCoordinatorLayout;
    }

    @Override
    protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
        WaSelfFansGroupViewItem item = new WaSelfFansGroupViewItem(getContext());
        // Each row is built with setHasOverView(false), whatever the viewType.
        item.setHasOverView(false);
        return item;
    }
}
