/*
 * The stand-in server's topics: the ranking by attention in pages, topics by keyword, one topic
 * (by id or name) with the groups that talk about it, and a visit, which adds one to a topic's
 * attention (score). Topics are the store's "topics"; a group's score in a topic is the likes of
 * its posts, worked out on each request.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Each route reads the shared server.store on every request and answers through UserRoutes.ok or
 * UserRoutes.error. ranked and groups build and sort fresh lists each time, so a visit that raises
 * a topic's score moves it up in the next list or search. render works out each group's likes
 * while sorting and again for that group's entry.
 */
class TopicRoutes {
    static void register(final StubServer server) {
        server.route("/group/topics/list/topn", request -> {
            List<JSONObject> topics = ranked(server.store);
            JSONArray out = new JSONArray();
            for (JSONObject topic : PostRoutes.slice(topics, request.intParam("skip", 0), request.intParam("limit", 20))) {
                out.put(render(server.store, topic));
            }
            return UserRoutes.ok(out);
        });
        server.route("/group/topics/search", request -> {
            JSONArray out = new JSONArray();
            for (JSONObject topic : ranked(server.store)) {
                if (topic.optString("display").contains(request.param("keyword"))) {
                    out.put(render(server.store, topic));
                }
            }
            return UserRoutes.ok(out);
        });
        server.route("/group/topics/get", request -> {
            JSONObject topic = find(server.store, request.param("topic"));
            if (topic == null) {
                return UserRoutes.error(1, "no such topic");
            }
            JSONArray groups = new JSONArray();
            for (JSONObject group : groups(server.store, topic)) {
                groups.put(GroupRoutes.render(server.store, group, request.intParam("client_uid", 0)));
            }
            return UserRoutes.ok(new JSONObject().put("topic_id", topic.optInt("topic_id")).put("display", topic.optString("display")).put("groups", groups));
        });
        server.route("/group/topics/visit", request -> {
            JSONObject topic = find(server.store, request.param("topic_id"));
            if (topic == null) {
                return UserRoutes.error(1, "no such topic");
            }
            topic.put("score", topic.optInt("score") + 1);
            return UserRoutes.ok(new JSONObject().put("topic_id", topic.optInt("topic_id")).put("score", topic.optInt("score")));
        });
    }

    /** The topics, most attention first. */
    private static List<JSONObject> ranked(JSONObject store) {
        List<JSONObject> topics = new ArrayList<>();
        JSONArray all = store.optJSONArray("topics");
        for (int i = 0; i < all.length(); i++) {
            topics.add(all.optJSONObject(i));
        }
        topics.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        return topics;
    }

    /** The topic whose id, name or text is the key. */
    private static JSONObject find(JSONObject store, String key) {
        JSONArray all = store.optJSONArray("topics");
        for (int i = 0; i < all.length(); i++) {
            JSONObject topic = all.optJSONObject(i);
            if (String.valueOf(topic.optInt("topic_id")).equals(key) || topic.optString("display").equals(key) || topic.optString("text").equals(key)) {
                return topic;
            }
        }
        return null;
    }

    /** The topic's groups, highest score first. */
    private static List<JSONObject> groups(JSONObject store, JSONObject topic) {
        List<JSONObject> groups = new ArrayList<>();
        JSONArray ids = topic.optJSONArray("groups");
        for (int i = 0; i < ids.length(); i++) {
            groups.add(GroupRoutes.find(store, "id", ids.optString(i)));
        }
        groups.sort((a, b) -> score(store, b) - score(store, a));
        return groups;
    }

    /** The likes of the group's posts. */
    private static int score(JSONObject store, JSONObject group) {
        int score = 0;
        JSONArray posts = store.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (group.optString("id").equals(posts.optJSONObject(i).optString("group"))) {
                score += posts.optJSONObject(i).optInt("like_count");
            }
        }
        return score;
    }

    /** A topic as the ranking reads it. */
    private static JSONObject render(JSONObject store, JSONObject topic) throws Exception {
        JSONArray groups = new JSONArray();
        for (JSONObject group : groups(store, topic)) {
            JSONObject summary = GroupRoutes.summary(store, group);
            groups.put(new JSONObject()
                    .put("group", summary.optString("id"))
                    .put("avatar", summary.optString("avatar"))
                    .put("name", summary.optString("name"))
                    .put("desc", group.optString("description"))
                    .put("fans_count", summary.optInt("member_count"))
                    .put("score", score(store, group)));
        }
        return new JSONObject()
                .put("topic_id", topic.optInt("topic_id"))
                .put("text", topic.optString("text"))
                .put("display", topic.optString("display"))
                .put("subroot", topic.optString("subroot"))
                .put("score", topic.optInt("score"))
                .put("size", groups.length())
                .put("groups", groups);
    }
}
