package cn.fenbedex.talkmoment.card_feature.recommend.recommendlist;

/**
 * The model the home pager binds to one of its pages. Binding it makes the page load its posts if
 * it shows none yet.
 */
public class RecommendPageModel {

    /**
     * The page's channel; Integer.MIN_VALUE for the home pages, which belong to no channel.
     */
    public final int channelId;

    public RecommendPageModel(int channelId) {
        this.channelId = channelId;
    }
}
