package unnamed;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh container: pulling its content down at the top shows the spinner
 * and calls the refresh listener.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    public RefreshLayout(Context context) {
        super(context);
    }
}
