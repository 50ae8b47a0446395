/*
 * Replaces a ViewPager's internal scroller with one that ignores the requested duration and uses
 * its own: 2000 ms unless setDuration changes it. Page changes therefore animate at a fixed pace.
 */
package cn.fenbedex.talkmoment.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class BannerScroller extends Scroller {

    private int     duration = 2000;

    public BannerScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }


    /**
     * Works through reflection on the pager's private mScroller field. On any failure the trace is
     * printed and the pager keeps its own scroller.
     */
    public void attachToPager(ViewPager viewPager) {
        try {
            Field declaredField = ViewPager.class.getDeclaredField("mScroller");

            declaredField.setAccessible(true);
            declaredField.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
