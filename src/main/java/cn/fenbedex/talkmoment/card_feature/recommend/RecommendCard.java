package cn.fenbedex.talkmoment.card_feature.recommend;

import android.content.Context;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.topic.rank.TopicClickTask;

import unnamed.CardParams;

/**
 * The page of a recommended topic (a hot topic or an operations banner on the search page): the
 * topic page for the topic whose id is the card's.
 */
public class RecommendCard extends TopicClickTask {

    public RecommendCard(Context context) {
        super(context);
    }

    /** hot: opened from the hot topics, so the opening counts as a visit of the topic. */
    public void setParams(CardParams params, boolean hot) {
        showTopic(params.cardId);
        if (hot) {
            FansGroupManager.getInstance().visitTopic(Integer.parseInt(params.cardId), new ResultCallback2() {
                @Override
                public void onResult(Object result) {
                }
            });
        }
    }
}
