/*
 * Checks that ViewListPager makes each of four plain views added with addPage its own child, and
 * that after a 720 by 1280 layout it does not take a touch-down, so it stays on item 0.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ViewListPagerTest {
    @Test
    public void keepsItsFixedPagesAndIgnoresSwipes() throws Exception {
        cn.fenbedex.talkmoment.TestEnv.settle();
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewListPager pager = new ViewListPager(activity);
        View[] pages = new View[4];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new View(activity);
            pager.addPage(pages[i]);
        }
        activity.setContentView(pager);
        // Measured and laid out by hand, so that the pager has a size when the touch arrives.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 1280);
        for (View page : pages) {
            assertSame(pager, page.getParent());
        }
        long now = SystemClock.uptimeMillis();
        // Returning false for the down at (300, 10) means the pager does not claim the gesture, so
        // no swipe can follow from it.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0)));
        assertEquals(0, pager.getCurrentItem());
    }
}
