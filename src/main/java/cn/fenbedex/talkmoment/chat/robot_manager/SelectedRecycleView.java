/*
 * Supplies the strip of selected robots for WaRobotSearchView, reading the owner's selectedItems
 * list as its models and building each row as a WaChatbotSelectedItemView.
 */
package cn.fenbedex.talkmoment.chat.robot_manager;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.chat.chatroom.RobotModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import java.util.List;

class SelectedRecycleView extends WaRecycleView<RobotModel> {

    final WaRobotSearchView owner;

    SelectedRecycleView(WaRobotSearchView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected WaBaseRecycleItem<RobotModel> getItemView(ViewGroup parent, int viewType) {
        // WaChatbotSelectedItemView is an inner, non-static class, so it has to be created through
        // an owner instance with owner.new.
        return owner.new WaChatbotSelectedItemView(parent.getContext());
    }

    @Override
    protected List<RobotModel> getModelList() {
        return owner.selectedItems;
    }
}
