package unnamed;

/** What SessionManager tells about the signed-in user. */
public class SessionCallbacks {
    public interface AvatarCallback {
        void onAvatarChanged(String avatar);
    }

    public interface NicknameCallback {
        void onNicknameChanged(String nickname);
    }

    /** Answers SessionManager.request with the signed-in user's cover. */
    public interface Listener {
        void onResult(String cover);
    }
}
