package cn.fenbedex.talkmoment.home.user.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.UserSession;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * A user's profile and friends from the server. Callbacks run on the main thread.
 */
public class ProfileApi {

    private static final String PROFILE_URL = "https://chatbot.api.app.example/user/app/get/profile";
    private static final String FRIENDS_URL = "https://chatbot.api.app.example/user/app/get/friends";

    /**
     * The callback gets the profile and null, or null and what went wrong.
     */
    public static void fetchProfile(int uid, final PairCallback<WaProfileRequestModel, String> callback) {
        HttpClient.get(PROFILE_URL + "?uid=" + uid + "&client_uid=" + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                if (json == null || json.optInt("err_no", -1) != 0) {
                    callback.onResult(null, json == null ? "数据错误" : json.optString("err_msg"));
                } else {
                    callback.onResult(new WaProfileRequestModel(json.optJSONObject("result")), null);
                }
            }

            @Override
            protected void onFail() {
                callback.onResult(null, "网络错误");
            }
        });
    }

    /**
     * The user's friends as users ("uid", "name", "avatar", "signature"...), or null when the
     * server did not answer with them.
     */
    public static void fetchFriends(int uid, final ResultCallback<JSONArray> callback) {
        HttpClient.get(FRIENDS_URL + "?uid=" + uid, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                callback.onResult(json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONArray("result"));
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }
}
