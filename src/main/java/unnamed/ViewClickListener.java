package unnamed;

import android.view.View;

/** SafeClickListener under another name; the body is onViewClick. */
public abstract class ViewClickListener extends SafeClickListener {
    public abstract void onViewClick(View view);

    @Override
    public final void onSafeClick(View view) {
        onViewClick(view);
    }
}
