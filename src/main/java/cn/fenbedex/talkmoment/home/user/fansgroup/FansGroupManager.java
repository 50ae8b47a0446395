package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * Fans groups: fetches a group, or a user's own group, from the server and reads the answer into
 * a FansGroupModel. Each request tells the server who asks (client_uid), since membership and
 * special follows are the asking user's.
 */
public class FansGroupManager {

    private static final String GROUP_URL = "https://api.app.example/group/app/get/group/by/id";
    private static final String USER_GROUP_URL = "https://api.app.example/group/app/get/group/by/uid";

    private static FansGroupManager instance;

    public static FansGroupManager getInstance() {
        if (instance == null) {
            instance = new FansGroupManager();
        }
        return instance;
    }

    /** The callback gets the group, or null when the server has none or did not answer. */
    public void fetchGroup(String id, ResultCallback<FansGroupModel> callback) {
        request(GROUP_URL + "?id=" + id + "&client_uid=" + UserSession.getUid(), callback);
    }

    public void loadGroup(String id, ResultCallback<FansGroupModel> callback) {
        fetchGroup(id, callback);
    }

    /**
     * The user's own group, which stands for the user on cards. Every call asks the server: no
     * copy is kept, so there is nothing for refresh to bypass.
     */
    public void fetchUser(int uid, boolean refresh, final ResultCallback2<FansGroupModel> callback) {
        request(USER_GROUP_URL + "?uid=" + uid + "&client_uid=" + UserSession.getUid(), new ResultCallback<FansGroupModel>() {
            @Override
            public void onResult(FansGroupModel model) {
                callback.onResult(model);
            }
        });
    }

    private void request(String url, final ResultCallback<FansGroupModel> callback) {
        HttpClient.get(url, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONObject result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
                callback.onResult(result == null ? null : parseModel(result));
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }

    /** Reads a group as the server sends it; what is absent keeps its default. */
    public static FansGroupModel parseModel(JSONObject json) {
        FansGroupModel model = new FansGroupModel();
        model.id = json.optString("id");
        model.type = json.optString("type");
        model.name = json.optString("name");
        model.avatar = json.optString("avatar");
        model.cover = json.optString("cover");
        model.description = json.optString("description");
        model.privacy = json.optString("privacy", "PUBLIC");
        model.memberCount = json.optInt("member_count");
        model.contentCount = json.optInt("content_count");
        model.unreadCount = json.optInt("unread_count");
        model.matchId = json.optInt("match_id");
        model.joined = json.optBoolean("joined");
        model.specialFollowed = json.optBoolean("special_followed");
        model.attended = json.optBoolean("attended");
        model.photos = json.has("photos") ? json.optJSONArray("photos") : new JSONArray();
        model.examiners = json.optJSONArray("examiners");
        model.location = json.optJSONObject("location");
        model.statistics = json.optJSONObject("statistics");

        JSONObject owner = json.optJSONObject("owner");
        if (owner != null) {
            model.ownerInfo = owner;
            model.ownerId = owner.optInt("uid");
            model.infoModel = new WaUserInfoModel(owner);
            model.signature = owner.optString("signature");
        }

        JSONObject theme = json.optJSONObject("theme");
        model.theme = new FansGroupModel.Theme(color(theme, "background_color", 0xFF54C1FF), color(theme, "accent_color", 0xFFFFFFFF));
        JSONObject style = json.optJSONObject("style");
        model.style = new FansGroupModel.Style(color(style, "border_color", 0), style == null ? 0 : style.optInt("border_width"));
        JSONObject decoration = json.optJSONObject("decoration");
        model.decoration = new FansGroupModel.Decoration(decoration == null ? "" : decoration.optString("type"),
                decoration == null ? "" : decoration.optString("value"));

        model.relationshipData = new FansGroupModel.RelationshipData();
        model.relationshipData.children = parseList(json.optJSONArray("children"));
        model.relationshipData.parents = parseList(json.optJSONArray("parents"));
        model.relationshipData.childCount = model.relationshipData.children.size();
        model.relationshipData.parentCount = model.relationshipData.parents.size();
        return model;
    }

    private static List<FansGroupModel> parseList(JSONArray array) {
        List<FansGroupModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parseModel(array.optJSONObject(i)));
        }
        return list;
    }

    /** A colour given as "#RRGGBB" (or "#AARRGGBB"). */
    private static int color(JSONObject json, String key, int fallback) {
        return json == null || !json.has(key) ? fallback : Color.parseColor(json.optString(key));
    }
}
