package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The main screen's root view (AppManager.chatContainer): the main view, a PageMarkerView, then
 * the layers that AppManager puts pages, overlays, floating views and dialogs in.
 */
public class ChatContainer extends FrameLayout {
    public ChatContainer(Context context) {
        super(context);
    }
}
