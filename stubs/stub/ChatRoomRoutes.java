/*
 * The stand-in server's chat rooms (频道): the list as a user sees it (joined or not), and
 * joining or leaving one. Rooms are the store's "channels"; a room's "members" are uids.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatRoomRoutes {
    static void register(final StubServer server) {
        server.route("/chatroom/app/list", request -> {
            JSONArray rooms = server.store.optJSONArray("channels");
            JSONArray out = new JSONArray();
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.optJSONObject(i);
                out.put(new JSONObject()
                        .put("id", room.optInt("id"))
                        .put("name", room.optString("name"))
                        .put("description", room.optString("description"))
                        .put("avatar", room.optString("avatar"))
                        .put("joined", GroupRoutes.contains(room.optJSONArray("members"), request.intParam("uid", 0))));
            }
            return UserRoutes.ok(out);
        });
        server.route("/chatroom/app/add", request -> change(server.store, request, true));
        server.route("/chatroom/app/delete", request -> change(server.store, request, false));
    }

    private static JSONObject change(JSONObject store, StubServer.Request request, boolean join) throws Exception {
        JSONArray rooms = store.optJSONArray("channels");
        int uid = request.intParam("uid", 0);
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            if (room.optInt("id") != request.intParam("room_id", -1)) {
                continue;
            }
            JSONArray members = room.optJSONArray("members");
            JSONArray kept = new JSONArray();
            for (int j = 0; j < members.length(); j++) {
                if (members.optInt(j) != uid) {
                    kept.put(members.optInt(j));
                }
            }
            if (join) {
                kept.put(uid);
            }
            room.put("members", kept);
            return UserRoutes.ok(new JSONObject().put("id", room.optInt("id")).put("joined", join));
        }
        return UserRoutes.error(1, "no such room");
    }
}
