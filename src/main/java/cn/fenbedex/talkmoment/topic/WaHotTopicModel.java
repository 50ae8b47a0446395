package cn.fenbedex.talkmoment.topic;

import org.json.JSONObject;

/**
 * A hot topic as the search page lists it: its id and the name shown.
 */
public class WaHotTopicModel {

    public int mId;
    public String mName;

    public WaHotTopicModel() {
    }

    /** From a topic as the server sends one ("topic_id", "display"). */
    public WaHotTopicModel(JSONObject json) {
        mId = json.optInt("topic_id");
        mName = json.optString("display");
    }
}
