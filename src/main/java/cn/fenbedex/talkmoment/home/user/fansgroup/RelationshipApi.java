package cn.fenbedex.talkmoment.home.user.fansgroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * Creating groups, and the parent/child relations between groups. A relation runs from the child
 * group to its parent.
 */
public class RelationshipApi {

    private static final String CREATE_URL = "https://api.app.example/group/app/create";
    private static final String REMOVE_URL = "https://api.app.example/group/app/relationship/remove";
    private static final String INVITE_URL = "https://api.app.example/group/app/relationship/invite";

    private static RelationshipApi instance;

    public static RelationshipApi getInstance() {
        if (instance == null) {
            instance = new RelationshipApi();
        }
        return instance;
    }

    /**
     * Creates a group owned by the signed-in user. The callback gets the new group, the server's
     * message when it refused, or null when no answer came.
     */
    public void createGroup(String avatar, String background, String name, String intro, String privacy,
                            String secret, final ResultCallback2<Object> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", UserSession.getUid()).put("avatar", avatar).put("cover", background).put("name", name)
                    .put("description", intro).put("privacy", privacy).put("secret", secret);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HttpClient.post(CREATE_URL, body.toString(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String text) {
                JSONObject json = AppState.parseJson(text);
                if (json == null) {
                    callback.onResult(null);
                } else if (json.optInt("err_no", -1) != 0) {
                    callback.onResult(json.optString("err_msg"));
                } else {
                    callback.onResult(FansGroupManager.parseModel(json.optJSONObject("result")));
                }
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }

    /**
     * The creator is the new group's first member: the joined groups kept by the manager are
     * fetched again, so that they hold it.
     */
    public void markCreated(String id) {
        FansGroupManager.getInstance().refreshJoinedGroups();
    }

    /**
     * The group's children and parents, as the group's own answer gives them; both null when it
     * could not be loaded.
     */
    public static void fetchRelationships(String id, final PairCallback<List<FansGroupModel>, List<FansGroupModel>> callback) {
        FansGroupManager.getInstance().fetchGroup(id, new ResultCallback<FansGroupModel>() {
            @Override
            public void onResult(FansGroupModel group) {
                if (group == null) {
                    callback.onResult(null, null);
                } else {
                    callback.onResult(group.relationshipData.children, group.relationshipData.parents);
                }
            }
        });
    }

    /**
     * Undoes the relation of child to parent. The callback gets null once it is gone, else the
     * error.
     */
    public static void removeRelationship(String childId, String parentId, ErrorCallback callback) {
        post(REMOVE_URL, childId, parentId, callback);
    }

    /**
     * Invites the other group to the relation of child to parent; the group's relations list it as
     * invited. The callback gets null once the invitation is made, else the error.
     */
    public static void inviteRelationship(String childId, String parentId, ErrorCallback callback) {
        post(INVITE_URL, childId, parentId, callback);
    }

    private static void post(String url, String childId, String parentId, final ErrorCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", UserSession.getUid()).put("child", childId).put("parent", parentId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HttpClient.post(url, body.toString(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String text) {
                JSONObject json = AppState.parseJson(text);
                if (json == null || json.optInt("err_no", -1) != 0) {
                    callback.onComplete(new IOException(json == null ? "bad answer" : json.optString("err_msg")));
                } else {
                    callback.onComplete(null);
                }
            }

            @Override
            protected void onFail() {
                callback.onComplete(new IOException("no answer"));
            }
        });
    }
}
