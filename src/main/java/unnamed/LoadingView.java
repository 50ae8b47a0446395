package unnamed;

import android.content.Context;

/**
 * LoadingLayout under another name.
 */
public class LoadingView extends LoadingLayout {
    public LoadingView(Context context) {
        super(context);
    }
}
