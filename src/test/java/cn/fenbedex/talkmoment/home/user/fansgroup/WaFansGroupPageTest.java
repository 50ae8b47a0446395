/*
 * Drives the fans-group page inside the main activity against the stub server and checks the
 * joined-groups strip, category rows, banner, refresh, the see-all link, the long-press menu and
 * the jumps to group and category pages. Each test first calls open, which starts the server,
 * signs in if asked, builds the activity and waits for four category rows. The helpers find views
 * by type or text under the page and poll with until, because data arrives through posted work on
 * the main looper. The server's JSON store is both what the page shows and what the tests inspect
 * after each action.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.banner.BannerView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaRecyclePager;
import stub.StubServer;
import unnamed.MainTabBar;

import static cn.fenbedex.talkmoment.TestEnv.field;
import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class WaFansGroupPageTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Set by open; tests both change its store before a reload and read it after an action.
     */
    private StubServer server;
    private WaMainActivity activity;
    private WaFansGroupPage page;

    /** The page as HomeLayout makes it, signed in as 10001 or not. */
    private void open(boolean signedIn) throws Exception {
        server = TestEnv.startServer();
        if (signedIn) {
            TestEnv.login();
        }
        activity = Robolectric.setupActivity(WaMainActivity.class);
        page = find(activity.getMainView(), WaFansGroupPage.class, null);
        until(() -> rows().getAdapter().size() == 4);
    }

    /** Idles the main looper, its clock running, until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        TestEnv.await(() -> {
            idle(50);
            return condition.call();
        });
    }

    private TextView text(String text) {
        return find(activity.getRootView(), TextView.class, text);
    }

    @SuppressWarnings("unchecked")
    private WaRecycleView<WaFansGroupPage.ClassifyGroups> rows() {
        return find(page, WaRecycleView.class, null);
    }

    private WaMyGroupsHorizantalRecyclerView strip() {
        return find(page, WaMyGroupsHorizantalRecyclerView.class, null);
    }

    /**
     * Joins the ids of the strip adapter's models with single spaces and trims the trailing one,
     * giving for example "g2001 g2003", so the strip's order can be compared as one string.
     */
    private String stripIds() {
        StringBuilder ids = new StringBuilder();
        for (Object group : strip().mRecycleView.getAdapter()) {
            ids.append(((cn.fenbedex.talkmoment.common.base_model.FansGroupModel) group).id).append(' ');
        }
        return ids.toString().trim();
    }

    /**
     * A horizontal recycler only has views for the positions on screen, so on each miss the strip
     * is scrolled to its last position and the search is retried on the next poll.
     */
    private WaFansGroupPage.MyJoinedGroupItem tile(String id) throws Exception {
        until(() -> {
            if (item(id) != null) {
                return true;
            }
            strip().mRecycleView.scrollToPosition(strip().mRecycleView.getAdapter().getItemCount() - 1);
            return false;
        });
        return item(id);
    }

    /**
     * Tiles whose model is still null are skipped, so only a bound tile with a matching id is
     * returned.
     */
    private WaFansGroupPage.MyJoinedGroupItem item(String id) {
        return (WaFansGroupPage.MyJoinedGroupItem) find(page, v -> v instanceof WaFansGroupPage.MyJoinedGroupItem
                && ((WaFansGroupPage.MyJoinedGroupItem) v).getModel() != null && ((WaFansGroupPage.MyJoinedGroupItem) v).getModel().id.equals(id));
    }

    /**
     * Reads the visibility of the tile's child at index 1, which these tests treat as the
     * special-follow star.
     */
    private boolean starred(String id) throws Exception {
        return tile(id).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signedInShowsTheJoinedGroupsBannerTagsAndCategories() throws Exception {
        open(true);
        // The signed-in strip holds five tiles with the own group u10001 last, matching the count
        // of five in the see-all link.
        until(() -> "g2001 0bf19ef1401f6ba80ffe94365d49df33 g2003 g2004 u10001".equals(stripIds()) && text("查看全部（5）") != null);
        assertTrue(text("我加入的圈子") != null && text("王者荣耀开黑团") != null);
        until(() -> text("追星") != null && text("综合") != null);
        assertTrue(text("游戏") != null && text("查看更多") != null);
        assertTrue(starred("g2001"));
        assertFalse(starred("g2003"));
        until(() -> starred("u10001"));
        // The banner's first child is its pager; a non-empty adapter shows that banner data
        // arrived.
        until(() -> ((WaRecyclePager) find(page, BannerView.class, null).getChildAt(0)).getAdapter().size() > 0);
    }

    @Test
    public void signedOutTheStripHides() throws Exception {
        open(false);
        // Signed out, the strip is gone, yet the category rows still load, with 游戏 at row 1.
        assertEquals(View.GONE, strip().getVisibility());
        assertEquals("游戏", rows().getAdapter().get(1).name);
    }

    @Test
    public void refreshReloadsSeeAllOpensTheListAndATileOpensItsGroup() throws Exception {
        open(true);
        until(() -> strip().mRecycleView.getAdapter().size() == 5);
        // Adding 10001 to the third group's members means the next load returns six joined groups;
        // the edit holds the store's lock.
        synchronized (server.store) {
            server.store.getJSONArray("groups").getJSONObject(2).getJSONArray("members").put(10001);
        }
        ((SwipeRefreshLayout.OnRefreshListener) field(find(page, SwipeRefreshLayout.class, null), "mListener")).onRefresh();
        // The listener is read by reflection and called directly in place of a pull gesture; after
        // it runs, both the link count and the strip go from five to six.
        until(() -> text("查看全部（6）") != null && strip().mRecycleView.getAdapter().size() == 6);

        // See-all opens the full list, which must include the newly joined group; goBack returns
        // to this page before the tile is tapped.
        text("查看全部（6）").performClick();
        until(() -> top() instanceof FansGroupListView2
                && find(top(), TextView.class, "刺激战场吃鸡小队") != null);
        AppManager.getInstance().goBack();

        tile("g2001").performClick();
        until(() -> top() instanceof FansGroupView);
    }

    /** A group joined on its page is in the strip when the 圈子 tab is selected again. */
    @Test
    public void theStripFollowsAJoinOnTheGroupsPage() throws Exception {
        open(true);
        until(() -> strip().mRecycleView.getAdapter().size() == 5);
        // g2002 is not yet joined, so its page offers 加入; after the tap it shows 已加入.
        FansGroupManager.getInstance().openGroup(activity, "g2002");
        until(() -> top() instanceof FansGroupView && find(top(), "加入") != null);
        find(top(), "加入").performClick();
        until(() -> find(top(), "已加入") != null);
        // the joined groups kept are fetched again
        TestEnv.settle();
        AppManager.getInstance().goBack();
        // Child 1 of the tab bar is this page's tab; selecting it again is what brings g2002 into
        // the strip and moves the count to six.
        TestEnv.click(((ViewGroup) find(activity.getMainView(), MainTabBar.class, null)).getChildAt(1));
        until(() -> stripIds().contains("g2002") && text("查看全部（6）") != null);
    }

    @Test
    public void theLongPressMenuFollowsAndQuitsAndSeeMoreOpensTheCategory() throws Exception {
        open(true);
        // g2001 is starred, so its menu offers to cancel the special follow; success shows a
        // toast, clears the star and empties the first stored user's special_followed list.
        tile("g2001").performLongClick();
        until(() -> text("取消特别关注") != null);
        text("取消特别关注").performClick();
        until(() -> "取消特别关注成功".equals(ShadowToast.getTextOfLatestToast()) && !starred("g2001"));
        JSONObject user = server.store.getJSONArray("users").getJSONObject(0);
        assertEquals(0, user.getJSONArray("special_followed").length());

        // Quitting through the menu shrinks the strip from five tiles to four and removes 10001
        // from the fifth stored group's members.
        tile("g2004").performLongClick();
        until(() -> text("退出圈子") != null);
        text("退出圈子").performClick();
        until(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()) && strip().mRecycleView.getAdapter().size() == 4);
        assertFalse(server.store.getJSONArray("groups").getJSONObject(4).getJSONArray("members").toString().contains("10001"));

        // the own group gets no menu
        tile("u10001").performLongClick();
        // Nothing appearing cannot be polled for, so a fixed 500 ms wait precedes the check that
        // no menu opened.
        idle(500);
        assertTrue(text("退出圈子") == null);

        // 查看更多 opens the category page, which must list 新人报到.
        find(page, TextView.class, "查看更多").performClick();
        until(() -> top() instanceof ClassifiedFansGroupPage
                && find(top(), TextView.class, "新人报到") != null);
    }
}
