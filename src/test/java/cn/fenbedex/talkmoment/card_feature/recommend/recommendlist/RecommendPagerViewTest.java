/*
 * Exercises the home screen's first page, a header over a ViewPager of post lists, against the
 * server's store. Tests reach widgets by child index in the header: child 2 switches to the second
 * list, child 4 is the sliding indicator and child 5 is the time reward. They read each list's top
 * post through first(), which yields null until a combination card sits first. Store edits and
 * jumps of the looper clock then show reloading, auto scroll, tab switching, the reward countdown
 * and its claim, and that a detached reward widget can be collected.
 */
package cn.fenbedex.talkmoment.card_feature.recommend.recommendlist;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.card_feature.task.WaLikeView;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.widget.TimeRewardView;
import stub.StubServer;
import unnamed.SessionManager;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendPagerViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;
    private WaMainActivity activity;
    private RecommendPagerView home;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        activity = Robolectric.setupActivity(WaMainActivity.class);
        // HomeLayout's first page
        home = activity.getMainView().getHomeView();
    }

    /**
     * Null also means not loaded yet: an empty list or any other kind of first child gives null,
     * so awaits on it keep polling.
     */
    private static String first(WaLikeView page) {
        View card = page.mChatListView.getChildAt(0);
        return card instanceof WaGroupStreamCombinationCard ? ((WaGroupStreamCombinationCard) card).mModel.post.text : null;
    }

    /** The seconds an "m:ss" countdown shows. */
    private static int seconds(TextView timer) {
        // For "4:59" this gives 4 * 60 + 59 = 299; a text without a colon throws.
        String[] parts = timer.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void recommendShowsMostLikedFirstReloadsAndScrolls() throws Exception {
        final WaRecommendView page = home.getRecommendView();
        TestEnv.await(() -> first(page) != null);
        assertEquals("傍晚的外滩", first(page));

        // A post with like_count 99 goes straight into the store, and after refreshCurrent it must
        // come first.
        server.store.getJSONArray("posts").put(new JSONObject("{id: 30009, group: 'g2001', uid: 10004, text: '今晚谁来', images: [], created_at: 1717260000000, like_count: 99}"));
        home.refreshCurrent();
        TestEnv.await(() -> "今晚谁来".equals(first(page)));

        // Auto scroll moves the list within one second of looper time; once stopped, the offset
        // holds, and scrollToTop brings it back to 0 within 100 ms.
        home.startAutoScroll();
        idle(1000);
        int moved = page.mChatListView.computeVerticalScrollOffset();
        assertTrue(moved > 0);
        home.stopAutoScroll();
        idle(1000);
        assertEquals(moved, page.mChatListView.computeVerticalScrollOffset());
        home.scrollToTop();
        idle(100);
        assertEquals(0, page.mChatListView.computeVerticalScrollOffset());
    }

    @Test
    public void tappingSquareSlidesTheIndicatorAndShowsNewestPosts() throws Exception {
        ViewGroup header = (ViewGroup) home.getChildAt(0);
        ViewPager pager = (ViewPager) home.getChildAt(1);
        View indicator = header.getChildAt(4);
        // The indicator's left is read after 100 ms of looper time and is the base that later
        // positions are compared with.
        idle(100);
        int left = indicator.getLeft();

        // Within 400 ms, a tap on header child 2 must make page 1 current and move the indicator
        // to the right.
        header.getChildAt(2).performClick();
        idle(400);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicator.getLeft() > left);
        WaLikeView square = null;
        // Any pager child that is not the recommend list is taken as the square list; if there are
        // several, the last one wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(pager.getChildAt(i) instanceof WaRecommendView)) {
                square = (WaLikeView) pager.getChildAt(i);
            }
        }
        final WaLikeView page = square;
        TestEnv.await(() -> first(page) != null);
        assertEquals("周末去看海", first(page));

        // a swipe back moves the indicator back
        pager.setCurrentItem(0);
        idle(400);
        assertEquals(left, indicator.getLeft());
    }

    @Test
    public void timeRewardCountsDownAndClaimsTheBeansTheServerCredits() throws Exception {
        // The time reward is header child 5; inside it, child 0 is the countdown text and child 1
        // is the icon shown once the time is up.
        TimeRewardView reward = (TimeRewardView) ((ViewGroup) home.getChildAt(0)).getChildAt(5);
        TextView timer = (TextView) reward.getChildAt(0);
        View icon = reward.getChildAt(1);
        // it started with the main screen: a second later it shows one second less (a tick that
        // came due as the screen was set up runs first)
        idle(0);
        // The countdown must lie between 290 and 300 seconds (for example "4:58" = 298), then show
        // exactly one less after 1000 ms.
        int left = seconds(timer);
        assertTrue(left > 290 && left <= 300);
        idle(1000);
        assertEquals(left - 1, seconds(timer));

        // Tapping the countdown opens a dialog that is found by its texts, and its close button
        // detaches it at once.
        timer.performClick();
        View close = find(activity.getRootView(), "我知道了");
        assertTrue(find(activity.getRootView(), "时段奖励").isAttachedToWindow());
        close.performClick();
        assertFalse(close.isAttachedToWindow());

        // Five minutes of looper time end the countdown: the icon shows and the timer is gone.
        idle(5 * 60 * 1000);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());

        // signed out, the tap signs in
        icon.performClick();
        TestEnv.await(() -> SessionManager.getInstance().isLoggedIn());
        // The 600 ms let the app's gap between taps pass before the second tap, which claims the
        // reward.
        idle(600);
        icon.performClick();
        // The claim shows in the store as 130 beans on its first user, with the timer back at 5:00
        // and a toast showing the credited total.
        TestEnv.await(() -> server.store.getJSONArray("users").getJSONObject(0).getInt("beans") == 130);
        TestEnv.await(() -> timer.getVisibility() == View.VISIBLE);
        assertEquals("5:00", timer.getText().toString());
        assertTrue(find(shadowOf(activity.getApplication()).getShownToasts().get(0).getView(), TextView.class, "获得10聊豆，共130聊豆") != null);
    }

    @Test
    public void aTimeRewardTakenOffTheScreenIsLetGo() throws Exception {
        TimeRewardView reward = new TimeRewardView(activity);
        activity.getRootView().addView(reward);
        idle(2000);
        activity.getRootView().removeView(reward);
        // once the shake under way has ended, nothing holds the widget any more
        WeakReference<TimeRewardView> left = new WeakReference<>(reward);
        // Dropping the local reference leaves the weak reference as the test's only hold; garbage
        // collection is then requested up to five times, 50 ms apart.
        reward = null;
        idle(2000);
        for (int i = 0; i < 5 && left.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(left.get());
    }
}
