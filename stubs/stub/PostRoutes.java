/*
 * The stand-in server's post feeds: the home tab's 推荐 (recommended: most liked first) and 广场
 * (checked posts: newest first), a page ("page", from 0) of "limit" posts at a time. Posts are the
 * store's "posts"; a post counts as checked unless it says "checked": false. render gives a post
 * as the post card reads it (PostModel.parse), for the user who asks, in the feeds and alone (a
 * post by its id, which a banner of a post opens).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class PostRoutes {
    static void register(final StubServer server) {
        server.route("/converse/group/ugc/session/recommend/list", request -> feed(server.store, request,
                Comparator.<JSONObject>comparingInt(post -> -post.optInt("like_count")).thenComparingLong(post -> -post.optLong("created_at"))));
        server.route("/converse/group/ugc/session/checked/list", request -> feed(server.store, request,
                Comparator.comparingLong(post -> -post.optLong("created_at"))));
        server.route("/converse/group/session/get", request -> {
            JSONObject post = SearchRoutes.post(server.store, request.intParam("id", 0));
            return post == null ? UserRoutes.error(1, "no such post") : UserRoutes.ok(render(server.store, post, request.intParam("uid", 0)));
        });
    }

    private static JSONObject feed(JSONObject store, StubServer.Request request, Comparator<JSONObject> order) throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray all = store.optJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optBoolean("checked", true)) {
                posts.add(all.optJSONObject(i));
            }
        }
        posts.sort(order);
        JSONArray list = new JSONArray();
        for (JSONObject post : page(posts, request, 20)) {
            list.put(render(store, post, request.intParam("uid", 0)));
        }
        return UserRoutes.ok(new JSONObject().put("list", list));
    }

    /** Page "page" (from 0) of the items, "limit" of them (limit when the request gives none). */
    static List<JSONObject> page(List<JSONObject> items, StubServer.Request request, int limit) {
        int size = request.intParam("limit", limit);
        return slice(items, request.intParam("page", 0) * size, size);
    }

    /** Up to limit of the items, from the one at from on. */
    static List<JSONObject> slice(List<JSONObject> items, int from, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < items.size() && i < from + limit; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** The post with its group and author, and whether the viewer has collected it (the store's "favorites"). */
    static JSONObject render(JSONObject store, JSONObject post, int viewer) throws Exception {
        JSONObject group = GroupRoutes.find(store, "id", post.optString("group"));
        JSONObject author = UserRoutes.byUid(store, post.optInt("uid"));
        boolean collected = false;
        JSONArray favorites = store.optJSONArray("favorites");
        for (int i = 0; favorites != null && i < favorites.length(); i++) {
            collected |= favorites.optJSONObject(i).optInt("uid") == viewer && favorites.optJSONObject(i).optLong("post") == post.optLong("id");
        }
        return new JSONObject()
                .put("id", post.optLong("id"))
                .put("text", post.optString("text"))
                .put("images", post.optJSONArray("images"))
                .put("created_at", post.optLong("created_at"))
                .put("like_count", post.optInt("like_count"))
                .put("group", group == null ? null : GroupRoutes.summary(store, group))
                .put("user", author == null ? null : UserRoutes.render(author))
                .put("collected", collected);
    }
}
