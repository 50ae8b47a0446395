/*
 * The stand-in server's fans-group tab: the groups a user joined (special follows first), the
 * groups by category, the user's followed tags, and special-follow toggles and quitting, which
 * change the store's members and the user's "special_followed".
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MyGroupsRoutes {
    static void register(final StubServer server) {
        server.route("/group/app/get/joined/groups", request -> {
            int uid = request.intParam("uid", 0);
            JSONObject user = UserRoutes.byUid(server.store, uid);
            JSONArray special = user == null ? null : user.optJSONArray("special_followed");
            List<JSONObject> first = new ArrayList<>();
            List<JSONObject> rest = new ArrayList<>();
            JSONArray groups = server.store.optJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                if (GroupRoutes.contains(group.optJSONArray("members"), uid)) {
                    (GroupRoutes.contains(special, group.optString("id")) ? first : rest).add(group);
                }
            }
            first.addAll(rest);
            JSONArray list = new JSONArray();
            for (JSONObject group : PostRoutes.slice(first, request.intParam("start", 0), request.intParam("limit", first.size()))) {
                list.put(GroupRoutes.render(server.store, group, uid));
            }
            return UserRoutes.ok(new JSONObject().put("list", list).put("count", first.size()));
        });

        // Every category with its first ten groups and their number; with "name", all groups of that one.
        server.route("/group/app/get/classifies", request -> {
            String name = request.param("name");
            Map<String, List<JSONObject>> categories = new LinkedHashMap<>();
            JSONArray groups = server.store.optJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                String category = group.optString("category");
                if ("group".equals(group.optString("type")) && (name == null || name.equals(category))) {
                    categories.computeIfAbsent(category, k -> new ArrayList<>()).add(group);
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> category : categories.entrySet()) {
                JSONArray rows = new JSONArray();
                for (int i = 0; i < category.getValue().size() && (name != null || i < 10); i++) {
                    rows.put(GroupRoutes.summary(server.store, category.getValue().get(i)));
                }
                list.put(new JSONObject().put("name", category.getKey()).put("count", category.getValue().size()).put("groups", rows));
            }
            return UserRoutes.ok(new JSONObject().put("list", list));
        });

        server.route("/group/app/get/followed/tags", request -> {
            JSONObject user = UserRoutes.byUid(server.store, request.intParam("uid", 0));
            JSONArray list = new JSONArray();
            JSONArray tags = server.store.optJSONArray("tags");
            for (int i = 0; user != null && i < tags.length(); i++) {
                if (GroupRoutes.contains(user.optJSONArray("followed_tags"), tags.optJSONObject(i).optInt("id"))) {
                    list.put(tags.optJSONObject(i));
                }
            }
            return UserRoutes.ok(new JSONObject().put("list", list));
        });

        server.route("/group/app/special/follow", request -> {
            JSONObject user = UserRoutes.byUid(server.store, request.intParam("uid", 0));
            JSONObject group = GroupRoutes.find(server.store, "id", request.param("group_id"));
            if (user == null || group == null) {
                return UserRoutes.error(1, "no such user or group");
            }
            JSONArray special = remove(user.optJSONArray("special_followed"), group.optString("id"));
            if (request.body.optBoolean("follow")) {
                special.put(group.optString("id"));
            }
            user.put("special_followed", special);
            return UserRoutes.ok(new JSONObject().put("special_followed", request.body.optBoolean("follow")));
        });

        // The owner cannot leave the group; leaving also ends its special follow.
        server.route("/group/app/quit/group", request -> {
            int uid = request.intParam("uid", 0);
            JSONObject user = UserRoutes.byUid(server.store, uid);
            JSONObject group = GroupRoutes.find(server.store, "id", request.param("group_id"));
            if (user == null || group == null || !GroupRoutes.contains(group.optJSONArray("members"), uid)) {
                return UserRoutes.error(1, "not a member");
            }
            if (group.optInt("owner") == uid) {
                return UserRoutes.error(2, "the owner cannot quit");
            }
            group.put("members", remove(group.optJSONArray("members"), uid));
            user.put("special_followed", remove(user.optJSONArray("special_followed"), group.optString("id")));
            return UserRoutes.ok(new JSONObject().put("member_count", group.optJSONArray("members").length()));
        });
    }

    /** A copy of the array without the value. */
    private static JSONArray remove(JSONArray array, Object value) {
        JSONArray out = new JSONArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                out.put(array.opt(i));
            }
        }
        return out;
    }
}
