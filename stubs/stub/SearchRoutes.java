/*
 * The stand-in server's search: hot groups in pages, groups and users by keyword, popular posts
 * in pages, posts by keyword, and reporting or collecting a post. Everything is worked out from
 * the store on each request; a report is kept on the post ("reports": uids), a collect as an
 * entry of the store's "favorites" ({uid, post, created_at}), which the user's favorites list reads.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SearchRoutes {
    static void register(final StubServer server) {
        // Groups (not users' own groups), most members first; a page starts after last_id.
        server.route("/group/app/hot/list", request -> {
            List<JSONObject> groups = groups(server.store, "group");
            groups.sort((a, b) -> b.optJSONArray("members").length() - a.optJSONArray("members").length());
            int start = 0;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).optString("id").equals(request.param("last_id"))) {
                    start = i + 1;
                }
            }
            JSONArray out = new JSONArray();
            for (JSONObject group : PostRoutes.slice(groups, start, request.intParam("limit", 20))) {
                out.put(GroupRoutes.render(server.store, group, request.intParam("client_uid", 0)));
            }
            return UserRoutes.ok(out);
        });
        server.route("/group/app/search", request -> {
            String keyword = request.param("keyword");
            JSONArray out = new JSONArray();
            for (JSONObject group : groups(server.store, request.param("type"))) {
                JSONObject shown = GroupRoutes.render(server.store, group, request.intParam("client_uid", 0));
                if (shown.optString("name").contains(keyword)) {
                    out.put(shown);
                }
            }
            return UserRoutes.ok(out);
        });
        server.route("/user/app/search", request -> {
            JSONArray users = server.store.optJSONArray("users");
            JSONArray out = new JSONArray();
            for (int i = 0; i < users.length() && out.length() < request.intParam("limit", 20); i++) {
                if (users.optJSONObject(i).optString("name").contains(request.param("text"))) {
                    out.put(UserRoutes.render(users.optJSONObject(i)));
                }
            }
            return UserRoutes.ok(out);
        });
        // Most liked first, in pages of limit.
        server.route("/converse/group/session/pop/list", request -> {
            List<JSONObject> posts = posts(server.store, "");
            posts.sort((a, b) -> b.optInt("like_count") - a.optInt("like_count"));
            JSONArray out = new JSONArray();
            for (JSONObject post : PostRoutes.page(posts, request, 20)) {
                out.put(PostRoutes.render(server.store, post, request.intParam("uid", 0)));
            }
            return UserRoutes.ok(out);
        });
        // Posts whose text holds the text (in one group when given), newest first, from start on.
        server.route("/converse/group/session/search", request -> {
            List<JSONObject> posts = posts(server.store, request.param("text"));
            posts.removeIf(post -> request.param("group") != null && !post.optString("group").equals(request.param("group")));
            posts.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
            JSONArray out = new JSONArray();
            for (JSONObject post : PostRoutes.slice(posts, request.intParam("start", 0), request.intParam("limit", 20))) {
                out.put(PostRoutes.render(server.store, post, request.intParam("uid", 0)));
            }
            return UserRoutes.ok(new JSONObject().put("posts", out).put("top_id", posts.isEmpty() ? 0 : posts.get(0).optLong("id")));
        });
        server.route("/converse/group/session/report", request -> {
            JSONObject post = post(server.store, request.body.optLong("session_id"));
            if (post == null) {
                return UserRoutes.error(1, "no such post");
            }
            JSONArray reports = list(post, "reports");
            if (!GroupRoutes.contains(reports, request.body.optInt("uid"))) {
                reports.put(request.body.optInt("uid"));
            }
            return UserRoutes.ok(new JSONObject().put("reports", reports.length()));
        });
        // collect true adds the user's entry for the post to the store's "favorites", false takes it out.
        server.route("/converse/group/session/collect", request -> {
            int uid = request.body.optInt("uid");
            long id = request.body.optLong("session_id");
            if (UserRoutes.byUid(server.store, uid) == null || post(server.store, id) == null) {
                return UserRoutes.error(1, "no such user or post");
            }
            JSONArray favorites = list(server.store, "favorites");
            for (int i = favorites.length() - 1; i >= 0; i--) {
                if (favorites.optJSONObject(i).optInt("uid") == uid && favorites.optJSONObject(i).optLong("post") == id) {
                    favorites.remove(i);
                }
            }
            if (request.body.optBoolean("collect")) {
                favorites.put(new JSONObject().put("uid", uid).put("post", id).put("created_at", System.currentTimeMillis()));
            }
            return UserRoutes.ok(new JSONObject().put("collected", request.body.optBoolean("collect")));
        });
    }

    /** The store's checked posts (as PostRoutes counts them) holding the text, in store order. */
    static List<JSONObject> posts(JSONObject store, String text) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray posts = store.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.optJSONObject(i).optBoolean("checked", true) && posts.optJSONObject(i).optString("text").contains(text)) {
                out.add(posts.optJSONObject(i));
            }
        }
        return out;
    }

    /** The store's post with the id given, or null. */
    static JSONObject post(JSONObject store, long id) {
        JSONArray posts = store.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.optJSONObject(i).optLong("id") == id) {
                return posts.optJSONObject(i);
            }
        }
        return null;
    }

    /** The array under the key of the object, made when absent. */
    static JSONArray list(JSONObject object, String key) throws Exception {
        if (!object.has(key)) {
            object.put(key, new JSONArray());
        }
        return object.getJSONArray(key);
    }

    /** The store's groups of the type given (all of them for null). */
    static List<JSONObject> groups(JSONObject store, String type) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray groups = store.optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (type == null || type.equals(groups.optJSONObject(i).optString("type"))) {
                out.add(groups.optJSONObject(i));
            }
        }
        return out;
    }
}
