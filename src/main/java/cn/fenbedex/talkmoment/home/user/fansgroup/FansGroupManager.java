package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.WaDataCallback;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.room.chat.ChatLauncher;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.group.GroupStreamCombinationModel;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.ImageUploader;
import unnamed.JsonResponseCallback;
import unnamed.PostModel;
import unnamed.SessionManager;

/**
 * Fans groups: fetches a group, or a user's own group, from the server and reads the answer into
 * a FansGroupModel. Each request tells the server who asks (client_uid), since membership and
 * special follows are the asking user's.
 */
public class FansGroupManager {

    private static final String GROUP_URL = "https://api.app.example/group/app/get/group/by/id";
    private static final String USER_GROUP_URL = "https://api.app.example/group/app/get/group/by/uid";
    private static final String JOINED_URL = "https://api.app.example/group/app/get/joined/groups";
    private static final String CLASSIFIES_URL = "https://api.app.example/group/app/get/classifies";
    private static final String SPECIAL_FOLLOW_URL = "https://api.app.example/group/app/special/follow";
    private static final String QUIT_URL = "https://api.app.example/group/app/quit/group";

    private static final String JOIN_URL = "https://api.app.example/group/app/join/group";
    private static final String EXPERIENCE_URL = "https://api.app.example/user/app/get/experience";
    private static final String ALBUM_INFO_URL = "https://chatbot.api.app-backend.example/converse/group/picture/info";
    private static final String ALBUM_COVER_URL = "https://chatbot.api.app-backend.example/converse/group/picture/cover/update";
    private static final String TITLED_MEMBERS_URL = "https://api.app.example/group/app/get/titled/members";
    private static final String POST_URL = "https://chatbot.api.example/converse/group/session/get";

    private static FansGroupManager instance;
    private static final Map<String, ArrayList<String>> tags = new HashMap<>();

    private final List<ResultCallback2> listeners = new ArrayList<>();
    private final Map<String, FansGroupModel> openGroups = new HashMap<>();
    private final Set<String> joinedIds = new HashSet<>();
    private final Map<Integer, JSONObject> experiences = new HashMap<>();
    /** The signed-in user's joined groups as last fetched, and how many there are in all. */
    private ArrayList<FansGroupModel> joinedGroups = new ArrayList<>();
    private int joinedCount;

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

    /**
     * Opens a group's page: the group is fetched as the signed-in user sees it, then its
     * FansGroupView is pushed. A group the server does not answer with gets a toast.
     */
    public void openGroup(final Context context, final String id) {
        fetchGroup(id, new Shown() {
            @Override
            void onGroup(FansGroupModel model) {
                openGroups.put(id, model);
                FansGroupView view = new FansGroupView(context);
                view.bindGroup(hasJoined(id) || isMember(model), model, new FansGroupCallback() {
                    @Override
                    public void onBack() {
                        AppManager.getInstance().goBack();
                    }
                });
                AppManager.getInstance().pushPage(view, null);
            }
        });
    }

    /**
     * Opens a post on a page of its own: the post's card, without its actions, under a bar with
     * the name of its group.
     */
    public void openPost(PostModel post) {
        Context context = AppManager.getInstance().activity;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(post.groupName);
        page.addView(titleBar);
        ScrollView scrollView = new ScrollView(context);
        WaGroupStreamCombinationCard card = new WaGroupStreamCombinationCard(context);
        card.setStreamListBridge(null);
        card.setModel(new GroupStreamCombinationModel(post));
        scrollView.addView(card);
        page.addView(scrollView);
        AppManager.getInstance().pushPage(page, null);
    }

    /** Opens the post with that id, as the signed-in user sees it; nothing opens when none came. */
    public void openPost(String id) {
        getJson(POST_URL + "?id=" + Uri.encode(id) + "&uid=" + UserSession.getUid(), new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    openPost(PostModel.parse(result));
                }
            }
        });
    }

    /** Opens a user's own group, which is that user's page. */
    public void openUserPage(final Context context, int uid) {
        fetchUser(uid, false, new Shown() {
            @Override
            void onGroup(FansGroupModel model) {
                openGroup(context, model.id);
            }
        });
    }

    /** Opens the chat with the group's owner (for a user's own group, that user). */
    public void openChat(final Context context, String id) {
        fetchGroup(id, new Shown() {
            @Override
            void onGroup(FansGroupModel model) {
                ChatLauncher.get().launch(context, model.ownerId, model.infoModel.getNickName(), model.infoModel.getAvatar());
            }
        });
    }

    /** Gets the group fetched; when none came, a toast says the group did not load. */
    private abstract static class Shown implements ResultCallback<FansGroupModel>, ResultCallback2<FansGroupModel> {
        @Override
        public void onResult(FansGroupModel model) {
            if (model == null) {
                AppManager.getInstance().showToast("圈子加载失败");
                return;
            }
            onGroup(model);
        }

        abstract void onGroup(FansGroupModel model);
    }

    /** Listeners hear of every change of membership (a join), with the group changed. */
    public void addListener(ResultCallback2 listener) {
        listeners.add(listener);
    }

    public void removeListener(ResultCallback2 listener) {
        listeners.remove(listener);
    }

    /** Drops the group that an open page kept; its page has closed. */
    public void releaseGroup(String id) {
        openGroups.remove(id);
    }

    /** Whether the signed-in user joined the group while the app runs. */
    public boolean hasJoined(String id) {
        return joinedIds.contains(id);
    }

    /** Members and the creator see a group as its members do. */
    public boolean isMember(FansGroupModel model) {
        return model.isMember() || model.isCreator();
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
        getJson(url, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                callback.onResult(result == null ? null : parseModel(result));
            }
        });
    }

    /**
     * A page of the hot groups, most members first: count groups after the one whose id is
     * lastId ("" for the first page). The callback gets null when the server did not answer.
     */
    public static void loadHotGroups(ResultCallback2<ArrayList<FansGroupModel>> callback, int count, String lastId) {
        requestList("https://api.app.example/group/app/hot/list?limit=" + count + "&last_id=" + Uri.encode(lastId)
                + "&client_uid=" + UserSession.getUid(), callback);
    }

    /** Groups whose name holds the keyword; groupsOnly leaves out the users' own groups. */
    public static void searchGroups(String keyword, ResultCallback2<ArrayList<FansGroupModel>> callback, boolean groupsOnly) {
        requestList("https://api.app.example/group/app/search?keyword=" + Uri.encode(keyword) + (groupsOnly ? "&type=group" : "")
                + "&client_uid=" + UserSession.getUid(), callback);
    }

    private static void requestList(String url, final ResultCallback2<ArrayList<FansGroupModel>> callback) {
        HttpClient.get(url, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONArray result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONArray("result");
                callback.onResult(result == null ? null : new ArrayList<>(parseList(result)));
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }

    /** Reads the joined groups kept from the signed-in user's last fetch. */
    public void loadLocalGroups() {
        JSONObject saved = AppState.parseJson(prefs().getString("joined_" + UserSession.getUid(), null));
        joinedGroups = saved == null ? new ArrayList<FansGroupModel>() : new ArrayList<>(parseList(saved.optJSONArray("list")));
        joinedCount = saved == null ? 0 : saved.optInt("count");
    }

    /**
     * The signed-in user's joined groups (the first 20, special follows first) and how many there
     * are in all. Without refresh the copy kept from the last fetch answers, if there is one; a
     * fetch that gets no answer gives that copy too.
     */
    public void fetchJoinedGroups(final PairCallback<ArrayList<FansGroupModel>, Integer> callback, boolean refresh) {
        if (!refresh && !joinedGroups.isEmpty()) {
            callback.onResult(new ArrayList<>(joinedGroups), joinedCount);
            return;
        }
        final int uid = UserSession.getUid();
        getJson(JOINED_URL + "?uid=" + uid + "&limit=20&client_uid=" + uid, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    prefs().edit().putString("joined_" + uid, result.toString()).apply();
                    loadLocalGroups();
                }
                callback.onResult(new ArrayList<>(joinedGroups), joinedCount);
            }
        });
    }

    /** What a list of the user's groups hears while loadGroups loads them. */
    public interface Listener {
        void onLoadStart();

        void onGroupAdded(FansGroupModel model);

        void onGroupsAdded(ArrayList<FansGroupModel> models);

        void onGroupsUpdated(ArrayList<FansGroupModel> models);

        void onGroupsLoaded(ArrayList<FansGroupModel> models);
    }

    /**
     * Loads all the signed-in user's joined groups afresh for the listener: the first 20, then the
     * rest in one more page; when that page gets no answer, the first 20.
     */
    public void loadGroups(final Listener listener) {
        listener.onLoadStart();
        fetchJoinedGroups(new PairCallback<ArrayList<FansGroupModel>, Integer>() {
            @Override
            public void onResult(final ArrayList<FansGroupModel> groups, Integer count) {
                if (groups.size() >= count) {
                    listener.onGroupsLoaded(groups);
                    return;
                }
                loadJoinedGroups(groups.size(), count - groups.size(), new ResultCallback2<ArrayList<FansGroupModel>>() {
                    @Override
                    public void onResult(ArrayList<FansGroupModel> rest) {
                        if (rest != null) {
                            groups.addAll(rest);
                        }
                        listener.onGroupsLoaded(groups);
                    }
                });
            }
        }, true);
    }

    /** Fetches the joined groups again, so that the copy kept follows a change of them. */
    public void refreshJoinedGroups() {
        fetchJoinedGroups(new PairCallback<ArrayList<FansGroupModel>, Integer>() {
            @Override
            public void onResult(ArrayList<FansGroupModel> groups, Integer count) {
            }
        }, true);
    }

    /**
     * A page of the signed-in user's joined groups: limit of them after the first start. The
     * callback gets null when the server did not answer.
     */
    public void loadJoinedGroups(int start, int limit, final ResultCallback2<ArrayList<FansGroupModel>> callback) {
        int uid = UserSession.getUid();
        getJson(JOINED_URL + "?uid=" + uid + "&start=" + start + "&limit=" + limit + "&client_uid=" + uid, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                callback.onResult(result == null ? null : new ArrayList<>(parseList(result.optJSONArray("list"))));
            }
        });
    }

    /** The signed-in user's own group. */
    public void fetchOwnGroup(ResultCallback2<FansGroupModel> callback) {
        fetchUser(UserSession.getUid(), false, callback);
    }

    /**
     * Starts the signed-in user's special follow of the group, or ends it when followed. The
     * callback gets the new state, or null when the server refused or did not answer.
     */
    public void toggleSpecialFollow(boolean followed, String groupId, final ResultCallback2<Boolean> callback) {
        String body = "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupId) + ",\"follow\":" + !followed + "}";
        post(SPECIAL_FOLLOW_URL, body, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                callback.onResult(result == null ? null : result.optBoolean("special_followed"));
            }
        });
    }

    /**
     * The signed-in user leaves the group, and the joined groups kept are fetched again; the
     * callback gets null when the server refused or did not answer.
     */
    public void quitGroup(final String groupId, final ResultCallback2<JSONObject> callback) {
        post(QUIT_URL, "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupId) + "}", new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    joinedIds.remove(groupId);
                    refreshJoinedGroups();
                }
                callback.onResult(result);
            }
        });
    }

    /** The categories, each with its first groups and their number; null when the server did not answer. */
    public static void fetchClassifies(ResultCallback2<ArrayList<WaFansGroupPage.ClassifyGroups>> callback) {
        requestClassifies(CLASSIFIES_URL, callback);
    }

    /** All groups of the category named; null when the server did not answer. */
    public static void fetchClassifiedGroups(String name, final ResultCallback2<ArrayList<FansGroupModel>> callback) {
        requestClassifies(CLASSIFIES_URL + "?name=" + Uri.encode(name), new ResultCallback2<ArrayList<WaFansGroupPage.ClassifyGroups>>() {
            @Override
            public void onResult(ArrayList<WaFansGroupPage.ClassifyGroups> classifies) {
                callback.onResult(classifies == null ? null : classifies.isEmpty() ? new ArrayList<FansGroupModel>() : classifies.get(0).groups);
            }
        });
    }

    private static void requestClassifies(String url, final ResultCallback2<ArrayList<WaFansGroupPage.ClassifyGroups>> callback) {
        getJson(url, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    callback.onResult(null);
                    return;
                }
                ArrayList<WaFansGroupPage.ClassifyGroups> classifies = new ArrayList<>();
                JSONArray list = result.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    WaFansGroupPage.ClassifyGroups classify = new WaFansGroupPage.ClassifyGroups();
                    classify.name = list.optJSONObject(i).optString("name");
                    classify.count = list.optJSONObject(i).optInt("count");
                    classify.groups = new ArrayList<>(parseList(list.optJSONObject(i).optJSONArray("groups")));
                    classifies.add(classify);
                }
                callback.onResult(classifies);
            }
        });
    }

    private static void post(String url, String body, ResultCallback2<JSONObject> callback) {
        HttpClient.post(url, body, JsonResponseCallback.resultOf(callback));
    }

    private static SharedPreferences prefs() {
        return WaApplication.sContext.getSharedPreferences("fans_group", Context.MODE_PRIVATE);
    }

    /** The group's examiners (审帖员) administer it; the admin names below are that one role. */
    public boolean isAdmin(FansGroupModel model) {
        return model.isAdmin();
    }

    public boolean isViceAdmin(FansGroupModel model) {
        return isAdmin(model);
    }

    public boolean isGroupAdmin(FansGroupModel model) {
        return isAdmin(model);
    }

    /** The group's leader (圈主) is its creator. */
    public boolean isGroupLeader(FansGroupModel model) {
        return model.isCreator();
    }

    /** The app's super users see every group as its members do; the role comes with the signed-in user. */
    public boolean isSuperUser() {
        return "super".equals(SessionManager.getInstance().getRole());
    }

    /**
     * The signed-in user joins the group. The model becomes a member's, the joined groups kept are
     * fetched again, and the listeners hear of it; the callback gets whether the server took the
     * join.
     */
    public void joinGroup(final FansGroupModel model, final ResultCallback2<Boolean> callback) {
        post(JOIN_URL, "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(model.id) + "}", new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    joinedIds.add(model.id);
                    refreshJoinedGroups();
                    model.joined = true;
                    model.attended = true;
                    model.memberCount = result.optInt("member_count", model.memberCount);
                    for (ResultCallback2 listener : new ArrayList<>(listeners)) {
                        listener.onResult(model);
                    }
                }
                callback.onResult(result != null);
            }
        });
    }

    /** The user's experience; the callback gets an ExperienceInfo, or the last one kept when the server did not answer. */
    public void fetchExperience(final int uid, final WaDataCallback callback) {
        getJson(EXPERIENCE_URL + "?uid=" + uid, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    cacheExperience(result);
                }
                JSONObject experience = result != null ? result : experiences.get(uid);
                callback.onData(experience == null ? null : parseExperience(experience));
            }
        });
    }

    /** Keeps a user's experience ({"uid", "exp"}). */
    public void cacheExperience(JSONObject json) {
        experiences.put(json.optInt("uid"), json);
    }

    public ExperienceInfo parseExperience(JSONObject json) {
        return new ExperienceInfo(json.optInt("exp"));
    }

    /** The group's album: its owner and cover ({"picture": {...}}); empty when the server did not answer. */
    public void loadAlbumInfo(String groupId, final ResultCallback2<JSONObject> callback) {
        getJson(ALBUM_INFO_URL + "?group=" + Uri.encode(groupId), new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                callback.onResult(result == null ? new JSONObject() : result);
            }
        });
    }

    /**
     * Makes the picture (a file) the album's cover: it is uploaded, then its address becomes the
     * cover. The callback gets null, or what went wrong.
     */
    public void updateAlbumCover(String path, final String groupId, final ResultCallback2<String> callback) {
        ImageUploader.getInstance().upload(path, new ImageUploader.UploadCallback() {
            @Override
            public void onProgress(double percent, String name) {
            }

            @Override
            public void onFailure() {
                callback.onResult("更换封面失败");
            }

            @Override
            public void onSuccess(String url) {
                post(ALBUM_COVER_URL, "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupId)
                        + ",\"cover_img\":" + JSONObject.quote(url) + "}", new ResultCallback2<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        callback.onResult(result == null ? "更换封面失败" : null);
                    }
                });
            }
        });
    }

    /** The group with what its profile page shows (tags too), or null when the server did not answer. */
    public void loadGroupDetail(String id, final ResultCallback<JSONObject> callback) {
        getJson(GROUP_URL + "?id=" + Uri.encode(id) + "&client_uid=" + UserSession.getUid(), new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                callback.onResult(result);
            }
        });
    }

    /** Fills the model in place from the group's detail, its tags too. */
    public static void parseGroupDetail(JSONObject json, FansGroupModel model) {
        model.copyFrom(parseModel(json));
        ArrayList<String> names = new ArrayList<>();
        JSONArray list = json.optJSONArray("tags");
        for (int i = 0; list != null && i < list.length(); i++) {
            names.add(list.optJSONObject(i).optString("name"));
        }
        tags.put(model.id, names);
    }

    /** The names of the group's tags, as its detail last gave them. */
    public static ArrayList<String> getTags(FansGroupModel model) {
        ArrayList<String> names = tags.get(model.id);
        return names == null ? new ArrayList<String>() : names;
    }

    /**
     * A page of the group's members who hold a title, from offset start:
     * {"total", "list": [{"uid", "name", "avatar", "title": {"level", "name", "type"}}]}; null when
     * the server did not answer.
     */
    public void loadTitledMembers(String groupId, long start, int limit, final ResultCallback<JSONObject> callback) {
        getJson(TITLED_MEMBERS_URL + "?group=" + Uri.encode(groupId) + "&start=" + start + "&limit=" + limit, new ResultCallback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Reports that the signed-in user opened a topic, which adds to the topic's attention. The
     * callback gets the topic as it now stands, or null when the server refused or did not answer.
     */
    public void visitTopic(int topicId, ResultCallback2<JSONObject> callback) {
        post("https://chatbot.api.example/group/topics/visit", "{\"uid\":" + UserSession.getUid() + ",\"topic_id\":" + topicId + "}", callback);
    }

    private static void getJson(String url, ResultCallback2<JSONObject> callback) {
        HttpClient.get(url, JsonResponseCallback.resultOf(callback));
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
        model.invited = json.optBoolean("invited");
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
