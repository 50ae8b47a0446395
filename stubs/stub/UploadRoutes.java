/*
 * The stand-in server's picture store, in place of the upload service: an uploaded picture (its
 * name and bytes, Base64) is kept in the store's "pictures" under a new address, which is answered.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

class UploadRoutes {
    static void register(final StubServer server) {
        server.route("/upload/image", request -> {
            String data = request.body.optString("data");
            if (Base64.getDecoder().decode(data).length == 0) {
                return UserRoutes.error(1, "empty file");
            }
            JSONArray pictures = server.store.optJSONArray("pictures");
            if (pictures == null) {
                pictures = new JSONArray();
                server.store.put("pictures", pictures);
            }
            String url = "https://images.example/upload/" + (pictures.length() + 1) + "_" + request.body.optString("name");
            pictures.put(new JSONObject().put("url", url).put("name", request.body.optString("name")).put("data", data));
            return UserRoutes.ok(new JSONObject().put("url", url));
        });
    }
}
