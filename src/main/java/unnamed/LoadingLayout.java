/*
 * Maps loading on and off onto the StateLayout's loading and content states; setLoading(true)
 * equals startLoading and setLoading(false) equals finishLoading.
 */
package unnamed;

import android.content.Context;

/**
 * StateLayout seen as loading or not.
 */
public class LoadingLayout extends StateLayout {
    public LoadingLayout(Context context) {
        super(context);
    }

    public void startLoading() {
        showLoading();
    }

    public void finishLoading() {
        showContent();
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            showContent();
        }
    }
}
