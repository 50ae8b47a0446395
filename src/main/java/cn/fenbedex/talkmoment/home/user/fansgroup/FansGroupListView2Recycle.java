/*
 * Recycler for FansGroupListView2 that makes a WaSelfFansGroupViewItem for every row, whatever the
 * view type. Items are built with itemContext rather than with the view's own context.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

class FansGroupListView2Recycle extends WaRecycleView<FansGroupModel> {
    final FansGroupListView2 owner;
    final Context itemContext;

    FansGroupListView2Recycle(FansGroupListView2 fansGroupListView2, Context context, Context itemContext) {
        super(context);
        this.owner = fansGroupListView2;
        this.itemContext = itemContext;
    }

    @Override
    protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
        // A new item on each call; parent and viewType are not used.
        return new WaSelfFansGroupViewItem(this.itemContext);
    }
}
