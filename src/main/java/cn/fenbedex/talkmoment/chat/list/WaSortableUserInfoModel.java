package cn.fenbedex.talkmoment.chat.list;

import cn.fenbedex.talkmoment.home.user.fans.detail.member.WaMemberTitleModel;

/** A user with a title in a group; users sort by their title's level, highest first. */
public class WaSortableUserInfoModel extends WaUserInfoModel implements Comparable<WaSortableUserInfoModel> {

    private WaMemberTitleModel title;

    public WaMemberTitleModel getTitle() {
        return title;
    }

    public void setTitle(WaMemberTitleModel title) {
        this.title = title;
    }

    @Override
    public int compareTo(WaSortableUserInfoModel other) {
        return Integer.compare(other.title.mLevel, title.mLevel);
    }
}
