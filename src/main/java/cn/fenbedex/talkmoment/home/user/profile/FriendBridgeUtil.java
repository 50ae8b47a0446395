/*
 * Sends a friend request from the signed-in user to the given uid as a JSON POST, and reports the
 * outcome once through the callback.
 */
package cn.fenbedex.talkmoment.home.user.profile;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.UserSession;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/** Friend requests: the signed-in user asks another user to become friends. */
public class FriendBridgeUtil {

    private static final String REQUEST_URL = "https://chatbot.api.app.example/user/app/friend/request";

    /** The callback gets null when the request was sent, else what went wrong. */
    public static void requestAddWantFriend(int uid, final ResultCallback2<String> callback) {
        // Both ids are ints, so the body is built by concatenation without quoting.
        String body = "{\"uid\":" + UserSession.getUid() + ",\"friend_uid\":" + uid + "}";
        HttpClient.post(REQUEST_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                if (json == null) {
                    callback.onResult("网络错误，请稍后重试");
                } else {
                    // A missing err_no counts as -1, so only an explicit 0 reports success;
                    // otherwise the server's err_msg goes back.
                    callback.onResult(json.optInt("err_no", -1) == 0 ? null : json.optString("err_msg"));
                }
            }

            @Override
            protected void onFail() {
                callback.onResult("网络错误，请稍后重试");
            }
        });
    }
}
