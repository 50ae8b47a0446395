package unnamed;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback2;

/**
 * An HttpClient callback split by outcome: onSuccess gets the body of an answer that came,
 * onFail is told when none did.
 */
public abstract class JsonResponseCallback implements HttpClient.HttpCallback {
    @Override
    public void onResponse(Exception error, String body) {
        if (error != null || body == null) {
            onFail();
        } else {
            onSuccess(body);
        }
    }

    public abstract void onSuccess(String body);

    protected abstract void onFail();

    /** Hands on the result of an answer that reports success (err_no 0), else null. */
    public static JsonResponseCallback resultOf(final ResultCallback2<JSONObject> callback) {
        return new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                callback.onResult(json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result"));
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        };
    }
}
