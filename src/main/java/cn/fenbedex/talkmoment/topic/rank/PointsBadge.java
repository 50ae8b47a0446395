package cn.fenbedex.talkmoment.topic.rank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A count with its icon in front (points, flowers). It wraps its content unless configure gives
 * it a fixed size, which also gives it a rounded background.
 */
public class PointsBadge extends TextView {

    private final Drawable icon;

    private int width;
    private int height;

    public PointsBadge(Context context, int iconRes, String text) {
        super(context);
        icon = context.getResources().getDrawable(iconRes);
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setTextSize(12);
        setTextColor(0xff424242);
        setText(text);
    }

    public void setIconLeftPadding(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * A fixed width and height, the icon drawn iconSize square and iconGap before the text.
     */
    public void configure(int width, int height, int iconSize, int iconGap) {
        this.width = width;
        this.height = height;
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(icon, null, null, null);
        setCompoundDrawablePadding(iconGap);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xfff2f4f7);
        background.setCornerRadius(height / 2f);
        setBackground(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
