package cn.fenbedex.talkmoment.home.user.achievement;

import android.content.Context;
import android.widget.TextView;

/**
 * The line of a user's achievements under a "我的成就" menu row.
 */
public class AchievementView extends TextView {

    public AchievementView(Context context) {
        super(context);
        setTextSize(13);
    }
}
