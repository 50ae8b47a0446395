/* The stand-in server's banner carousel: the store's banners, all of them or those of one jump type. */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

class BannerRoutes {
    static void register(final StubServer server) {
        server.route("/group/recommend/lego/get", request -> {
            String type = request.param("type");
            JSONArray banners = server.store.optJSONArray("banners");
            JSONArray list = new JSONArray();
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                if (type == null || "all".equals(type) || type.equals(banner.optString("jumpType"))) {
                    list.put(banner);
                }
            }
            return new JSONObject().put("list", list);
        });
    }
}
