package cn.fenbedex.talkmoment.topic.rank;

/**
 * A group that talks about a ranked topic.
 */
public class GroupItem {
    /** 1-based place in the topic's group list. */
    public int index;
    public int fansCount;
    public int score;
    /** The group's id. */
    public String group;
    public String avatar;
    public String name;
    public String desc;
}
