/*
 * The stand-in server's tags: all of them, and those whose name holds a keyword. When no tag is
 * named exactly the keyword, the answer is led by an entry of id -1 for it (a new tag).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class TagRoutes {
    static void register(final StubServer server) {
        server.route("/group/tags/list", request -> UserRoutes.ok(server.store.optJSONArray("tags")));
        server.route("/group/tags/search", request -> {
            String keyword = request.param("keyword");
            JSONArray tags = server.store.optJSONArray("tags");
            JSONArray out = new JSONArray();
            boolean exact = false;
            for (int i = 0; i < tags.length(); i++) {
                String name = tags.optJSONObject(i).optString("name");
                if (name.contains(keyword)) {
                    out.put(tags.optJSONObject(i));
                    exact |= name.equals(keyword);
                }
            }
            if (!exact) {
                JSONArray led = new JSONArray().put(new JSONObject().put("id", -1).put("name", keyword));
                for (int i = 0; i < out.length(); i++) {
                    led.put(out.opt(i));
                }
                out = led;
            }
            return UserRoutes.ok(out);
        });
    }
}
