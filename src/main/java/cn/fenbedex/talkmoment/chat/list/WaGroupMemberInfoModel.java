/*
 * Group member record whose join time, read from the JSON created_at field, serves as both its
 * time and its sort value, so sorting members orders them by when they joined.
 */
package cn.fenbedex.talkmoment.chat.list;

import cn.fenbedex.talkmoment.framework.yang.json.JsonField;

import unnamed.Sortable;

public class WaGroupMemberInfoModel extends WaSortableUserInfoModel implements Sortable {

    @JsonField(name = "created_at")
    private long mJoinedTime;

    public long getJoinedTime() {
        return mJoinedTime;
    }

    public void setJoinedTime(final long joinedTime) {
        mJoinedTime = joinedTime;
    }

    @Override
    public long getTime() {
        return mJoinedTime;
    }

    @Override
    public long getSortValue() {
        return mJoinedTime;
    }
}
