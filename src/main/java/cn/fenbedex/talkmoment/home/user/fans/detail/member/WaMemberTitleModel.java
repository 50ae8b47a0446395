package cn.fenbedex.talkmoment.home.user.fans.detail.member;

/** A member's title in a group: its level, its name and its kind. */
public class WaMemberTitleModel {

    public int mLevel;
    public String mTitle;
    public String mType;
}
