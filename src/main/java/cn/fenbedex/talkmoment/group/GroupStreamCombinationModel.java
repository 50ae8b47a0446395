package cn.fenbedex.talkmoment.group;

import unnamed.PostModel;

/**
 * One card of a group stream: a post with the group it was posted in, shown by
 * WaGroupStreamCombinationCard. RecommendCardFactory builds them from posts.
 */
public class GroupStreamCombinationModel {

    public final PostModel post;

    public GroupStreamCombinationModel(PostModel post) {
        this.post = post;
    }
}
