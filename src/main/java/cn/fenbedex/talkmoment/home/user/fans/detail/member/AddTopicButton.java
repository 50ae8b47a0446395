/*
 * A self-styled TextView: the constructor alone sets the "+ 添加" text, the blue text and a rounded
 * 1dp outline in the same blue, so nothing needs calling after creation. Click handling is left to
 * whoever adds the button.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.LayoutUtils;

/** The "+ 添加" pill beside a list of tags. */
public class AddTopicButton extends TextView {

    public AddTopicButton(Context context) {
        super(context);
        setText("+ 添加");
        setTextSize(12);
        setTextColor(0xFF54C1FF);
        setGravity(Gravity.CENTER);
        setPadding(LayoutUtils.dp(10), LayoutUtils.dp(3), LayoutUtils.dp(10), LayoutUtils.dp(3));
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(LayoutUtils.dp(12));
        border.setStroke(LayoutUtils.dp(1), 0xFF54C1FF);
        setBackground(border);
    }
}
