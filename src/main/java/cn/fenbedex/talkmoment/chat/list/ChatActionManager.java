package cn.fenbedex.talkmoment.chat.list;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.UserSession;

import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * What the signed-in user does to a post: report it, or collect it and take it back.
 */
public class ChatActionManager {

    public interface ActionCallback {
        void onSuccess();
    }

    private static ChatActionManager instance;

    public static ChatActionManager getInstance() {
        if (instance == null) {
            instance = new ChatActionManager();
        }
        return instance;
    }

    /** The callback hears only of a report the server took. */
    public void report(Long postId, final ActionCallback callback) {
        post("https://chatbot.api.example/converse/group/session/report", postId, null, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Collects the post, or takes it back when collected says it is collected now. The callback
     * gets the server's result, or null when the change did not go through.
     */
    public void toggleCollect(Long postId, boolean collected, ResultCallback2 callback) {
        post("https://chatbot.api.example/converse/group/session/collect", postId, !collected, callback);
    }

    private void post(String url, Long postId, Boolean collect, final ResultCallback2 callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", UserSession.getUid()).put("session_id", postId).putOpt("collect", collect);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        HttpClient.post(url, body.toString(), JsonResponseCallback.resultOf(callback));
    }
}
