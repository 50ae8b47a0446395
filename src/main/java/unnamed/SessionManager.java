package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.home.user.ProfileSettingView;

/**
 * Who is signed in: uid, nickname, avatar (and its frame), cover, sex and role, and whether the
 * account is new, kept in the "session" SharedPreferences so they outlast the process. Signing
 * in is the outside account service; LoginLauncher is its stand-in and hands the signed-in user to
 * signIn.
 */
public class SessionManager {
    private static final String UPDATE_NICKNAME_URL = "https://chatbot.api.app.example/user/app/update/nickname";
    private static final String UPDATE_AVATAR_URL = "https://chatbot.api.app.example/user/app/update/avatar";
    private static final String UPDATE_GENDER_URL = "https://chatbot.api.app.example/user/app/update/gender";

    private static SessionManager instance;

    private final List<SessionCallbacks.AvatarCallback> avatarCallbacks = new ArrayList<>();
    private final List<SessionCallbacks.NicknameCallback> nicknameCallbacks = new ArrayList<>();
    private final List<UserStateListener> userStateListeners = new ArrayList<>();
    private final UserInfo userInfo = new UserInfo();

    /** The signed-in user's editable details. */
    public class UserInfo {
        /** "male", "female", or "" while the user has not said. */
        public String getSex() {
            int gender = prefs().getInt("gender", 0);
            return gender == 1 ? "male" : gender == 2 ? "female" : "";
        }

        public void setNickname(String nickname) {
            prefs().edit().putString("nickname", nickname).apply();
            for (SessionCallbacks.NicknameCallback callback : new ArrayList<>(nicknameCallbacks)) {
                callback.onNicknameChanged(nickname);
            }
        }
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return WaApplication.sContext.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public int getUid() {
        return prefs().getInt("uid", 0);
    }

    public boolean isLoggedIn() {
        return getUid() != 0;
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }

    public boolean isNewUser() {
        return prefs().getBoolean("new_user", false);
    }

    /** Signed in with a nickname and a sex: what the pages that need a full profile ask. */
    public boolean isAccountReady() {
        return isLoggedIn() && !TextUtils.isEmpty(getNickname()) && !TextUtils.isEmpty(userInfo.getSex());
    }

    public String getNickname() {
        return prefs().getString("nickname", "");
    }

    public String getAvatarUrl() {
        return prefs().getString("avatar", "");
    }

    public String getAvatarWidget() {
        return prefs().getString("avatar_widget", "");
    }

    /** The user's role in the app: "super" for its super users, else "". */
    public String getRole() {
        return prefs().getString("role", "");
    }

    public UserInfo getCurrentUser() {
        return userInfo;
    }

    /** Answers with the signed-in user's cover picture. */
    public void request(SessionCallbacks.Listener listener) {
        listener.onResult(prefs().getString("cover", ""));
    }

    public void showLogin() {
        LoginLauncher.launch(WaApplication.sContext);
    }

    /** Opens the profile settings, where what the account still lacks is filled in. */
    public void showCompleteProfile() {
        AppManager.getInstance().pushPage(new ProfileSettingView(AppManager.getInstance().activity), null);
    }

    /** Makes the picture at the address the user's avatar on the server, then here; the callback gets the server's code. */
    public void updateAvatar(final String url, final ResultCallback2<Integer> callback) {
        String body = "{\"uid\":" + getUid() + ",\"avatar\":" + JSONObject.quote(url) + "}";
        HttpClient.post(UPDATE_AVATAR_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                int code = json == null ? -1 : json.optInt("err_no", -1);
                if (code == 0) {
                    prefs().edit().putString("avatar", url).apply();
                    for (SessionCallbacks.AvatarCallback listener : new ArrayList<>(avatarCallbacks)) {
                        listener.onAvatarChanged(url);
                    }
                }
                callback.onResult(code);
            }

            @Override
            protected void onFail() {
                callback.onResult(-1);
            }
        });
    }

    /**
     * Asks the server to rename the user. The callback gets the server's code: 0 done, -3 too
     * short, -1 when no answer came. The caller stores the new name (getCurrentUser().setNickname).
     */
    public void updateNickname(String nickname, final ResultCallback2<Integer> callback) {
        String body = "{\"uid\":" + getUid() + ",\"nickname\":" + JSONObject.quote(nickname) + "}";
        HttpClient.post(UPDATE_NICKNAME_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                callback.onResult(json == null ? -1 : json.optInt("err_no", -1));
            }

            @Override
            protected void onFail() {
                callback.onResult(-1);
            }
        });
    }

    /**
     * Asks the server to set the user's gender (1 male, 2 female) and keeps it once the server took
     * it. The callback gets the server's code: 0 done, -1 when no answer came.
     */
    public void updateGender(final int gender, final ResultCallback2<Integer> callback) {
        String body = "{\"uid\":" + getUid() + ",\"gender\":" + gender + "}";
        HttpClient.post(UPDATE_GENDER_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                int code = json == null ? -1 : json.optInt("err_no", -1);
                if (code == 0) {
                    prefs().edit().putInt("gender", gender).apply();
                }
                callback.onResult(code);
            }

            @Override
            protected void onFail() {
                callback.onResult(-1);
            }
        });
    }

    /** Keeps the user the sign-in service answered with and tells the listeners. */
    void signIn(JSONObject user) {
        prefs().edit()
                .putInt("uid", user.optInt("uid"))
                .putString("nickname", user.optString("name"))
                .putString("avatar", user.optString("avatar"))
                .putString("avatar_widget", user.optString("avatar_widget"))
                .putString("cover", user.optString("cover"))
                .putInt("gender", user.optInt("gender"))
                .putBoolean("new_user", user.optBoolean("new_user"))
                .putString("role", user.optString("role"))
                .apply();
        for (SessionCallbacks.NicknameCallback callback : new ArrayList<>(nicknameCallbacks)) {
            callback.onNicknameChanged(getNickname());
        }
        for (SessionCallbacks.AvatarCallback callback : new ArrayList<>(avatarCallbacks)) {
            callback.onAvatarChanged(getAvatarUrl());
        }
        for (UserStateListener listener : new ArrayList<>(userStateListeners)) {
            listener.onLogin(0);
        }
    }

    public void addAvatarCallback(SessionCallbacks.AvatarCallback callback) {
        avatarCallbacks.add(callback);
    }

    public void addNicknameCallback(SessionCallbacks.NicknameCallback callback) {
        nicknameCallbacks.add(callback);
    }

    public void addUserStateListener(UserStateListener listener) {
        userStateListeners.add(listener);
    }
}
