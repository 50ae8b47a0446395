package unnamed;

import android.content.Context;

/**
 * StateLayout under another name.
 */
public class StateView extends StateLayout {
    public StateView(Context context) {
        super(context);
    }

    /** Back to the content. */
    public void init() {
        showContent();
    }
}
