/*
 * Shows a centred grey line that quotes the keyword the groups section found nothing for.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.LayoutUtils;

/**
 * The groups section when the keyword matched no group.
 */
public class WaGroupSearchEmptyView extends TextView {

    public WaGroupSearchEmptyView(Context context, String keyword) {
        super(context);
        // The keyword is inserted as given between the quote marks.
        setText("没有找到与“" + keyword + "”相关的圈子");
        setTextSize(14);
        setTextColor(0xFF999999);
        setGravity(Gravity.CENTER);
        setPadding(LayoutUtils.dp(16), LayoutUtils.dp(24), LayoutUtils.dp(16), LayoutUtils.dp(24));
    }
}
