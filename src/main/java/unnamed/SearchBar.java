/*
 * Builds a white bar as tall as the status bar plus the title bar, holding a rounded hint box and
 * two icon buttons that the constructor adds in order: the rank icon, then the create button.
 * Tapping the box opens SearchHomeLayout through AppManager unless it reports busy, and the create
 * button opens FansGroupCreateView with no listener. onMeasure sizes the box from whatever space
 * the visible icons leave, and onLayout walks the same icons in the same order, so the two must
 * agree on which views count and on their 8dp gaps.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.search.SearchHomeLayout;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupCreateView;

/**
 * A tab's search bar: a rounded box with the hint, which opens the search page when tapped, and
 * on its right the rank icon and the create button (it opens the group creation page), either of
 * which can be hidden. Like a title bar it covers the status bar too.
 */
public class SearchBar extends ViewGroup {
    private final TextView hintView;
    private final ImageView rankIcon;
    private final ImageView createButton;

    public SearchBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        hintView = new TextView(context);
        hintView.setTextSize(14);
        hintView.setTextColor(0xffa6a6a6);
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        hintView.setSingleLine();
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        hintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_input_icon, 0, 0, 0);
        hintView.setCompoundDrawablePadding(LayoutUtils.dp(6));
        hintView.setPadding(LayoutUtils.dp(10), 0, LayoutUtils.dp(10), 0);
        LayoutUtils.setRoundBackground(hintView, 0xFFF1F3F5, LayoutUtils.dp(17));
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while AppManager is busy, which it is right after a page is
                // pushed until that page settles.
                if (AppManager.getInstance().isBusy()) {
                    return;
                }
                AppManager.getInstance().openPage(new SearchHomeLayout(getContext()), new DialogCallbacks.PageListenerAdapter());
            }
        });
        addView(hintView);

        // Both icons are attached by icon() itself, so they exist before any visibility is set;
        // setting one GONE takes it out of both measuring and layout.
        rankIcon = icon(context, R.drawable.heat);
        createButton = icon(context, R.drawable.group_create_icon);
        createButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().openPage(new FansGroupCreateView(getContext()), null);
            }
        });
    }

    private ImageView icon(Context context, int resId) {
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageResource(resId);
        addView(icon);
        return icon;
    }

    public void setHintText(String hint) {
        hintView.setText(hint);
    }

    public void setRankIconVisibility(int visibility) {
        rankIcon.setVisibility(visibility);
    }

    public void setCreateButtonVisibility(int visibility) {
        createButton.setVisibility(visibility);
    }

    /** The icons are 34dp squares; the box takes what they leave, with 12dp side margins. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int icon = LayoutUtils.dp(34);
        int right = LayoutUtils.dp(12);
        // Each visible icon adds 34dp plus an 8dp gap to the right-hand reserve. With both shown
        // on a 360dp-wide bar, right = 12 + 42 + 42 = 96dp and the box gets 360 - 12 - 96 = 252dp;
        // with both gone it gets 336dp.
        for (View view : new View[]{rankIcon, createButton}) {
            if (view.getVisibility() != GONE) {
                LayoutUtils.measureSquare(view, icon);
                right += icon + LayoutUtils.dp(8);
            }
        }
        LayoutUtils.measureExactly(hintView, width - LayoutUtils.dp(12) - right, icon);
        setMeasuredDimension(width, LayoutUtils.getStatusBarHeight() + LayoutUtils.getTitleBarHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The box is centred in the title-bar band beneath the status bar. The icons reuse the
        // same top, which lines them up because both are 34dp high.
        int top = LayoutUtils.getStatusBarHeight() + (LayoutUtils.getTitleBarHeight() - hintView.getMeasuredHeight()) / 2;
        LayoutUtils.layoutAt(hintView, LayoutUtils.dp(12), top);
        int x = hintView.getRight() + LayoutUtils.dp(8);
        for (View view : new View[]{rankIcon, createButton}) {
            if (view.getVisibility() != GONE) {
                LayoutUtils.layoutAt(view, x, top);
                // After the last icon, x is 12 + (W - 108) + 8 + 42 + 34 = W - 12dp, matching the
                // 12dp right margin that onMeasure reserved.
                x += view.getMeasuredWidth() + LayoutUtils.dp(8);
            }
        }
    }
}
