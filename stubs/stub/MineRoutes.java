/*
 * The stand-in server's "mine" tab: a user's profile (friends, level progress), friends, chat
 * beans, the avatar, the daily sign-in, the lottery, and the user's posts, likes, comments and favorites.
 * Friendships are the store's "friends" pairs; likes, comments and favorites its lists of those
 * names; prizes its "prizes". Experience: level L runs from (L-1)*100 to L*100 exp.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class MineRoutes {
    static final int LOTTERY_COST = 10;

    private static final Random random = new Random();

    static void register(final StubServer server) {
        final JSONObject store = server.store;
        server.route("/user/app/get/profile", request -> {
            JSONObject user = UserRoutes.byUid(store, request.intParam("uid", 0));
            if (user == null) {
                return UserRoutes.error(1, "no such user");
            }
            int level = user.optInt("level", 1);
            int exp = user.optInt("exp");
            JSONArray flowers = user.optJSONArray("flowers");
            return UserRoutes.ok(new JSONObject()
                    .put("user", UserRoutes.render(user))
                    .put("friend_status", friendsOf(store, user.optInt("uid")).contains(request.intParam("client_uid", 0)) ? 1 : 0)
                    .put("friends_count", friendsOf(store, user.optInt("uid")).size())
                    .put("flowers", flowers == null ? new JSONArray() : flowers)
                    .put("point_level", new JSONObject()
                            .put("score", exp - (level - 1) * 100).put("delta", Math.max(0, level * 100 - exp))));
        });
        server.route("/user/app/update/avatar", request -> {
            JSONObject user = UserRoutes.byUid(store, request.intParam("uid", 0));
            return user == null ? UserRoutes.error(1, "no such user") : UserRoutes.ok(UserRoutes.render(user.put("avatar", request.param("avatar"))));
        });
        server.route("/user/app/get/friends", request -> {
            JSONArray friends = new JSONArray();
            for (int uid : friendsOf(store, request.intParam("uid", 0))) {
                friends.put(UserRoutes.render(UserRoutes.byUid(store, uid)));
            }
            return UserRoutes.ok(friends);
        });
        server.route("/points_center/user/app/beans", request -> {
            JSONObject user = UserRoutes.byUid(store, request.intParam("uid", 0));
            return user == null ? UserRoutes.error(1, "no such user") : UserRoutes.ok(new JSONObject().put("balance", user.optInt("beans")));
        });
        server.route("/points_center/user/app/sign/status", request -> {
            JSONObject user = UserRoutes.byUid(store, request.intParam("uid", 0));
            if (user == null) {
                return UserRoutes.error(1, "no such user");
            }
            JSONObject sign = user.optJSONObject("sign_in");
            boolean today = sign != null && LocalDate.now().toString().equals(sign.optString("date"));
            return UserRoutes.ok(new JSONObject().put("signed_today", today).put("days", streak(sign))
                    .put("balance", user.optInt("beans")));
        });
        // A sign-in a day; the reward is 5 beans a day of the streak, at most 35.
        server.route("/points_center/user/app/sign", request -> {
            JSONObject user = UserRoutes.byUid(store, request.intParam("uid", 0));
            if (user == null) {
                return UserRoutes.error(1, "no such user");
            }
            JSONObject sign = user.optJSONObject("sign_in");
            if (sign != null && LocalDate.now().toString().equals(sign.optString("date"))) {
                return UserRoutes.error(2, "今天已经签到过了");
            }
            int days = streak(sign) + 1;
            int reward = Math.min(days, 7) * 5;
            user.put("sign_in", new JSONObject().put("date", LocalDate.now().toString()).put("days", days));
            user.put("beans", user.optInt("beans") + reward);
            return UserRoutes.ok(new JSONObject().put("days", days).put("reward", reward).put("balance", user.optInt("beans")));
        });
        server.route("/points_center/lottery/prizes", request ->
                UserRoutes.ok(new JSONObject().put("cost", LOTTERY_COST).put("prizes", store.optJSONArray("prizes"))));
        server.route("/points_center/lottery/draw", request -> {
            JSONObject user = UserRoutes.byUid(store, request.intParam("uid", 0));
            if (user == null) {
                return UserRoutes.error(1, "no such user");
            }
            if (user.optInt("beans") < LOTTERY_COST) {
                return UserRoutes.error(2, "聊豆不足");
            }
            JSONArray prizes = store.optJSONArray("prizes");
            JSONObject prize = prizes.optJSONObject(random.nextInt(prizes.length()));
            user.put("beans", user.optInt("beans") - LOTTERY_COST + prize.optInt("beans"));
            return UserRoutes.ok(new JSONObject().put("prize", prize).put("balance", user.optInt("beans")));
        });
        server.route("/user/app/get/posts", request -> {
            List<JSONObject> items = new ArrayList<>();
            JSONArray posts = store.optJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                if (posts.optJSONObject(i).optInt("uid") == request.intParam("uid", 0)) {
                    items.add(renderPost(store, posts.optJSONObject(i)));
                }
            }
            items.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
            return UserRoutes.ok(page(items, request));
        });
        server.route("/user/app/get/likes", request -> UserRoutes.ok(page(postsOf(store, "likes", request), request)));
        server.route("/user/app/get/favorites", request -> UserRoutes.ok(page(postsOf(store, "favorites", request), request)));
        // Each comment with the post it is on.
        server.route("/user/app/get/comments", request -> UserRoutes.ok(page(postsOf(store, "comments", request), request)));
        // The numbers of the phone's address book that are accounts here, as users.
        server.route("/user/app/contacts/match", request -> {
            JSONArray phones = request.body.optJSONArray("phones");
            JSONArray found = new JSONArray();
            JSONArray users = store.optJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (GroupRoutes.contains(phones, users.optJSONObject(i).optString("account"))) {
                    found.put(UserRoutes.render(users.optJSONObject(i)).put("account", users.optJSONObject(i).optString("account")));
                }
            }
            return UserRoutes.ok(found);
        });
    }

    /** The days in a row the user signed in, counting yesterday or today as the last day. */
    private static int streak(JSONObject sign) {
        if (sign == null) {
            return 0;
        }
        LocalDate last = LocalDate.parse(sign.optString("date"));
        return last.isBefore(LocalDate.now().minusDays(1)) ? 0 : sign.optInt("days");
    }

    static List<Integer> friendsOf(JSONObject store, int uid) {
        List<Integer> friends = new ArrayList<>();
        JSONArray pairs = store.optJSONArray("friends");
        for (int i = 0; i < pairs.length(); i++) {
            JSONArray pair = pairs.optJSONArray(i);
            if (pair.optInt(0) == uid || pair.optInt(1) == uid) {
                friends.add(pair.optInt(0) == uid ? pair.optInt(1) : pair.optInt(0));
            }
        }
        return friends;
    }

    /** The user's entries of the list (likes, favorites, comments), newest first, each with its post. */
    private static List<JSONObject> postsOf(JSONObject store, String list, StubServer.Request request) throws Exception {
        List<JSONObject> entries = new ArrayList<>();
        JSONArray all = store.optJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("uid") == request.intParam("uid", 0)) {
                entries.add(all.optJSONObject(i));
            }
        }
        entries.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
        List<JSONObject> items = new ArrayList<>();
        JSONArray posts = store.optJSONArray("posts");
        for (JSONObject entry : entries) {
            for (int i = 0; i < posts.length(); i++) {
                if (posts.optJSONObject(i).optInt("id") == entry.optInt("post")) {
                    JSONObject post = renderPost(store, posts.optJSONObject(i));
                    items.add(entry.has("text") ? post.put("comment", entry.optString("text")) : post);
                }
            }
        }
        return items;
    }

    /** A post as a list row shows it: text, first picture, author and group. */
    static JSONObject renderPost(JSONObject store, JSONObject post) throws Exception {
        JSONArray images = post.optJSONArray("images");
        JSONObject group = GroupRoutes.find(store, "id", post.optString("group"));
        JSONObject author = UserRoutes.byUid(store, post.optInt("uid"));
        return new JSONObject().put("id", post.optInt("id")).put("text", post.optString("text"))
                .put("thumb", images != null && images.length() > 0 ? images.optJSONObject(0).optString("thumb") : "")
                .put("author", author == null ? "" : author.optString("name"))
                .put("group_name", group == null ? "" : GroupRoutes.summary(store, group).optString("name"))
                .put("like_count", post.optInt("like_count")).put("created_at", post.optLong("created_at"));
    }

    /** Page "page" (from 0) of "limit" items (10 by default). */
    private static JSONArray page(List<JSONObject> items, StubServer.Request request) {
        JSONArray out = new JSONArray();
        for (JSONObject item : PostRoutes.page(items, request, 10)) {
            out.put(item);
        }
        return out;
    }
}
