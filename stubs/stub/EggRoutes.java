/*
 * The stand-in server's chat eggs (聊蛋): the kinds a user holds, with how many of each. Eggs are
 * the store's "eggs", each with its holder's uid.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class EggRoutes {
    static void register(final StubServer server) {
        server.route("/user/app/get/eggs", request -> {
            JSONArray eggs = server.store.optJSONArray("eggs");
            JSONArray out = new JSONArray();
            for (int i = 0; i < eggs.length(); i++) {
                JSONObject egg = eggs.optJSONObject(i);
                if (egg.optInt("uid") == request.intParam("uid", 0)) {
                    out.put(egg);
                }
            }
            return UserRoutes.ok(out);
        });
    }
}
