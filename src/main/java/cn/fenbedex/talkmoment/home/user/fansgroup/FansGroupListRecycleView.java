/*
 * Chooses the row kind for each position of the fans-group list: the last adapter position is the
 * create-group footer, models flagged isHeader become header rows, and the rest become self-group
 * items. getViewType returns a code, and getItemView maps that code to a view.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

class FansGroupListRecycleView extends WaRecycleView<FansGroupModel> {
    final WaFansGroupListView listView;

    FansGroupListRecycleView(WaFansGroupListView waFansGroupListView, Context context) {
        super(context);
        listView = waFansGroupListView;
    }

    @Override
    protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new WaFansGroupListHeaderView(parent.getContext());
        }

        if (viewType == 2) {
            // FooterView is an inner class of WaFansGroupListView, so it is created through the
            // owning list view.
            return listView.new FooterView(parent.getContext());
        }

        return new WaSelfFansGroupViewItem(parent.getContext());
    }

    @Override
    protected int getViewType(int position) {
        // the last position is the footer
        if (position == mAdapter.size() - 1) {
            return 2;
        }

        FansGroupModel model = mAdapter.get(position);
        if (model.isHeader) {
            return 1;
        } else {
            return 0;
        }
    }

}
