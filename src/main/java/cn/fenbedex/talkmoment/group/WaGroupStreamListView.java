package cn.fenbedex.talkmoment.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

/**
 * A list of post cards (a group stream). Every card reports its taps to the listener given here.
 */
public class WaGroupStreamListView extends WaRecycleView<GroupStreamCombinationModel> {

    private final StreamEventListener listener;

    public WaGroupStreamListView(Context context, StreamEventListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected WaBaseRecycleItem<GroupStreamCombinationModel> getItemView(ViewGroup parent, int viewType) {
        WaGroupStreamCombinationCard card = new WaGroupStreamCombinationCard(getContext());
        card.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        card.setStreamListBridge(listener);
        return card;
    }
}
