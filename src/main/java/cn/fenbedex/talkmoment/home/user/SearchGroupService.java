package cn.fenbedex.talkmoment.home.user;

import android.net.Uri;

import cn.fenbedex.talkmoment.UserSession;

import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.PostModel;

/**
 * Searches the groups' posts by their text, newest first, 20 at a time.
 */
public class SearchGroupService {

    public interface GroupSearchCallback {
        /** topId: the id of the newest post that matches (0 when none does). */
        void onSearchResult(ArrayList<PostModel> posts, long topId);

        void onSearchError(String message);
    }

    private static SearchGroupService instance;

    public static SearchGroupService getInstance() {
        if (instance == null) {
            instance = new SearchGroupService();
        }
        return instance;
    }

    /** The matches from the start-th on; a group id keeps to that group's posts, null searches all. */
    public void search(String text, int start, final GroupSearchCallback callback, String groupId) {
        HttpClient.get("https://chatbot.api.example/converse/group/session/search?text=" + Uri.encode(text) + "&start=" + start
                + "&limit=20&uid=" + UserSession.getUid() + (groupId == null ? "" : "&group=" + Uri.encode(groupId)), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONObject result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
                if (result == null) {
                    callback.onSearchError(json == null ? "" : json.optString("err_msg"));
                    return;
                }
                callback.onSearchResult(PostModel.parseList(result.optJSONArray("posts")), result.optLong("top_id"));
            }

            @Override
            protected void onFail() {
                callback.onSearchError("");
            }
        });
    }
}
