package unnamed;

/** The session under another name: see SessionManager. */
public class UserManager {
    public static SessionManager getInstance() {
        return SessionManager.getInstance();
    }
}
