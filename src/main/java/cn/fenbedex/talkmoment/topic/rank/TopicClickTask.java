/*
 * Shows a topic's page as a title bar stacked above a state layout that wraps a list of
 * WaSelfFansGroupViewItem rows. showTopic stores the topic key and shows loading, then asks
 * HotTopicManager for the topic. Its callback either fills the title and the list or switches to
 * the error state, and retry reloads the stored key. The public constructor loads by the rank
 * item's numeric id. The protected constructor only builds the views, so nothing loads until
 * showTopic is called.
 */
package cn.fenbedex.talkmoment.topic.rank;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupViewItem;
import cn.fenbedex.talkmoment.topic.HotTopicManager;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.LayoutUtils;
import unnamed.SafeClickListener;
import unnamed.StateConfig;
import unnamed.StateLayout;

/**
 * A topic's page: the topic's name above the groups that talk about it; a tap on a group opens
 * the group. The ranking opens it for a topic row; the search page opens it, as RecommendCard and
 * CombinationCard, for a topic known by its id or its name.
 */
public class TopicClickTask extends FrameLayout {

    private final TitleBar titleBar;
    private final StateLayout stateView;
    private final WaRecycleView<FansGroupModel> groupList;
    /**
     * The key of the last showTopic call, kept so that retry reloads the same topic; it is null
     * until showTopic runs.
     */
    private String topic;

    public TopicClickTask(Context context, TopicRankItem item) {
        this(context);
        // The rank's display name fills the bar at once so the title is not blank while loading;
        // the name from the result replaces it.
        titleBar.setTitle(item.display);
        showTopic(String.valueOf(item.topicId));
    }

    protected TopicClickTask(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        addView(titleBar);

        groupList = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                return new WaSelfFansGroupViewItem(getContext());
            }
        };

        StateConfig config = new StateConfig();
        // The empty view appears when finishLoading is given true, which happens when the loaded
        // group list is empty.
        config.showEmptyView = true;
        config.emptyIcon = R.drawable.no_data;
        config.emptyText = "还没有圈子聊这个话题";
        stateView = new StateLayout(context);
        stateView.setContent(groupList);
        stateView.setConfig(config);
        stateView.setOnRetryListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                showTopic(topic);
            }
        });
        addView(stateView);
    }

    /** Loads the topic, given by its id or its name, and shows its groups. */
    protected void showTopic(String topic) {
        this.topic = topic;
        stateView.showLoading();
        HotTopicManager.getInstance().loadTopic(topic, new PairCallback<String, ArrayList<FansGroupModel>>() {
            @Override
            public void onResult(String name, ArrayList<FansGroupModel> groups) {
                // Only a null list counts as a failure; an empty list is a success and shows the
                // empty view with its "no groups" text.
                if (groups == null) {
                    stateView.showError();
                    return;
                }
                // The title always comes from the result, so a topic looked up by id or by name
                // shows the name the loader returns.
                titleBar.setTitle(name);
                groupList.getAdapter().replaceWith(groups);
                stateView.finishLoading(groups.isEmpty());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutUtils.measure(titleBar, width, 0);
        // The state layout gets whatever height the bar leaves: a 1920-pixel page with a 200-pixel
        // bar gives it 1720.
        LayoutUtils.measure(stateView, width, height - titleBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(titleBar, 0, 0);
        // The list starts right below the bar, at the bar's measured height, which matches the
        // height onMeasure subtracted.
        LayoutUtils.layout(stateView, 0, titleBar.getMeasuredHeight());
    }
}
