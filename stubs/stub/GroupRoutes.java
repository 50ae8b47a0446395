/*
 * The stand-in server's groups: fetching a group by id, or a user's own group by the user's uid,
 * as the asking user (client_uid) sees it. Groups are the store's "groups"; counts, photos,
 * children and the asker's membership are worked out from the store on each request.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class GroupRoutes {
    static void register(final StubServer server) {
        server.route("/group/app/get/group/by/id", request -> {
            JSONObject group = find(server.store, "id", request.param("id"));
            return group == null ? UserRoutes.error(1, "no such group") : UserRoutes.ok(render(server.store, group, request.intParam("client_uid", 0)));
        });
        server.route("/group/app/get/group/by/uid", request -> {
            JSONObject group = null;
            JSONArray groups = server.store.optJSONArray("groups");
            for (int i = 0; i < groups.length() && group == null; i++) {
                JSONObject candidate = groups.optJSONObject(i);
                if ("user".equals(candidate.optString("type")) && candidate.optInt("owner") == request.intParam("uid", 0)) {
                    group = candidate;
                }
            }
            return group == null ? UserRoutes.error(1, "no such user") : UserRoutes.ok(render(server.store, group, request.intParam("client_uid", 0)));
        });
    }

    static JSONObject find(JSONObject store, String key, String value) {
        JSONArray groups = store.optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.optJSONObject(i).optString(key).equals(value)) {
                return groups.optJSONObject(i);
            }
        }
        return null;
    }

    static boolean contains(JSONArray array, Object value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    /** The few fields a list row or a relation shows. */
    static JSONObject summary(JSONObject store, JSONObject group) throws Exception {
        JSONObject owner = UserRoutes.byUid(store, group.optInt("owner"));
        boolean userGroup = "user".equals(group.optString("type"));
        return new JSONObject()
                .put("id", group.optString("id"))
                .put("type", group.optString("type"))
                .put("name", userGroup ? owner.optString("name") : group.optString("name"))
                .put("avatar", userGroup ? owner.optString("avatar") : group.optString("avatar"))
                .put("member_count", group.optJSONArray("members").length())
                .put("theme", group.optJSONObject("theme"));
    }

    /** A group as the app reads it (FansGroupManager.parseModel), for the user who asks. */
    static JSONObject render(JSONObject store, JSONObject group, int viewer) throws Exception {
        String id = group.optString("id");
        JSONObject owner = UserRoutes.byUid(store, group.optInt("owner"));
        JSONObject asker = UserRoutes.byUid(store, viewer);
        boolean userGroup = "user".equals(group.optString("type"));
        JSONObject out = summary(store, group)
                .put("cover", userGroup ? owner.optString("cover") : group.optString("cover"))
                .put("description", userGroup ? owner.optString("signature") : group.optString("description"))
                .put("privacy", group.optString("privacy"))
                .put("category", group.optString("category"))
                .put("location", group.optJSONObject("location"))
                .put("owner", owner == null ? null : UserRoutes.render(owner))
                .put("joined", contains(group.optJSONArray("members"), viewer))
                .put("attended", contains(group.optJSONArray("members"), viewer))
                .put("special_followed", asker != null && contains(asker.optJSONArray("special_followed"), id));

        JSONArray examiners = new JSONArray();
        JSONArray examinerIds = group.optJSONArray("examiners");
        for (int i = 0; examinerIds != null && i < examinerIds.length(); i++) {
            examiners.put(UserRoutes.render(UserRoutes.byUid(store, examinerIds.optInt(i))));
        }
        out.put("examiners", examiners);

        JSONArray tags = new JSONArray();
        JSONArray allTags = store.optJSONArray("tags");
        for (int i = 0; i < allTags.length(); i++) {
            if (contains(group.optJSONArray("tags"), allTags.optJSONObject(i).optInt("id"))) {
                tags.put(allTags.optJSONObject(i));
            }
        }
        out.put("tags", tags);

        // Posts of the group, newest first: their count and their pictures.
        JSONArray posts = store.optJSONArray("posts");
        int contentCount = 0;
        JSONArray photos = new JSONArray();
        java.util.List<JSONObject> own = new java.util.ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            if (id.equals(posts.optJSONObject(i).optString("group"))) {
                own.add(posts.optJSONObject(i));
            }
        }
        own.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
        for (JSONObject post : own) {
            contentCount++;
            JSONArray images = post.optJSONArray("images");
            for (int j = 0; images != null && j < images.length(); j++) {
                photos.put(images.optJSONObject(j));
            }
        }
        out.put("content_count", contentCount).put("photos", photos);
        out.put("statistics", new JSONObject().put("member_count", out.optInt("member_count")).put("content_count", contentCount));

        // The relations, then the invitations to one ("invited").
        JSONArray children = new JSONArray();
        JSONArray parents = new JSONArray();
        JSONArray groups = store.optJSONArray("groups");
        for (String key : new String[]{"parents", "invited_parents"}) {
            for (int i = 0; i < groups.length(); i++) {
                if (contains(groups.optJSONObject(i).optJSONArray(key), id)) {
                    children.put(summary(store, groups.optJSONObject(i)).put("invited", key.startsWith("invited")));
                }
            }
            JSONArray parentIds = group.optJSONArray(key);
            for (int i = 0; parentIds != null && i < parentIds.length(); i++) {
                parents.put(summary(store, find(store, "id", parentIds.optString(i))).put("invited", key.startsWith("invited")));
            }
        }
        return out.put("children", children).put("parents", parents);
    }
}
