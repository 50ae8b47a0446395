/*
 * Backs the add-channel panel's two-column grid. Cells are grid items of the owning panel, and the
 * model list is the panel's own channelModels.
 */
package cn.fenbedex.talkmoment.home.channel;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

class ChannelGridRecycleView extends WaRecycleView<ChatRoomModel> {
    final WaAddChannelView channelView;

    ChannelGridRecycleView(WaAddChannelView view, Context context) {
        super(context);
        channelView = view;
    }

    @Override
    protected WaBaseRecycleItem<ChatRoomModel> getItemView(ViewGroup parent, int viewType) {
        // The qualified "new" is needed because the cell is a non-static inner class of the panel
        // and reads the panel's padding field.
        return channelView.new WaChannelGridItemView(parent.getContext());
    }


    @Override
    protected ArrayList<ChatRoomModel> getModelList() {
        return channelView.channelModels;
    }
}
