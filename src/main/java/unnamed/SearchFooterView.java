package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The search page's loading sign: a spinner in the middle of the page while its first sections
 * load. It takes no touches, so the page stays usable under it.
 */
public class SearchFooterView extends FrameLayout {

    public SearchFooterView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutUtils.dp(36), LayoutUtils.dp(36), Gravity.CENTER));
        setVisibility(GONE);
    }

    public void startLoading() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    /** Hides the spinner; animated fades it out first. */
    public void stopLoading(boolean animated) {
        if (!animated) {
            setVisibility(GONE);
            return;
        }
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }
}
