/*
 * The stand-in server's group creation and group relations. A new group goes into the store's
 * "groups" with its creator as owner and first member; a group that is not public keeps its
 * secret code ("暗号"). A relation is the child group's "parents" entry; removing it takes that
 * entry away. An invitation to a relation is the child group's "invited_parents" entry.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class RelationshipRoutes {
    static void register(final StubServer server) {
        server.route("/group/app/create", request -> {
            int uid = request.intParam("uid", 0);
            String name = request.body.optString("name").trim();
            String privacy = request.body.optString("privacy", "PUBLIC");
            if (UserRoutes.byUid(server.store, uid) == null) {
                return UserRoutes.error(1, "no such user");
            }
            if (name.isEmpty()) {
                return UserRoutes.error(2, "圈子名称不能为空");
            }
            if (!"PUBLIC".equals(privacy) && request.body.optString("secret").isEmpty()) {
                return UserRoutes.error(3, "暗号不能为空");
            }
            JSONArray groups = server.store.optJSONArray("groups");
            int n = groups.length();
            while (GroupRoutes.find(server.store, "id", "g" + (2000 + n)) != null) {
                n++;
            }
            JSONObject group = new JSONObject()
                    .put("id", "g" + (2000 + n))
                    .put("type", "group")
                    .put("name", name)
                    .put("avatar", request.body.optString("avatar"))
                    .put("cover", request.body.optString("cover"))
                    .put("description", request.body.optString("description"))
                    .put("owner", uid)
                    .put("members", new JSONArray().put(uid))
                    .put("examiners", new JSONArray())
                    .put("category", "")
                    .put("privacy", privacy)
                    .put("tags", new JSONArray())
                    .put("parents", new JSONArray())
                    .put("theme", new JSONObject().put("background_color", "#54C1FF").put("accent_color", "#FFFFFF"));
            if (!"PUBLIC".equals(privacy)) {
                group.put("secret", request.body.optString("secret"));
            }
            groups.put(group);
            return UserRoutes.ok(GroupRoutes.render(server.store, group, uid));
        });

        // The child's "invited_parents" entry, once.
        server.route("/group/app/relationship/invite", request -> {
            JSONObject child = GroupRoutes.find(server.store, "id", request.param("child"));
            JSONObject parent = GroupRoutes.find(server.store, "id", request.param("parent"));
            if (child == null || parent == null) {
                return UserRoutes.error(1, "no such group");
            }
            if (!GroupRoutes.contains(child.optJSONArray("invited_parents"), parent.optString("id"))) {
                GroupPageRoutes.list(child, "invited_parents").put(parent.optString("id"));
            }
            return UserRoutes.ok(new JSONObject());
        });

        server.route("/group/app/relationship/remove", request -> {
            JSONObject child = GroupRoutes.find(server.store, "id", request.param("child"));
            String parent = request.param("parent");
            if (child == null || !GroupRoutes.contains(child.optJSONArray("parents"), parent)) {
                return UserRoutes.error(1, "no such relation");
            }
            JSONArray parents = new JSONArray();
            for (int i = 0; i < child.optJSONArray("parents").length(); i++) {
                if (!parent.equals(child.optJSONArray("parents").optString(i))) {
                    parents.put(child.optJSONArray("parents").optString(i));
                }
            }
            child.put("parents", parents);
            return UserRoutes.ok(new JSONObject());
        });
    }
}
