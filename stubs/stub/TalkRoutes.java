/*
 * The stand-in server's talk tab: a user's private conversations, one per other user, with the
 * last message either way, newest first. Messages are the store's "messages" ({from, to, text,
 * created_at}).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TalkRoutes {
    static void register(final StubServer server) {
        server.route("/chat/app/conversation/list", request -> {
            int uid = request.intParam("uid", 0);
            List<JSONObject> messages = new ArrayList<>();
            JSONArray all = server.store.optJSONArray("messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject message = all.optJSONObject(i);
                if (message.optInt("from") == uid || message.optInt("to") == uid) {
                    messages.add(message);
                }
            }
            messages.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
            Map<Integer, JSONObject> last = new LinkedHashMap<>();
            for (JSONObject message : messages) {
                last.putIfAbsent(message.optInt("from") == uid ? message.optInt("to") : message.optInt("from"), message);
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, JSONObject> entry : last.entrySet()) {
                JSONObject user = UserRoutes.byUid(server.store, entry.getKey());
                if (user != null) {
                    list.put(new JSONObject().put("user", UserRoutes.render(user))
                            .put("text", entry.getValue().optString("text"))
                            .put("created_at", entry.getValue().optLong("created_at")));
                }
            }
            return UserRoutes.ok(new JSONObject().put("list", list));
        });
    }
}
