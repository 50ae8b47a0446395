/*
 * Lays out a horizontal row with a 14dp square icon and a single-line grey 12sp label beside it,
 * both centred vertically. Callers fill the icon by resource id and the label with setText after
 * construction; neither holds anything until then.
 */
package cn.fenbedex.talkmoment.topic.rank;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LayoutUtils;

/**
 * A topic's heat line: a small icon and the text beside it.
 */
public class HeatView extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public HeatView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutUtils.dp(14), LayoutUtils.dp(14)));

        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(0xff8d9fae);
        textView.setSingleLine();
        // The left padding puts a 4dp gap between the icon and the text, because the row itself
        // has no spacing between children.
        textView.setPadding(LayoutUtils.dp(4), 0, 0, 0);
        addView(textView);
    }

    public void setHeatIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
