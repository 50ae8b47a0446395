package unnamed;

/** Told of sign-in and of changes to the signed-in user; override what is wanted. */
public abstract class UserStateListener {
    public void onLogin(int result) {
    }

    public void onLogout() {
    }

    public void onReset() {
    }

    public void onLevelChanged(int level) {
    }
}
