/*
 * The stand-in server's points centre: the time reward. A claim names a period of the user's time
 * in the app (start_time, end_time, in ms); a full period (PERIOD, the app's countdown) earns
 * REWARD beans, a shorter one its share. Time already claimed (up to the user's "stay_until")
 * earns nothing again: a claim of such time alone is answered with a message instead of beans.
 */
package stub;

import org.json.JSONObject;

class PointsRoutes {
    static final long PERIOD = 5 * 60 * 1000;
    static final int REWARD = 10;

    static void register(final StubServer server) {
        server.route("/points_center/user/app/stay", request -> {
            JSONObject user = UserRoutes.byUid(server.store, request.intParam("uid", 0));
            if (user == null) {
                return UserRoutes.error(1, "no such user");
            }
            long end = request.body.optLong("end_time");
            long start = Math.max(request.body.optLong("start_time"), user.optLong("stay_until"));
            if (end <= start) {
                return UserRoutes.ok(new JSONObject().put("message", "这段时间的奖励已经领过了"));
            }
            int beans = (int) (REWARD * Math.min(end - start, PERIOD) / PERIOD);
            user.put("beans", user.optInt("beans") + beans).put("stay_until", end);
            return UserRoutes.ok(new JSONObject().put("beans", new JSONObject()
                    .put("total_bean_delta", beans).put("total_bean", user.optInt("beans"))));
        });
    }
}
