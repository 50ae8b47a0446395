package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.LayoutUtils;

/**
 * The last row of a paged list. It starts in the loading state and, whenever it comes into view
 * in that state, asks its listener for the next page. The owner switches it to "no more" once the
 * last page has arrived, or to an error that a tap retries.
 */
public class LoadMoreFooter extends LinearLayout {

    private static final int LOADING = 0;
    private static final int NO_MORE = 1;
    private static final int ERROR = 2;

    private int state = LOADING;

    private final ProgressBar progressBar;

    private final TextView textView;

    private FooterEvents.LoadMoreListener listener;

    public LoadMoreFooter(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LayoutParams lp = new LayoutParams(LayoutUtils.dp(18), LayoutUtils.dp(18));
        lp.rightMargin = LayoutUtils.dp(8);
        addView(progressBar, lp);

        textView = new TextView(context);
        textView.setTextSize(13);
        textView.setTextColor(0xFF999999);
        addView(textView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the error state reacts: a tap retries the page that failed.
                if (state == ERROR) {
                    showLoading();
                    requestMore();
                }
            }
        });

        showLoading();
    }

    public void setActionInterface(FooterEvents.LoadMoreListener listener) {
        this.listener = listener;
    }

    private void showLoading() {
        state = LOADING;
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    public void showNoMore() {
        state = NO_MORE;
        progressBar.setVisibility(GONE);
        textView.setText("没有更多了");
    }

    public void showError() {
        state = ERROR;
        progressBar.setVisibility(GONE);
        textView.setText("加载失败，点击重试");
    }

    /**
     * Follows its provider's load state: an error, or the end once nothing more exists.
     */
    public void showLoadState(boolean noMore, boolean error) {
        if (error) {
            showError();
        } else if (noMore) {
            showNoMore();
        }
    }

    /**
     * Asks for the next page while the footer is loading; in the other states it does nothing.
     * It may ask again before the page arrives, so the listener drops repeated requests.
     */
    private void requestMore() {
        if (state == LOADING && listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * The list adds the footer again after every change of its rows, so a footer still in view
     * after a page has arrived asks for the next one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestMore();
    }

    /**
     * Always the full width it is offered and 48 dp tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(LayoutUtils.dp(48), MeasureSpec.EXACTLY));
    }
}
