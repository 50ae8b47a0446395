package unnamed;

import cn.fenbedex.corelib.core.ResultCallback;

/** HttpClient's transport with the callback forms its callers use. */
public class NetworkCallbacks {
    /** The callback gets the body, or null when no answer arrived. */
    public static void post(String url, String body, final ResultCallback<String> callback) {
        HttpClient.post(url, body, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception error, String response) {
                callback.onResult(error == null ? response : null);
            }
        });
    }
}
