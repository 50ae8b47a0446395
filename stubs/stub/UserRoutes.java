/*
 * The stand-in server's users: the sign-in stand-in, fetching a user and renaming one. Users are
 * the store's "users"; the sign-in service's account check is not rebuilt, so any known account
 * signs in.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users are looked up by the text of one field in the shared store, render copies only a fixed set
 * of fields, and ok and error build the err_no reply that the topic and upload routes also return.
 */
class UserRoutes {
    static void register(final StubServer server) {
        server.route("/user/app/login", request -> {
            JSONObject user = find(server.store, "account", request.param("account"));
            if (user == null) {
                return error(1, "no such account");
            }
            boolean newUser = !user.has("last_login");
            user.put("last_login", System.currentTimeMillis());
            return ok(render(user).put("new_user", newUser));
        });
        server.route("/user/app/get/user/by/uid", request -> {
            JSONObject user = byUid(server.store, request.intParam("uid", 0));
            return user == null ? error(1, "no such user") : ok(render(user));
        });
        server.route("/user/app/update/nickname", request -> {
            JSONObject user = byUid(server.store, request.intParam("uid", 0));
            String nickname = request.param("nickname");
            if (user == null) {
                return error(1, "no such user");
            }
            if (nickname == null || nickname.length() < 2) {
                return error(-3, "nickname too short");
            }
            user.put("name", nickname);
            return ok(render(user));
        });
    }

    static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("err_no", 0).put("result", result);
    }

    static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("err_no", code).put("err_msg", message);
    }

    static JSONObject byUid(JSONObject store, int uid) {
        return find(store, "uid", String.valueOf(uid));
    }

    private static JSONObject find(JSONObject store, String key, String value) {
        JSONArray users = store.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString(key).equals(value)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** A user as the app reads one. */
    static JSONObject render(JSONObject user) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"uid", "name", "avatar", "gender", "signature", "cover", "avatar_widget", "level", "beans", "role"}) {
            out.put(key, user.opt(key));
        }
        return out;
    }
}
