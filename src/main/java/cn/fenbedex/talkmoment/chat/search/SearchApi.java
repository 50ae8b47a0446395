package cn.fenbedex.talkmoment.chat.search;

import android.net.Uri;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.PostModel;

/**
 * The search requests: users by name and the popular posts. Callbacks run on the main thread and
 * get null when the server did not answer.
 */
public class SearchApi {

    /** Users whose name holds the text, at most count of them; an empty text matches everyone. */
    public static void searchUsers(String text, int count, final ResultCallback2<ArrayList<WaUserInfoModel>> callback) {
        HttpClient.get("https://chatbot.api.app.example/user/app/search?text=" + Uri.encode(text) + "&limit=" + count, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONArray result = result(body);
                if (result == null) {
                    callback.onResult(null);
                    return;
                }
                ArrayList<WaUserInfoModel> users = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    users.add(new WaUserInfoModel(result.optJSONObject(i)));
                }
                callback.onResult(users);
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }

    /** Page index (of count posts each) of the posts most liked. */
    public static void loadPopSessions(long index, int count, final ResultCallback2<ArrayList<PostModel>> callback) {
        HttpClient.get("https://chatbot.api.example/converse/group/session/pop/list?page=" + index + "&limit=" + count
                + "&uid=" + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONArray result = result(body);
                callback.onResult(result == null ? null : PostModel.parseList(result));
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }

    static JSONArray result(String body) {
        JSONObject json = AppState.parseJson(body);
        return json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONArray("result");
    }
}
