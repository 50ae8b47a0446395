package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;

/** Reads the posts of a post-list answer ({"err_no": 0, "result": {"list": [...]}}). */
public class PostListParser {
    /** The posts in the answer's order; null when the answer is missing or reports a failure. */
    public static ArrayList<PostModel> parse(String body) {
        JSONObject json = AppState.parseJson(body);
        if (json == null || json.optInt("err_no", -1) != 0) {
            return null;
        }
        return PostModel.parseList(json.optJSONObject("result").optJSONArray("list"));
    }
}
