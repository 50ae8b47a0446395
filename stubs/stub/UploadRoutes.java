/*
 * The stand-in server's picture store, in place of the upload service and the picture host: an
 * uploaded picture (its name and bytes, Base64) is kept in the store's "pictures" under a new
 * address on this server, which is answered. picture gives the bytes at an address: an uploaded
 * picture's own, or for the data file's pictures the plain picture of their kind kept in
 * stubs/pictures (avatar, group, cover, banner, post, egg, channel; a "_cover" is a cover).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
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
            String url = server.url() + "/upload/" + (pictures.length() + 1) + "_" + request.body.optString("name");
            pictures.put(new JSONObject().put("url", url).put("name", request.body.optString("name")).put("data", data));
            return UserRoutes.ok(new JSONObject().put("url", url));
        });
    }

    /** The bytes of the picture at the path on this server, or null when there is none. */
    static byte[] picture(StubServer server, String path) throws Exception {
        JSONArray pictures = server.store.optJSONArray("pictures");
        for (int i = 0; pictures != null && i < pictures.length(); i++) {
            if (pictures.optJSONObject(i).optString("url").equals(server.url() + path)) {
                return Base64.getDecoder().decode(pictures.optJSONObject(i).optString("data"));
            }
        }
        if (!path.matches("/\\w+/[^/]+\\.(png|jpg)")) {
            return null;
        }
        File file = new File("stubs/pictures/" + (path.contains("_cover.") ? "cover" : path.split("/")[1]) + ".png");
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
}
