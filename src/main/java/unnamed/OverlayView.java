package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/** A layer of views laid over a screen, the latest on top (AppManager.showOverlay). */
public class OverlayView extends FrameLayout {
    public OverlayView(Context context) {
        super(context);
    }
}
