package unnamed;

/** What the owner of a shown PromptBar hears (AppManager.showDialog). */
public class PopupCallbacks {
    public interface Listener {
        /** The bar has left the screen, however it left. */
        void onRemove();

        void onShow();

        /** The user sent the bar away: Back, a tap outside or its cancel button. onRemove follows. */
        void onCancel();
    }
}
