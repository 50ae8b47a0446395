package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;

/**
 * The list of the user's joined groups ("我加入的圈子"), FansGroupListView2, under the name the
 * fans-group tab's "查看全部" uses.
 */
public class AllMyJoinedGroupsView extends FansGroupListView2 {

    public AllMyJoinedGroupsView(Context context) {
        super(context);
    }
}
