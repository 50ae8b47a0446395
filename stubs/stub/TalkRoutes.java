/*
 * The stand-in server's talk tab: a user's private conversations, one per other user, with the
 * last message either way, newest first; the messages between two users, oldest first; sending
 * one. Messages are the store's "messages" ({from, to, text, created_at}).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TalkRoutes {
    static void register(final StubServer server) {
        server.route("/chat/app/conversation/list", request -> {
            int uid = request.intParam("uid", 0);
            Map<Integer, JSONObject> last = new LinkedHashMap<>();
            for (JSONObject message : messagesOf(server.store, uid)) {
                last.putIfAbsent(other(message, uid), message);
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
        server.route("/chat/app/message/list", request -> {
            int uid = request.intParam("uid", 0);
            List<JSONObject> messages = messagesOf(server.store, uid);
            Collections.reverse(messages);
            JSONArray list = new JSONArray();
            for (JSONObject message : messages) {
                if (other(message, uid) == request.intParam("with", 0)) {
                    list.put(message);
                }
            }
            return UserRoutes.ok(new JSONObject().put("list", list));
        });
        server.route("/chat/app/message/send", request -> {
            JSONObject message = new JSONObject().put("from", request.intParam("from", 0))
                    .put("to", request.intParam("to", 0)).put("text", request.param("text"))
                    .put("created_at", System.currentTimeMillis());
            server.store.getJSONArray("messages").put(message);
            return UserRoutes.ok(message);
        });
    }

    /** The user's messages, sent or received, newest first. */
    private static List<JSONObject> messagesOf(JSONObject store, int uid) {
        List<JSONObject> messages = new ArrayList<>();
        JSONArray all = store.optJSONArray("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject message = all.optJSONObject(i);
            if (message.optInt("from") == uid || message.optInt("to") == uid) {
                messages.add(message);
            }
        }
        messages.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
        return messages;
    }

    /** The other user of a message of the user's. */
    private static int other(JSONObject message, int uid) {
        return message.optInt("from") == uid ? message.optInt("to") : message.optInt("from");
    }
}
