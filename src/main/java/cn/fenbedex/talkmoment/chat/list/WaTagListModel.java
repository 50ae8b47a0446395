package cn.fenbedex.talkmoment.chat.list;

import org.json.JSONObject;

/**
 * A tag as the tag lists show it. An id of -1 marks a word that is no tag yet.
 */
public class WaTagListModel {

    private final int id;
    private final String name;

    public WaTagListModel(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
