package unnamed;

/** The session under another name: see SessionManager. */
public class LoginManager {
    public static SessionManager getInstance() {
        return SessionManager.getInstance();
    }
}
