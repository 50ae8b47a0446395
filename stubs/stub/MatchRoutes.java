/*
 * The stand-in server's matching (the floating ball's "speed pair"). Intents: CHAT_PICKER (wants
 * to pick someone to chat with), CHAT_PICKEE (waits to be picked), GANG_UP_PUBG and
 * GANG_UP_GLORY_OF_KINGS (wants players for that game). A picker is answered with the pickees
 * waiting, a game request with the others waiting for the same game, each as the user's own group
 * (as FansGroupManager.parseModel reads it) with match_id, the id of the waiting request; a pickee
 * is answered by nobody. A request answered by nobody waits in the store's "match_requests" (one
 * queue per intent) until cancelled, timed out (which credits the 20 beans the app promises) or
 * entered: entering a private room works only while the target still waits, and both then leave
 * their queues. A skipped request is not offered to the skipping user again. The push that tells
 * a waiting user of a match is not rebuilt.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class MatchRoutes {
    static void register(final StubServer server) {
        server.route("/arena/user/match/request/post", request -> {
            int uid = request.intParam("uid", 0);
            String intent = request.param("intent");
            if (UserRoutes.byUid(server.store, uid) == null || partner(intent) == null) {
                return UserRoutes.error(1, "cannot match");
            }
            JSONArray matched = new JSONArray();
            JSONArray requests = queue(server.store);
            for (int i = 0; i < requests.length(); i++) {
                JSONObject other = requests.getJSONObject(i);
                if (other.optInt("uid") != uid && other.optString("intent").equals(partner(intent))
                        && !GroupRoutes.contains(other.optJSONArray("skipped_by"), uid)) {
                    matched.put(GroupRoutes.render(server.store, userGroup(server.store, other.optInt("uid")), uid)
                            .put("match_id", other.optInt("id")));
                }
            }
            // Nobody to answer with: the request waits for others.
            if (matched.length() == 0 && find(server.store, uid, intent) == null) {
                requests.put(new JSONObject().put("id", nextId(server.store)).put("uid", uid).put("intent", intent)
                        .put("created_at", System.currentTimeMillis()).put("skipped_by", new JSONArray()));
            }
            JSONObject error = new JSONObject().put("err_code", 0).put("err_msg", "");
            return UserRoutes.ok(new JSONObject().put("error", error).put("matched_groups", matched));
        });
        // Cancelling leaves the user with no request of that intent, whether one was waiting or not.
        server.route("/arena/user/match/request/del", request -> {
            if (UserRoutes.byUid(server.store, request.intParam("uid", 0)) == null) {
                return UserRoutes.error(1, "no such user");
            }
            remove(server.store, request.intParam("uid", 0), request.param("intent"));
            return UserRoutes.ok(null);
        });
        server.route("/arena/user/match/request/timeout", request -> {
            if (remove(server.store, request.intParam("uid", 0), request.param("intent")) == null) {
                return UserRoutes.error(1, "not waiting");
            }
            JSONObject user = UserRoutes.byUid(server.store, request.intParam("uid", 0));
            user.put("beans", user.optInt("beans") + 20);
            return UserRoutes.ok(new JSONObject().put("beans", user.optInt("beans")));
        });
        server.route("/arena/user/matched/room/private/enter", request -> {
            int source = request.intParam("source_uid", 0);
            int target = request.intParam("target_uid", 0);
            String intent = request.param("intent");
            if (partner(intent) == null || remove(server.store, target, partner(intent)) == null) {
                return UserRoutes.error(1, "target is not waiting");
            }
            remove(server.store, source, intent);
            if (!server.store.has("private_rooms")) {
                server.store.put("private_rooms", new JSONArray());
            }
            server.store.getJSONArray("private_rooms").put(new JSONObject().put("source_uid", source).put("target_uid", target).put("intent", intent));
            return UserRoutes.ok(null);
        });
        // The app sends the skipped card's match_id as target_uid: that request is not offered to
        // the skipping user again.
        server.route("/arena/user/matched/room/private/skip", request -> {
            JSONArray requests = queue(server.store);
            for (int i = 0; i < requests.length(); i++) {
                if (requests.getJSONObject(i).optInt("id") == request.intParam("target_uid", 0)) {
                    requests.getJSONObject(i).getJSONArray("skipped_by").put(request.intParam("source_uid", 0));
                    return UserRoutes.ok(null);
                }
            }
            return UserRoutes.error(1, "not waiting");
        });
    }

    /**
     * The queue whose requests answer a request of this intent: none ("") for a pickee, which waits
     * to be picked; null for an unknown intent.
     */
    private static String partner(String intent) {
        if ("CHAT_PICKER".equals(intent)) {
            return "CHAT_PICKEE";
        }
        if ("CHAT_PICKEE".equals(intent)) {
            return "";
        }
        if ("GANG_UP_PUBG".equals(intent) || "GANG_UP_GLORY_OF_KINGS".equals(intent)) {
            return intent;
        }
        return null;
    }

    private static JSONArray queue(JSONObject store) throws Exception {
        if (!store.has("match_requests")) {
            store.put("match_requests", new JSONArray());
        }
        return store.getJSONArray("match_requests");
    }

    private static int nextId(JSONObject store) throws Exception {
        int max = 0;
        JSONArray requests = queue(store);
        for (int i = 0; i < requests.length(); i++) {
            max = Math.max(max, requests.getJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    private static JSONObject find(JSONObject store, int uid, String intent) throws Exception {
        JSONArray requests = queue(store);
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            if (request.optInt("uid") == uid && request.optString("intent").equals(intent)) {
                return request;
            }
        }
        return null;
    }

    /** Takes the user's request of this intent out of its queue; null when there was none. */
    private static JSONObject remove(JSONObject store, int uid, String intent) throws Exception {
        JSONObject request = find(store, uid, intent);
        if (request != null) {
            JSONArray requests = queue(store);
            for (int i = 0; i < requests.length(); i++) {
                if (requests.getJSONObject(i) == request) {
                    requests.remove(i);
                    break;
                }
            }
        }
        return request;
    }

    private static JSONObject userGroup(JSONObject store, int uid) {
        JSONArray groups = store.optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if ("user".equals(group.optString("type")) && group.optInt("owner") == uid) {
                return group;
            }
        }
        return null;
    }
}
