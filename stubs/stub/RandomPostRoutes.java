/*
 * The stand-in server's random posts (随机投稿): posts not checked yet ("checked": false) are handed
 * out at random, two at a time, to a user who asks for more; the store's "random_posts" keeps which
 * posts each user got. The list answers a user's posts created before start_created_at, newest
 * first.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RandomPostRoutes {
    private static final int BATCH = 2;

    static void register(final StubServer server) {
        server.route("/converse/group/session/random/post/unaudit/list", request -> {
            int uid = request.intParam("uid", 0);
            String before = request.param("start_created_at");
            long until = before == null ? Long.MAX_VALUE : Long.parseLong(before);
            JSONArray handed = handed(server.store, uid);
            List<JSONObject> posts = new ArrayList<>();
            JSONArray all = server.store.optJSONArray("posts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject post = all.optJSONObject(i);
                if (GroupRoutes.contains(handed, post.optLong("id")) && post.optLong("created_at") < until) {
                    posts.add(post);
                }
            }
            posts.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
            JSONArray list = new JSONArray();
            for (JSONObject post : PostRoutes.slice(posts, 0, request.intParam("limit", 20))) {
                list.put(PostRoutes.render(server.store, post, uid));
            }
            return UserRoutes.ok(new JSONObject().put("list", list));
        });

        server.route("/converse/group/session/add/random/post/unaudit/list", request -> {
            int uid = request.intParam("uid", 0);
            JSONArray handed = handed(server.store, uid);
            List<JSONObject> unchecked = new ArrayList<>();
            JSONArray all = server.store.optJSONArray("posts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject post = all.optJSONObject(i);
                if (!post.optBoolean("checked", true) && !GroupRoutes.contains(handed, post.optLong("id"))) {
                    unchecked.add(post);
                }
            }
            Collections.shuffle(unchecked);
            JSONArray list = new JSONArray();
            for (int i = 0; i < unchecked.size() && i < BATCH; i++) {
                handed.put(unchecked.get(i).optLong("id"));
                list.put(PostRoutes.render(server.store, unchecked.get(i), uid));
            }
            return UserRoutes.ok(new JSONObject().put("list", list));
        });
    }

    /** The ids of the posts handed to the user so far (a live array of the store). */
    private static JSONArray handed(JSONObject store, int uid) throws Exception {
        JSONObject all = store.optJSONObject("random_posts");
        if (all == null) {
            all = new JSONObject();
            store.put("random_posts", all);
        }
        JSONArray ids = all.optJSONArray(String.valueOf(uid));
        if (ids == null) {
            ids = new JSONArray();
            all.put(String.valueOf(uid), ids);
        }
        return ids;
    }
}
