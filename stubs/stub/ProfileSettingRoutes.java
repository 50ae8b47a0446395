/* The stand-in server's profile settings: setting the user's gender (1 male, 2 female). */
package stub;

import org.json.JSONObject;

class ProfileSettingRoutes {
    static void register(final StubServer server) {
        server.route("/user/app/update/gender", request -> {
            JSONObject user = UserRoutes.byUid(server.store, request.intParam("uid", 0));
            int gender = request.intParam("gender", 0);
            if (user == null) {
                return UserRoutes.error(1, "no such user");
            }
            if (gender != 1 && gender != 2) {
                return UserRoutes.error(2, "no such gender");
            }
            user.put("gender", gender);
            return UserRoutes.ok(UserRoutes.render(user));
        });
    }
}
