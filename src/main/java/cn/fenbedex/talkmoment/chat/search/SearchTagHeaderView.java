/*
 * Draws a white header with a blue tag title, single-line and ellipsized, above a grey subtitle
 * with fixed text. The title starts from the constructor value and can be replaced with
 * setTagValue. The header's height is fixed at twice headerHeight, and both texts start at the
 * same left inset.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.LayoutUtils;

public class SearchTagHeaderView extends FrameLayout{
    protected int sidePadding;
    protected int headerHeight;
    protected int innerPadding;

    public TextView titleView;
    private TextView subtitleView;
    private ImageView arrowView;
    private String tagText;
    /**
     * Static, so setting it on one header replaces it for every instance.
     */
    private static SearchTagListener tagListener;

    public void setOnTagListener(SearchTagListener listener){
        tagListener = listener;
    }

    public SearchTagHeaderView(@NonNull Context context, String value) {
        super(context);

        setBackgroundColor(Color.WHITE);
        tagText = value;
        headerHeight = LayoutUtils.dp(30);
        sidePadding = LayoutUtils.dp(12);
        innerPadding = LayoutUtils.dp(12);

        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xFF0048A0);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(12);
        subtitleView.setTextColor(0xFF808080);
        addView(subtitleView);

        arrowView = new ImageView(context);
        addView(arrowView);

        titleView.setText(tagText);
        subtitleView.setText("新话题");
    }

    public void setTagValue(String value) {
        titleView.setText(value);
        // New text can change the title's width, so layout is requested again.
        titleView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A first unconstrained measure; the second call below, with an AT_MOST width, sets the
        // size actually used.
        titleView.measure(0, 0);

        // Width left for text is the total minus the arrow, twice the side padding and the shared
        // margin; the title ellipsizes beyond it.
        int subTitleWidth = width - arrowView.getMeasuredWidth() - sidePadding * 2 - LayoutUtils.getMargin();
        titleView.measure(MeasureSpec.makeMeasureSpec(subTitleWidth, MeasureSpec.AT_MOST), 0);
        subtitleView.measure(MeasureSpec.makeMeasureSpec(subTitleWidth, MeasureSpec.AT_MOST), 0);

        // Fixed at 60dp regardless of content.
        setMeasuredDimension(width, headerHeight * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int posX = LayoutUtils.getMargin() + sidePadding;
        LayoutUtils.layoutAt(titleView, posX, LayoutUtils.dp(10));
        // The subtitle starts below the title's measured height, with the same 10dp top offset
        // added.
        LayoutUtils.layoutAt(subtitleView, posX, titleView.getMeasuredHeight() + LayoutUtils.dp(10));
    }
}
