package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;

import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.topic.rank.TopicClickTask;

/**
 * The page of a topic that a search suggested: the topic page for the topic of that name.
 */
public class CombinationCard extends TopicClickTask {

    public CombinationCard(Context context, WaTopicTipModel topic) {
        super(context);
        showTopic(topic.getTopic());
    }
}
