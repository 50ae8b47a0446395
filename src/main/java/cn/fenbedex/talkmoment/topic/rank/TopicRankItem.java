package cn.fenbedex.talkmoment.topic.rank;

import java.util.ArrayList;

/**
 * One topic of the hot ranking: its place, its attention score and the groups that talk about it.
 */
public class TopicRankItem {
    public int topicId;
    public int rank;
    public int score;
    /** How many groups talk about the topic. */
    public int size;
    /** The topic as written in posts ("#...#"). */
    public String text;
    /** The topic's name. */
    public String display;
    /** The area the topic belongs to. */
    public String subroot;
    public ArrayList<GroupItem> groups;
}
