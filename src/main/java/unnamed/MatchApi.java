/*
 * Wraps five matchmaking HTTP endpoints as static calls. Each method builds a JSON body holding
 * the current user's uid (or source and target uids) and the caller's intent string. It posts the
 * body through HttpClient.post and turns the reply into a callback value. requestMatch yields the
 * matched groups array or null, and cancelMatch and enterPrivateRoom yield err_no or -1.
 * skipPrivateRoom and reportMatchTimeout send without reporting anything back, and no state is
 * kept between calls beyond the endpoint strings.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;

// 匹配 api
public class MatchApi {

    /**
     * Each method posts to exactly one of these five endpoints.
     */
    private static String postMatchUrl = "https://chatbot.api.matchapp.example/arena/user/match/request/post";
    private static String cancelMatchUrl = "https://chatbot.api.matchapp.example/arena/user/match/request/del";
    private static String enterRoomUrl = "https://chatbot.api.matchapp.example/arena/user/matched/room/private/enter";
    private static String skipRoomUrl = "https://chatbot.api.matchapp.example/arena/user/matched/room/private/skip";
    private static String matchTimeoutUrl = "https://chatbot.api.matchapp.example/arena/user/match/request/timeout";

    // 请求匹配
    protected static void requestMatch(String intent, final ResultCallback2<JSONArray> callback) {

        // Calls back with null on a transport error, an empty body, a body that does not parse or
        // a nonzero err_no, and otherwise with result.matched_groups (null without a result). A
        // nonzero result.error.err_code shows err_msg as a toast and calls back with null; a
        // result without an error object counts as no error.
        try {
            JSONObject body = new JSONObject();
            // The uid is read from UserSession when the method runs, so the request carries
            // whichever user is signed in at that moment.
            body.put("uid", UserSession.getUid());
            body.put("intent", intent);

            // The result reaches the caller only through this handler; requestMatch itself returns
            // nothing.
            HttpClient.post(postMatchUrl, body.toString(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception e, String s) {
                    if (e != null || s == null) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(s);
                        // optInt gives 0 when err_no is absent or not numeric, so such a body
                        // counts as success and goes on to the result checks.
                        if (json.optInt("err_no") != 0) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            return;
                        }
                        JSONObject res = json.optJSONObject("result");
                        JSONObject error_json = res != null ? res.optJSONObject("error") : null;
                        // This is the second error layer after the top-level err_no, and only this
                        // inner one produces a toast for the user.
                        if (error_json != null && error_json.optInt("err_code") != 0) {
                            AppManager.getInstance().showToast(error_json.optString("err_msg"));
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            return;
                        }
                        // optJSONArray also gives null when matched_groups is missing or not an
                        // array, so the caller sees the same null as for a failure.
                        JSONArray uids = res != null ? res.optJSONArray("matched_groups") : null;
                        if (callback != null) {
                            callback.onResult(uids);
                        }
                    } catch (Exception ex) {
                        // A body that fails to parse counts as a failed request.
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // JSONException can only come from building the body before the post, so in that case
            // nothing is sent and the callback is never invoked.
            e.printStackTrace();
        }
    }

    // 取消匹配
    protected static void cancelMatch(String intent, final ResultCallback2<Integer> callback) {
        // Calls back with -1 when no response arrived or it does not parse, otherwise with the
        // server's err_no. A missing err_no reads as 0.
        try {
            JSONObject body = new JSONObject();
            body.put("uid", UserSession.getUid());
            body.put("intent", intent);
            HttpClient.post(cancelMatchUrl, body.toString(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception e, String s) {
                    if (e != null || s == null) {
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(s);
                        // The server's value passes through unchanged, so a server err_no of -1
                        // cannot be told apart from a transport or parse failure.
                        int err_code = json.optInt("err_no");
                        if (callback != null) {
                            callback.onResult(err_code);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 进入聊天室
    protected static void enterPrivateRoom(int uid, String intent, final ResultCallback2<Integer> callback) {
        // source_uid is the current user and the uid argument becomes target_uid. The callback
        // follows cancelMatch: -1 for no response or one that does not parse, otherwise err_no.
        try {
            JSONObject body = new JSONObject();
            body.put("source_uid", UserSession.getUid());
            // The uid argument is the other party; the sender always comes from UserSession.
            body.put("target_uid", uid);
            body.put("intent", intent);

            HttpClient.post(enterRoomUrl, body.toString(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception e, String s) {
                    if (e != null || s == null) {
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(s);
                        int err_no = json.optInt("err_no");
                        if (callback != null) {
                            callback.onResult(err_no);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 跳过聊天室
    protected static void skipPrivateRoom(int uid, String intent) {
        // There is no callback. A transport error, a nonzero err_no or an unparsable body all end
        // inside the handler with nothing reported, and the last only prints a stack trace.
        try {
            JSONObject body = new JSONObject();
            body.put("source_uid", UserSession.getUid());
            body.put("target_uid", uid);
            body.put("intent", intent);

            HttpClient.post(skipRoomUrl, body.toString(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception e, String s) {
                    if (e != null || s == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(s);
                        if (json.optInt("err_no") != 0) {
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same send-only shape as skipPrivateRoom, but the body holds only the current uid and the
     * intent.
     */
    protected static void reportMatchTimeout(String intent) {
        try {
            JSONObject body = new JSONObject();
            body.put("uid", UserSession.getUid());
            body.put("intent", intent);

            HttpClient.post(matchTimeoutUrl, body.toString(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception e, String s) {
                    if (e != null || s == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(s);
                        if (json.optInt("err_no") != 0) {
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
