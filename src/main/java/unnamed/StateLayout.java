/*
 * Wraps one content view in a FrameLayout whose other children are three full-size panels for
 * loading, empty and error, all built and attached in the constructor. Every state change goes
 * through show(), which leaves only the chosen child visible and sets the rest GONE; with no
 * content yet, showContent hides everything. finishLoading reads the StateConfig given by
 * setConfig, so the config has to be set before a load ends for the empty panel ever to appear.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds a content view and shows, in its place, one of: loading, empty (from the StateConfig) or
 * an error that a tap retries.
 */
public class StateLayout extends FrameLayout {
    private View content;

    private final LinearLayout loadingView;

    private final LinearLayout emptyView;

    private final ImageView emptyIcon;

    private final TextView emptyText;

    private final LinearLayout errorView;

    private final TextView retryText;

    private StateConfig config;

    private OnClickListener retryListener;

    private boolean canRetry;

    public StateLayout(Context context) {
        super(context);

        loadingView = panel(context);
        loadingView.addView(new ProgressBar(context), new LinearLayout.LayoutParams(LayoutUtils.dp(36), LayoutUtils.dp(36)));
        loadingView.addView(label(context, "加载中..."));

        emptyView = panel(context);
        emptyIcon = new ImageView(context);
        emptyView.addView(emptyIcon);
        emptyText = label(context, "");
        emptyView.addView(emptyText);

        errorView = panel(context);
        errorView.addView(label(context, "加载失败"));
        retryText = label(context, "点击重试");
        retryText.setTextColor(0xFF54C1FF);
        errorView.addView(retryText);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: showError(false) clears canRetry, so taps on the panel
                // then do nothing even when a listener is set.
                if (canRetry && retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });

        // content is still null here, so this hides all three panels until setContent or a state
        // call.
        showContent();
    }

    private LinearLayout panel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return panel;
    }

    private TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(14);
        label.setTextColor(0xFF999999);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, LayoutUtils.dp(8), 0, 0);
        return label;
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Index 0 puts the content beneath the panels in drawing order. Because the old view is
        // removed first, only one content child is held at a time.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    public void setConfig(StateConfig config) {
        this.config = config;
        // The config's fields are read at once, so a null config throws here.
        emptyIcon.setImageResource(config.emptyIcon);
        emptyText.setText(config.emptyText);
    }

    public void setOnRetryListener(OnClickListener listener) {
        retryListener = listener;
    }

    private void show(View shown) {
        if (content != null) {
            content.setVisibility(shown == content ? VISIBLE : GONE);
        }
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(content);
    }

    /**
     * Ends loading: the empty view when nothing was found and the config asks for it, else the
     * content.
     */
    public void finishLoading(boolean empty) {
        // Without a config, or with showEmptyView false, an empty result still shows the content.
        if (empty && config != null && config.showEmptyView) {
            show(emptyView);
        } else {
            show(content);
        }
    }

    public void showError() {
        showError(true);
    }

    /**
     * The error view; with retry, it says "点击重试" and a tap calls the retry listener.
     */
    public void showError(boolean retry) {
        canRetry = retry;
        // The retry label is hidden rather than removed, so the panel still shows its failure line
        // either way.
        retryText.setVisibility(retry ? VISIBLE : GONE);
        show(errorView);
    }
}
