package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.LayoutUtils;

/**
 * A strip that tells how many posts just came. It lies at the page's top, behind the title bar,
 * and reaches 32dp below it, where the count shows for two seconds.
 */
public class NewPostBanner extends TextView {

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public NewPostBanner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xff54c1ff);
        setPadding(0, LayoutUtils.getStatusBarHeight() + LayoutUtils.getTitleBarHeight(), 0, 0);
        setVisibility(GONE);
    }

    public void showCount(int count) {
        setText("来了" + count + "条随机投稿");
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, 2000);
    }

    /**
     * The width given, whatever the mode, and the title bar's height plus 32dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getPaddingTop() + LayoutUtils.dp(32), MeasureSpec.EXACTLY));
    }
}
