package cn.fenbedex.talkmoment.home.user.profile;

import org.json.JSONObject;

/**
 * A user's level progress: the points gained in the current level and the points still missing
 * to the next one.
 */
public class WaPointLevelModel {

    public int mLevelScore;
    public int mLevelDelta;

    public WaPointLevelModel(JSONObject json) {
        mLevelScore = json.optInt("score");
        mLevelDelta = json.optInt("delta");
    }
}
