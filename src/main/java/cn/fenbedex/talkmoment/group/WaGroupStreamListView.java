package cn.fenbedex.talkmoment.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.card_feature.recommend.RecommendCardFactory;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import unnamed.PostModel;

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

    /**
     * Adds a page of posts as cards, the footer telling how it went: an error for a failed page
     * (null), the end after a page shorter than pageSize.
     */
    public void addPage(ArrayList<PostModel> posts, int pageSize, LoadMoreFooter footer) {
        if (posts == null) {
            footer.showError();
            return;
        }
        getAdapter().addAll(RecommendCardFactory.buildCards(posts));
        if (posts.size() < pageSize) {
            footer.showNoMore();
        }
    }
}
