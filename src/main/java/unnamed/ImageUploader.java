package unnamed;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the picture upload service (a cloud file store that answers each file's web
 * address). The file goes to the stand-in server, which keeps it and answers its address.
 */
public class ImageUploader {
    public interface UploadCallback {
        /** How much of the file is sent (0 to 1), and the file's name. */
        void onProgress(double percent, String name);

        void onFailure();

        void onSuccess(String url);
    }

    private static final String UPLOAD_URL = "https://api.app.example/upload/image";

    private static final ImageUploader instance = new ImageUploader();

    public static ImageUploader getInstance() {
        return instance;
    }

    /** Calls back on the main thread. */
    public void upload(String path, final UploadCallback callback) {
        final File file = new File(path);
        String body;
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            body = new JSONObject().put("name", file.getName())
                    .put("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).toString();
        } catch (IOException | JSONException e) {
            callback.onFailure();
            return;
        }
        HttpClient.post(UPLOAD_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String text) {
                JSONObject json = AppState.parseJson(text);
                if (json == null || json.optInt("err_no", -1) != 0) {
                    callback.onFailure();
                    return;
                }
                callback.onProgress(1, file.getName());
                callback.onSuccess(json.optJSONObject("result").optString("url"));
            }

            @Override
            protected void onFail() {
                callback.onFailure();
            }
        });
    }
}
