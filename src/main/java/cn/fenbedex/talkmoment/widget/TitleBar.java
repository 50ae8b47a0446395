package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;

import unnamed.IconButton;
import unnamed.LayoutUtils;

/**
 * A page's title bar: a back button on the left, the title centred and an optional action button
 * on the right, in a band of title-bar height below the status bar. The bar covers the status
 * bar too, so its height is both. Back goes back a page unless setBackAction says otherwise.
 */
public class TitleBar extends ViewGroup {
    private static final int DARK = 0xFF333333;

    private final IconButton backButton;
    private final TextView titleView;
    private final IconButton actionButton;
    private UiTask backAction;
    private ActionCallback action;

    public TitleBar(Context context) {
        super(context);
        setBgAlpha(1f);

        backButton = new IconButton(context);
        backButton.setIconSize(LayoutUtils.dp(24));
        backButton.setImageResource(R.drawable.ww_back_white_ic);
        backButton.setFilterColor(DARK);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backAction != null) {
                    backAction.run();
                } else {
                    AppManager.getInstance().goBack();
                }
            }
        });
        addView(backButton);

        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(DARK);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        actionButton = new IconButton(context);
        actionButton.setIconSize(LayoutUtils.dp(24));
        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onAction();
                }
            }
        });
        addView(actionButton);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** A white background at the given opacity, 0 (clear) to 1. */
    public void setBgAlpha(float alpha) {
        setBackgroundColor(Color.argb(Math.round(alpha * 255), 255, 255, 255));
    }

    /** The back arrow white (for dark backgrounds) or dark. */
    public void setWhiteBackArrow(boolean white) {
        if (white) {
            backButton.clearColorFilter();
        } else {
            backButton.setFilterColor(DARK);
        }
    }

    /** The back button's picture, shown in its own colours. */
    public void setBackDrawable(int resId) {
        backButton.setImageResource(resId);
        backButton.clearColorFilter();
    }

    public IconButton getBackButton() {
        return backButton;
    }

    /** What back does instead of going back a page. */
    public void setBackAction(UiTask backAction) {
        this.backAction = backAction;
    }

    public void setActionDrawable(int resId) {
        actionButton.setImageResource(resId);
        actionButton.setVisibility(VISIBLE);
    }

    public void setAction(ActionCallback action) {
        this.action = action;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int band = LayoutUtils.getTitleBarHeight();

        LayoutUtils.measure(backButton, band, band);
        LayoutUtils.measure(actionButton, band, band);
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - band * 2), MeasureSpec.AT_MOST), 0);

        setMeasuredDimension(width, LayoutUtils.getStatusBarHeight() + band);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = LayoutUtils.getStatusBarHeight();
        int band = LayoutUtils.getTitleBarHeight();

        LayoutUtils.layout(backButton, 0, top);
        LayoutUtils.layout(actionButton, getMeasuredWidth() - band, top);
        LayoutUtils.layout(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2,
                top + (band - titleView.getMeasuredHeight()) / 2);
    }
}
