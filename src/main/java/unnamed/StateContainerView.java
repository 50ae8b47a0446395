package unnamed;

import android.content.Context;

/**
 * StateLayout under another name.
 */
public class StateContainerView extends StateLayout {
    public StateContainerView(Context context) {
        super(context);
    }

    /** The error view with its retry. */
    public void showRetry() {
        showError(true);
    }
}
