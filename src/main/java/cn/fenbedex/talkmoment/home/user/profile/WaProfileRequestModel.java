package cn.fenbedex.talkmoment.home.user.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

/**
 * A user's profile as the server sends it to the asking user: the user, whether they are the
 * asker's friend (mFriendStatus 1), how many friends the user has, the flowers received
 * ({"flower", "count"} each) and the level progress.
 */
public class WaProfileRequestModel {

    public WaUserInfoModel mUserModel;
    public int mFriendStatus;
    public int mFriendsCount;
    public JSONArray mFlowers;
    public WaPointLevelModel mPointLevelModel;

    public WaProfileRequestModel(JSONObject json) {
        mUserModel = new WaUserInfoModel(json.optJSONObject("user"));
        mFriendStatus = json.optInt("friend_status");
        mFriendsCount = json.optInt("friends_count");
        mFlowers = json.optJSONArray("flowers");
        mPointLevelModel = new WaPointLevelModel(json.optJSONObject("point_level"));
    }
}
