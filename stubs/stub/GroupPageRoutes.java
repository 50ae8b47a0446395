/*
 * The stand-in server's group page: a group's posts by tab, its pinned posts, joining, its members
 * and titled members, its examiner seats, editing its profile and asking to own it; a user's
 * experience and friend requests; the group's album (pages of its picture posts, the album's
 * owner and cover); publishing and deleting posts. Managers of a group are its owner and its
 * examiners. Friend requests are the store's "friend_requests" pairs [from, to].
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class GroupPageRoutes {
    static final int AUDITOR_SEATS = 3;

    static void register(final StubServer server) {
        final JSONObject store = server.store;
        server.route("/group/app/get/group/posts", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group"));
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            String tab = request.param("tab");
            int viewer = request.intParam("uid", 0);
            if ("待选".equals(tab) && !isManager(group, viewer)) {
                return UserRoutes.error(3, "只有管理员能看待选");
            }
            List<Integer> friends = MineRoutes.friendsOf(store, group.optInt("owner"));
            List<JSONObject> posts = new ArrayList<>();
            JSONArray all = store.optJSONArray("posts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject post = all.optJSONObject(i);
                boolean own = group.optString("id").equals(post.optString("group"));
                boolean checked = post.optBoolean("checked", true);
                if ("好友动态".equals(tab) ? friends.contains(post.optInt("uid")) && checked
                        : "待选".equals(tab) ? own && !checked : own && checked) {
                    posts.add(post);
                }
            }
            Comparator<JSONObject> newest = Comparator.comparingLong(post -> -post.optLong("created_at"));
            // The chat room: the posts most talked about first.
            posts.sort("聊天室".equals(tab) ? Comparator.<JSONObject>comparingInt(post -> -comments(store, post)).thenComparing(newest) : newest);
            return UserRoutes.ok(new JSONObject().put("list", page(store, posts, request, viewer)));
        });
        server.route("/group/app/get/top/posts", request -> {
            List<JSONObject> posts = new ArrayList<>();
            JSONArray all = store.optJSONArray("posts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject post = all.optJSONObject(i);
                if (post.optString("group").equals(request.param("group")) && post.optBoolean("top")) {
                    posts.add(post);
                }
            }
            return UserRoutes.ok(new JSONObject().put("list", page(store, posts, request, request.intParam("uid", 0))));
        });
        server.route("/group/app/top/post", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            JSONObject post = post(store, request.intParam("post_id", 0));
            if (group == null || post == null || !group.optString("id").equals(post.optString("group"))) {
                return UserRoutes.error(1, "no such post");
            }
            if (!isManager(group, request.intParam("uid", 0))) {
                return UserRoutes.error(3, "只有管理员能置顶");
            }
            post.put("top", request.body.optBoolean("top"));
            return UserRoutes.ok(new JSONObject().put("top", post.optBoolean("top")));
        });
        server.route("/group/app/join/group", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            int uid = request.intParam("uid", 0);
            if (group == null || UserRoutes.byUid(store, uid) == null) {
                return UserRoutes.error(1, "no such group or user");
            }
            JSONArray members = group.optJSONArray("members");
            if (!GroupRoutes.contains(members, uid)) {
                members.put(uid);
            }
            return UserRoutes.ok(new JSONObject().put("member_count", members.length()));
        });
        server.route("/group/app/get/members", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group"));
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            return UserRoutes.ok(new JSONObject().put("list", users(store, group.optJSONArray("members"))));
        });
        server.route("/group/app/get/titled/members", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group"));
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            JSONObject titles = group.optJSONObject("titles");
            JSONArray titled = new JSONArray();
            JSONArray members = group.optJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject title = titles == null ? null : titles.optJSONObject(String.valueOf(members.optInt(i)));
                if (title != null) {
                    titled.put(UserRoutes.render(UserRoutes.byUid(store, members.optInt(i))).put("title", title));
                }
            }
            int start = request.intParam("start", 0);
            int limit = request.intParam("limit", 10);
            JSONArray list = new JSONArray();
            for (int i = start; i < titled.length() && i < start + limit; i++) {
                list.put(titled.optJSONObject(i));
            }
            return UserRoutes.ok(new JSONObject().put("total", titled.length()).put("list", list));
        });
        server.route("/group/app/get/auditors", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group"));
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            return UserRoutes.ok(new JSONObject().put("seats", AUDITOR_SEATS)
                    .put("list", users(store, group.optJSONArray("examiners")))
                    .put("waiting", waiting(group)));
        });
        server.route("/group/app/auditor/apply", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            int uid = request.intParam("uid", 0);
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            if (!GroupRoutes.contains(group.optJSONArray("members"), uid)) {
                return UserRoutes.error(3, "加入圈子后才能成为审帖员");
            }
            JSONArray examiners = group.optJSONArray("examiners");
            if (GroupRoutes.contains(examiners, uid)) {
                return UserRoutes.error(4, "你已经是审帖员了");
            }
            if (examiners.length() < AUDITOR_SEATS) {
                examiners.put(uid);
                return UserRoutes.ok(new JSONObject().put("status", "joined"));
            }
            if (!GroupRoutes.contains(waiting(group), uid)) {
                waiting(group).put(uid);
            }
            return UserRoutes.ok(new JSONObject().put("status", "waiting"));
        });
        server.route("/group/app/auditor/quit", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            if (group == null || !remove(group.optJSONArray("examiners"), request.intParam("uid", 0))) {
                return UserRoutes.error(1, "not an examiner");
            }
            // The first in the queue takes the seat left free.
            JSONArray queue = waiting(group);
            if (queue.length() > 0) {
                group.optJSONArray("examiners").put(queue.optInt(0));
                queue.remove(0);
            }
            return UserRoutes.ok(new JSONObject());
        });
        server.route("/group/app/update/info", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            if (!isManager(group, request.intParam("uid", 0))) {
                return UserRoutes.error(3, "只有管理员能修改圈子资料");
            }
            String name = request.body.optString("name").trim();
            if (name.isEmpty()) {
                return UserRoutes.error(2, "圈子名称不能为空");
            }
            group.put("name", name).put("description", request.body.optString("description"));
            return UserRoutes.ok(new JSONObject());
        });
        server.route("/group/app/apply/owner", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            if (group == null || group.optInt("owner") != 0) {
                return UserRoutes.error(1, "这个圈子已有圈主");
            }
            list(store, "owner_applications").put(new JSONObject().put("uid", request.intParam("uid", 0)).put("group", group.optString("id")));
            return UserRoutes.ok(new JSONObject());
        });
        server.route("/user/app/get/experience", request -> {
            JSONObject user = UserRoutes.byUid(store, request.intParam("uid", 0));
            return user == null ? UserRoutes.error(1, "no such user")
                    : UserRoutes.ok(new JSONObject().put("uid", user.optInt("uid")).put("exp", user.optInt("exp")));
        });
        server.route("/user/app/friend/request", request -> {
            int from = request.intParam("uid", 0);
            int to = request.intParam("friend_uid", 0);
            if (UserRoutes.byUid(store, from) == null || UserRoutes.byUid(store, to) == null) {
                return UserRoutes.error(1, "no such user");
            }
            if (from == to) {
                return UserRoutes.error(2, "不能加自己为好友");
            }
            if (MineRoutes.friendsOf(store, from).contains(to)) {
                return UserRoutes.error(3, "你们已经是好友了");
            }
            JSONArray requests = list(store, "friend_requests");
            for (int i = 0; i < requests.length(); i++) {
                if (requests.optJSONArray(i).optInt(0) == from && requests.optJSONArray(i).optInt(1) == to) {
                    return UserRoutes.error(4, "已经发送过请求，等待对方通过");
                }
            }
            requests.put(new JSONArray().put(from).put(to));
            return UserRoutes.ok(new JSONObject());
        });
        server.route("/converse/group/picture/session/list", request -> {
            long start = Long.parseLong(request.param("start_lego_id"));
            List<JSONObject> photos = new ArrayList<>();
            JSONArray all = store.optJSONArray("posts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject post = all.optJSONObject(i);
                JSONArray images = post.optJSONArray("images");
                if (post.optString("group").equals(request.param("group")) && images != null && images.length() > 0 && post.optLong("id") <= start) {
                    photos.add(post);
                }
            }
            photos.sort(Comparator.comparingLong(post -> -post.optLong("id")));
            JSONArray list = new JSONArray();
            for (int i = 0; i < photos.size() && i < request.intParam("limit", 10); i++) {
                JSONObject post = photos.get(i);
                JSONArray images = post.optJSONArray("images");
                JSONArray messages = new JSONArray();
                if (!post.optString("text").isEmpty()) {
                    messages.put(new JSONObject().put("type", "text").put("data", post.optString("text")));
                }
                messages.put(new JSONObject().put("type", images.length() > 1 ? "multi_image" : "image")
                        .put("data", images.length() > 1 ? images.toString() : images.optJSONObject(0).toString()));
                list.put(new JSONObject().put("lego_id", post.optLong("id")).put("session", new JSONObject().put("messages", messages)));
            }
            return UserRoutes.ok(new JSONObject().put("list", list));
        });
        server.route("/converse/group/picture/info", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group"));
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            JSONObject owner = UserRoutes.byUid(store, group.optInt("owner"));
            int likes = 0;
            JSONArray all = store.optJSONArray("posts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject post = all.optJSONObject(i);
                JSONArray images = post.optJSONArray("images");
                if (post.optString("group").equals(group.optString("id")) && images != null && images.length() > 0) {
                    likes += post.optInt("like_count");
                }
            }
            JSONObject picture = new JSONObject().put("cover_img", group.optString("album_cover")).put("like_count", likes);
            if (owner != null) {
                picture.put("uid", owner.optInt("uid")).put("name", owner.optString("name"))
                        .put("avatar", owner.optString("avatar")).put("gender", owner.optInt("gender"));
            }
            return UserRoutes.ok(new JSONObject().put("picture", picture));
        });
        server.route("/converse/group/picture/cover/update", request -> {
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            if (group == null) {
                return UserRoutes.error(1, "no such group");
            }
            if (!isManager(group, request.intParam("uid", 0))) {
                return UserRoutes.error(3, "只有管理员能更换相册封面");
            }
            group.put("album_cover", request.param("cover_img"));
            return UserRoutes.ok(new JSONObject());
        });
        server.route("/converse/group/ugc/session/publish", request -> {
            int uid = request.intParam("uid", 0);
            JSONObject group = GroupRoutes.find(store, "id", request.param("group_id"));
            if (UserRoutes.byUid(store, uid) == null || group == null) {
                return UserRoutes.error(1, "no such user or group");
            }
            JSONArray urls = request.body.optJSONArray("images");
            String text = request.body.optString("text");
            if (text.trim().isEmpty() && (urls == null || urls.length() == 0)) {
                return UserRoutes.error(2, "请输入内容");
            }
            JSONArray images = new JSONArray();
            for (int i = 0; urls != null && i < urls.length(); i++) {
                images.put(new JSONObject().put("src", urls.optString(i)).put("thumb", urls.optString(i)));
            }
            long id = 0;
            JSONArray posts = store.optJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                id = Math.max(id, posts.optJSONObject(i).optLong("id"));
            }
            JSONObject post = new JSONObject().put("id", id + 1).put("group", group.optString("id")).put("uid", uid)
                    .put("type", request.body.optString("type")).put("text", text).put("images", images)
                    .put("created_at", System.currentTimeMillis()).put("like_count", 0);
            posts.put(post);
            return UserRoutes.ok(PostRoutes.render(store, post, uid));
        });
        server.route("/converse/group/ugc/session/delete", request -> {
            JSONObject post = post(store, request.intParam("post_id", 0));
            if (post == null) {
                return UserRoutes.error(1, "no such post");
            }
            int uid = request.intParam("uid", 0);
            JSONObject group = GroupRoutes.find(store, "id", post.optString("group"));
            if (post.optInt("uid") != uid && (group == null || !isManager(group, uid))) {
                return UserRoutes.error(3, "只能删除自己的帖子");
            }
            JSONArray posts = store.optJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                if (posts.optJSONObject(i) == post) {
                    posts.remove(i);
                    break;
                }
            }
            return UserRoutes.ok(new JSONObject());
        });
    }

    static boolean isManager(JSONObject group, int uid) {
        return uid != 0 && (group.optInt("owner") == uid || GroupRoutes.contains(group.optJSONArray("examiners"), uid));
    }

    private static JSONObject post(JSONObject store, long id) {
        JSONArray posts = store.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.optJSONObject(i).optLong("id") == id) {
                return posts.optJSONObject(i);
            }
        }
        return null;
    }

    private static int comments(JSONObject store, JSONObject post) {
        int count = 0;
        JSONArray comments = store.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            count += comments.optJSONObject(i).optLong("post") == post.optLong("id") ? 1 : 0;
        }
        return count;
    }

    /** Page "page" (from 0) of "limit" posts (10 by default), as the post card reads them. */
    private static JSONArray page(JSONObject store, List<JSONObject> posts, StubServer.Request request, int viewer) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject post : PostRoutes.page(posts, request, 10)) {
            out.put(PostRoutes.render(store, post, viewer));
        }
        return out;
    }

    private static JSONArray users(JSONObject store, JSONArray uids) throws Exception {
        JSONArray users = new JSONArray();
        for (int i = 0; uids != null && i < uids.length(); i++) {
            users.put(UserRoutes.render(UserRoutes.byUid(store, uids.optInt(i))));
        }
        return users;
    }

    private static boolean remove(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optInt(i) == value) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The group's queue for examiner seats, made on first use. */
    private static JSONArray waiting(JSONObject group) throws Exception {
        if (!group.has("auditor_waiting")) {
            group.put("auditor_waiting", new JSONArray());
        }
        return group.optJSONArray("auditor_waiting");
    }

    /** The list of that name in the store (or a group), made on first use. */
    static JSONArray list(JSONObject store, String name) throws Exception {
        if (!store.has(name)) {
            store.put(name, new JSONArray());
        }
        return store.optJSONArray(name);
    }
}
