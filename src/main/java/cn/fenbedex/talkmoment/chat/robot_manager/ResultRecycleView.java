/*
 * Supplies the search-result list for WaRobotSearchView. Each row is a new WaRobotLinearItem bound
 * to the owner, and the model list given to the base class is the owner's resultItems object
 * itself, not a copy.
 */
package cn.fenbedex.talkmoment.chat.robot_manager;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.chat.chatroom.RobotModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

class ResultRecycleView extends WaRecycleView<RobotModel> {
    final WaRobotSearchView owner;

    ResultRecycleView(WaRobotSearchView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected WaBaseRecycleItem<RobotModel> getItemView(ViewGroup parent, int viewType) {
        return new WaRobotLinearItem(parent.getContext(), owner);
    }

    @Override
    protected ArrayList<RobotModel> getModelList() {
        // Returns the live list: onDataLoaded in WaRobotSearchView clears and refills this same
        // object before it notifies the adapter.
        return owner.resultItems;
    }
}
