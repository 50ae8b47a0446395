package cn.fenbedex.talkmoment;

import unnamed.PersistentFlag;
import unnamed.SessionManager;

/** The signed-in user's id, as the session keeps it, and a few flags of that user's. */
public class UserSession {
    public static int getUid() {
        return SessionManager.getInstance().getUid();
    }

    public static boolean hasLogin() {
        return SessionManager.getInstance().isLoggedIn();
    }

    /** Whether the floating "speed pair" ball is wanted: the tip brings it out, dropping the ball turns it off. */
    public static boolean isSpeedPairEnabled() {
        return new PersistentFlag(WaApplication.sContext, "speed_pair_enabled", 3, false).getValue();
    }

    public static void setSpeedPairEnabled(boolean enabled) {
        new PersistentFlag(WaApplication.sContext, "speed_pair_enabled", 3, false).setValue(enabled);
    }

    public static boolean isVoiceHintShown() {
        return new PersistentFlag(WaApplication.sContext, "voice_hint_shown", 3, false).getValue();
    }

    public static void setVoiceHintShown(boolean shown) {
        new PersistentFlag(WaApplication.sContext, "voice_hint_shown", 3, false).setValue(shown);
    }
}
