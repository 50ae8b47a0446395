/*
 * Turns a page answer into posts, each with its id and its messages in answer order; an error code
 * or a missing result or list gives null, and an empty list gives an empty one.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a page of posts: {"err_no": 0, "result": {"list": [{"lego_id", "session": {"messages":
 * [{"type", "data", "extra"}]}}]}}. Null when the answer is no such page.
 */
public class LegoListParser {
    public static ArrayList<LegoModel> parse(String body) {
        JSONObject json = AppState.parseJson(body);
        JSONObject result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
        JSONArray list = result == null ? null : result.optJSONArray("list");
        if (list == null) {
            return null;
        }
        ArrayList<LegoModel> legos = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            LegoModel lego = new LegoModel();
            // A missing lego_id gives 0.
            lego.legoId = item.optLong("lego_id");
            JSONObject session = item.optJSONObject("session");
            JSONArray messages = session == null ? null : session.optJSONArray("messages");
            // A post without a session or messages is kept, with no messages.
            for (int j = 0; messages != null && j < messages.length(); j++) {
                JSONObject message = messages.optJSONObject(j);
                // extra stays null when the key is absent, where optString would give an empty
                // string.
                lego.session.messages.add(new LegoModel.Message(message.optString("type"), message.optString("data"),
                        message.has("extra") ? message.optString("extra") : null));
            }
            legos.add(lego);
        }
        return legos;
    }
}
