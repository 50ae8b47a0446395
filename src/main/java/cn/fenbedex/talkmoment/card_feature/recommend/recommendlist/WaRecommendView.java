package cn.fenbedex.talkmoment.card_feature.recommend.recommendlist;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.card_feature.task.WaLikeView;

import unnamed.LayoutUtils;

/**
 * The 推荐 page of the home pager: the posts recommended to the user, listed and paged as the 广场
 * page lists its own. Its list can also scroll by itself, slowly, until told to stop.
 */
public class WaRecommendView extends WaLikeView {

    private static final String LIST_URL = "https://chatbot.api.example/converse/group/ugc/session/recommend/list?version=002&uid=";

    /**
     * Moves the list 1 dp every 30 ms, about 33 dp a second.
     */
    private final UiTask scrollStep = new UiTask() {
        @Override
        public void execute() {
            mChatListView.scrollBy(0, LayoutUtils.dp(1));
            postDelayed(this, 30);
        }
    };

    public WaRecommendView(@NonNull Context context) {
        super(context, LIST_URL);
    }

    public void autoScroll() {
        removeCallbacks(scrollStep);
        postDelayed(scrollStep, 30);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollStep);
    }

    public void scrollToTop() {
        mChatListView.scrollToPosition(0);
    }
}
