package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/*
 * Stand-in for the outside sign-in service, whose screens and account checks are not rebuilt.
 * Launching it signs in at once as the account its setting names (-Dtalkmoment.account, or
 * setAccount), through the server's /user/app/login, and hands the user it answers with to
 * SessionManager. An account the server does not know leaves the session signed out.
 */
public class LoginLauncher {
    private static final String LOGIN_URL = "https://chatbot.api.app.example/user/app/login";

    private static String account = System.getProperty("talkmoment.account", "13800000001");

    public static void setAccount(String name) {
        account = name;
    }

    public static void launch(Context context) {
        HttpClient.post(LOGIN_URL, "{\"account\":" + JSONObject.quote(account) + "}", new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                if (json != null && json.optInt("err_no", -1) == 0 && json.optJSONObject("result") != null) {
                    SessionManager.getInstance().signIn(json.optJSONObject("result"));
                } else {
                    Log.w("LoginLauncher", "sign-in refused: " + body);
                }
            }

            @Override
            protected void onFail() {
                Log.w("LoginLauncher", "sign-in service unreachable");
            }
        });
    }
}
