/*
 * Shows a count as a small red rounded TextView that hides itself whenever the count is not
 * positive.
 */
package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.LayoutUtils;

/**
 * A red badge with the number of unread items, hidden at 0; more than 99 shows "99+". A dot-only
 * badge shows no number.
 */
public class UnreadBadge extends TextView {

    private final boolean dotOnly;

    public UnreadBadge(Context context, boolean dotOnly) {
        super(context);
        this.dotOnly = dotOnly;
        setTextSize(10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // A dot badge is an 8 dp circle with no side padding. A number badge is at least 16 dp
        // high and padded at the sides, so longer counts widen it into a pill.
        setMinWidth(LayoutUtils.dp(dotOnly ? 8 : 16));
        setMinHeight(LayoutUtils.dp(dotOnly ? 8 : 16));
        setPadding(dotOnly ? 0 : LayoutUtils.dp(4), 0, dotOnly ? 0 : LayoutUtils.dp(4), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffff4b4b);
        background.setCornerRadius(LayoutUtils.dp(8));
        setBackground(background);
        setVisibility(GONE);
    }

    public void setNum(int num) {
        // Zero or negative hides it. Above 99 it reads "99+", so 150 shows "99+" and 42 shows
        // "42".
        setVisibility(num > 0 ? VISIBLE : GONE);
        if (!dotOnly) {
            setText(num > 99 ? "99+" : String.valueOf(num));
        }
    }
}
