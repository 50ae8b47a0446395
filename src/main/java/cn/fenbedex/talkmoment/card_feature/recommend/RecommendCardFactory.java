package cn.fenbedex.talkmoment.card_feature.recommend;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.group.GroupStreamCombinationModel;

import unnamed.PostModel;

/**
 * Turns posts into the cards that show them, one card a post, in the same order.
 */
public class RecommendCardFactory {

    public static ArrayList<GroupStreamCombinationModel> buildCards(ArrayList<? extends PostModel> posts) {
        ArrayList<GroupStreamCombinationModel> cards = new ArrayList<>();
        for (PostModel post : posts) {
            cards.add(new GroupStreamCombinationModel(post));
        }
        return cards;
    }
}
