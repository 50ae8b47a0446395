/*
 * Checks the home carousel against the server: a helper adds a fresh BannerView to the activity's
 * root and waits until its pager's adapter holds items, and each test then drives that pager with
 * Robolectric's looper clock. TestEnv, as a rule, starts a new server before each test and tears
 * it and the app's managers down after it, so each test builds its own activity. Card tests search
 * only the pager children already built, pick one by its model's jump type, tap it and check what
 * opens.
 */
package cn.fenbedex.talkmoment.banner;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaRecyclePager;
import stub.StubServer;
import unnamed.HttpClient;

import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;
    private WaMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        activity = Robolectric.setupActivity(WaMainActivity.class);
    }

    /**
     * The banner's request is answered while TestEnv.await turns the main looper, so the pager is
     * returned only once that answer has filled its adapter.
     */
    private WaRecyclePager loadedPager() throws Exception {
        BannerView banner = new BannerView(activity);
        activity.getRootView().addView(banner);
        final WaRecyclePager pager = (WaRecyclePager) banner.getChildAt(0);
        TestEnv.await(() -> pager.getAdapter().size() > 0);
        return pager;
    }

    @Test
    public void showsTheServersBannersRepeatedUpToFiveAndAdvancesWhileShownUntilTouched() throws Exception {
        WaRecyclePager pager = loadedPager();
        // The load must have asked the banner path with a uid query parameter, and the adapter
        // then counts 6 items.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/group/recommend/lego/get") && r.query.containsKey("uid")));
        assertEquals(6, pager.getAdapter().size());
        int first = pager.getCurrentItem();

        // 8100 ms of looper time is enough for exactly one advance, as the assert after it shows.
        idle(8100);
        assertEquals(first + 1, pager.getCurrentItem());

        // out of its window it stands still, and goes on once it is back
        View banner = (View) pager.getParent();
        // While detached from the window, 20 s of looper time leave the item unchanged; once the
        // banner is added back, 8100 ms move it on by one more.
        activity.getRootView().removeView(banner);
        idle(20000);
        assertEquals(first + 1, pager.getCurrentItem());
        activity.getRootView().addView(banner);
        idle(8100);
        assertEquals(first + 2, pager.getCurrentItem());

        long now = SystemClock.uptimeMillis();
        // A touch-down sent through the banner's dispatch stops the advancing: 20 s later the item
        // is still first + 2.
        pager.getParent().requestDisallowInterceptTouchEvent(false);
        ((View) pager.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(20000);
        assertEquals(first + 2, pager.getCurrentItem());
    }

    @Test
    public void withTheServerDownItShowsTheCachedBanners() throws Exception {
        loadedPager();
        // After the server is stopped and the client is pointed at its address again, the second
        // banner's request fails, so its 6 items come from what the first load kept.
        server.stop();
        HttpClient.setServer(server.url());
        assertEquals(6, loadedPager().getAdapter().size());
    }

    /** The loaded carousel's card of the jump type. */
    private WaBannerItem card(String jumpType) throws Exception {
        // Only children the pager has already built are searched, not every adapter item, and a
        // jump type with no built card fails the test.
        WaRecyclePager pager = loadedPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            WaBannerItem item = (WaBannerItem) pager.getChildAt(i);
            if (jumpType.equals(item.getModel().jumpType)) {
                return item;
            }
        }
        throw new AssertionError("no " + jumpType + " card built");
    }

    @Test
    public void tappingACardOpensItsJump() throws Exception {
        WaBannerItem item = card("url");
        // Tapping the url card starts an activity whose data is the card's jumpKey parsed as a
        // Uri.
        item.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse(item.getModel().jumpKey), opened.getData());
    }

    @Test
    public void aGroupCardShowsTheFetchedGroupAndOpensItsPage() throws Exception {
        final WaBannerItem item = card("group");
        // The group card's model gets its fansGroup from a later fetch, so the test waits for it
        // before checking id g2001 and an avatar, then waits for the group page to come on top.
        TestEnv.await(() -> item.getModel().fansGroup != null);
        assertEquals("g2001", item.getModel().fansGroup.id);
        assertNotNull(item.getModel().fansGroup.avatar);
        item.performClick();
        TestEnv.await(() -> top() instanceof FansGroupView);
    }

    @Test
    public void aPostCardOpensThePost() throws Exception {
        // The post page counts as open once something other than the main view is on top and its
        // visible texts begin with the expected sequence.
        card("lego").performClick();
        // the post page: its group's name over the post's card
        TestEnv.await(() -> top() != activity.getMainView() && texts(top()).startsWith("摄影爱好者|摄影爱好者|夏天|傍晚的外滩|"));
    }
}
