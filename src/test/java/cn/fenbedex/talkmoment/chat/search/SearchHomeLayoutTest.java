/*
 * Tests the search home page, opened from the home header's search icon, with the user signed in
 * before the activity starts. Each test calls open(), then waits on the page's visible texts for
 * the server's answers, and searches() counts requests by path to show which typed keywords
 * reached the server. The hot lists and the user list are opened through the second child of their
 * header rows and followed into group pages, with pagesByTwenty checking paging by twenty rows.
 * Taps on cards are checked both on screen and in the server's store.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.chat.search.detail.HotGroupsView;
import cn.fenbedex.talkmoment.chat.search.detail.HotPostsView;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupViewItem;
import stub.StubServer;
import unnamed.KeywordSearchPage;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchHomeLayoutTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;

    /**
     * Sign-in happens before the activity, so the page opens for a signed-in user; the 600 ms of
     * looper time let the opened page become the top view.
     */
    private View open() throws Exception {
        server = TestEnv.startServer();
        TestEnv.login();
        WaMainActivity activity = Robolectric.setupActivity(WaMainActivity.class);
        // the search icon of the home tab's header
        ((ViewGroup) activity.getMainView().getHomeView().getChildAt(0)).getChildAt(0).performClick();
        idle(600);
        return top();
    }

    /**
     * Counts every recorded request for the path, whatever its parameters.
     */
    private int searches(String path) {
        return (int) server.requests.stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void showsPopularPostsAndGroups() throws Exception {
        // Both sequences must appear: the hot posts block with a post marked as collected, and the
        // hot groups block with member counts, followed by the recommended users header.
        View page = open();
        // the four groups with most members; the signed-in user has collected the top post
        TestEnv.await(() -> texts(page).contains("|热门帖子|更多|摄影爱好者|夏天|傍晚的外滩|赞 66|已收藏|举报|追星日常|") && texts(page).contains("|热门圈子|更多|新人报到|5位成员|王者荣耀开黑团|3位成员|刺激战场吃鸡小队|2位成员|五排车队|2位成员|推荐用户|"));
    }

    @Test
    public void searchesAKeywordButNotAnEmptyOne() throws Exception {
        View page = open();
        EditText input = find(page, EditText.class, null);
        // Each edit is followed by 600 ms of looper time before the wait on results; this keyword
        // matches one group and one post, and the default lists disappear.
        input.setText("五排");
        idle(600);
        TestEnv.await(() -> texts(page).contains("|圈子|更多|五排车队|") && texts(page).contains("|帖子|更多|王者荣耀开黑团|阿杰|今晚八点老地方，五排缺一个辅助|"));
        assertFalse(texts(page).contains("新人报到"));

        input.setText("");
        idle(600);
        TestEnv.await(() -> texts(page).contains("新人报到"));
        // Clearing the text brings the default lists back without a new search: each search path
        // has been asked just once, for "五排".
        assertEquals(1, searches("/group/app/search"));
        assertEquals(1, searches("/converse/group/session/search"));

        input.setText("没有这个");
        idle(600);
        // A keyword with no match shows the not-found line and no posts section.
        TestEnv.await(() -> texts(page).contains("没有找到与“没有这个”相关的圈子") && !texts(page).contains("帖子"));

        // Enter opens the keyword's own page of posts; blanks open nothing
        input.setText("五排");
        // With "五排" typed, Enter opens a KeywordSearchPage that lists the matching post.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(600);
        View results = top();
        assertTrue(results instanceof KeywordSearchPage);
        TestEnv.await(() -> texts(results).contains("今晚八点老地方，五排缺一个辅助|"));
        AppManager.getInstance().goBack();
        // After going back, a blank keyword followed by Enter must leave the search home on top;
        // this check runs without idling.
        input.setText("  ");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(top() instanceof SearchHomeLayout);
    }

    @Test
    public void hotListsPageByTwentyOpenGroupsAndCollectPosts() throws Exception {
        View page = open();
        for (int i = 0; i < 20; i++) {
            // Twenty extra groups and twenty extra posts push both hot lists past one page, and
            // favorites is emptied so that the collect tap makes its only entry.
            server.store.getJSONArray("groups").put(new JSONObject().put("id", "h" + i).put("type", "group").put("name", "圈" + i)
                    .put("owner", 10002).put("members", new JSONArray().put(10002)));
            server.store.getJSONArray("posts").put(new JSONObject().put("id", 40000 + i).put("group", "g2002").put("uid", 10002).put("text", "帖" + i));
        }
        server.store.put("favorites", new JSONArray());
        TestEnv.await(() -> texts(page).contains("热门帖子|更多"));

        ((ViewGroup) find(page, TextView.class, "热门帖子").getParent()).getChildAt(1).performClick();
        // The second child of the posts header row opens the hot posts list.
        idle(600);
        View posts = top();
        assertTrue(posts instanceof HotPostsView);
        // all but the three unchecked posts
        pagesByTwenty(posts, server.store.getJSONArray("posts").length() - 3);
        WaGroupStreamCombinationCard card = find(posts, WaGroupStreamCombinationCard.class, null);
        // Collecting the first card writes one favorite for that post's id, owned by uid 10001.
        find(card, TextView.class, "收藏").performClick();
        JSONArray favorites = server.store.getJSONArray("favorites");
        TestEnv.await(() -> favorites.length() == 1 && favorites.getJSONObject(0).getLong("post") == card.mModel.post.id);
        assertEquals(10001, favorites.getJSONObject(0).getInt("uid"));

        AppManager.getInstance().goBack();
        find(page, TextView.class, "更多").performClick();
        idle(600);
        View groups = top();
        assertTrue(groups instanceof HotGroupsView);
        // Groups are counted by splitting the store's JSON text on the group type marker: n
        // markers give n + 1 parts (2 markers give 3 parts), hence the minus one.
        pagesByTwenty(groups, server.store.getJSONArray("groups").toString().split("\"type\":\"group\"").length - 1);
        WaSelfFansGroupViewItem item = find(groups, WaSelfFansGroupViewItem.class, null);
        item.performClick();
        // Tapping a group makes the app ask the server for that group by its id, and then the
        // group's page comes on top.
        TestEnv.await(() -> server.requests.stream().anyMatch(r -> r.path.equals("/group/app/get/group/by/id") && item.mModel.id.equals(r.param("id"))));
        TestEnv.await(() -> top() instanceof FansGroupView);
    }

    @Test
    public void aUserRowOpensTheUsersPageHereAndOnTheMorePage() throws Exception {
        View page = open();
        TestEnv.await(() -> user(page, "阿杰") != null);
        // TestEnv.click waits 600 ms before each tap, so each tap falls after the app's gap since
        // the previous one.
        TestEnv.click(user(page, "阿杰"));
        TestEnv.await(() -> showsPageOf("u10002"));

        AppManager.getInstance().goBack();
        // The second child of the recommended users header row opens the UserSearchPage, whose
        // rows open pages in the same way.
        TestEnv.click(((ViewGroup) find(page, TextView.class, "推荐用户").getParent()).getChildAt(1));
        idle(600);
        View users = top();
        assertTrue(users instanceof UserSearchPage);
        TestEnv.await(() -> user(users, "糖糖") != null);
        TestEnv.click(user(users, "糖糖"));
        TestEnv.await(() -> showsPageOf("u10003"));
    }

    /** The page of the group with the id (a user's own group, for a user) is on top. */
    private boolean showsPageOf(String id) {
        // True only when a group page is on top and the server has been asked for the group with
        // this id.
        return top() instanceof FansGroupView && server.requests.stream().anyMatch(r -> r.path.equals("/group/app/get/group/by/id") && id.equals(r.param("id")));
    }

    /** The user row showing the name. */
    private static View user(View page, String name) {
        // Matches only a row whose whole visible text is the name, so a name inside a longer row
        // does not count.
        return find(page, v -> v instanceof WaUserItemView && texts(v).equals(name + "|"));
    }

    /** The list shows 20 rows and its footer, then on scrolling all rows and "没有更多了". */
    private static void pagesByTwenty(View page, int rows) throws Exception {
        // Each count includes the footer: the first 20 rows plus the footer give 21. Scrolling to
        // position 20 loads the rest, and scrolling to the last row shows the end text.
        RecyclerView list = find(page, RecyclerView.class, null);
        TestEnv.await(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        TestEnv.await(() -> list.getAdapter().getItemCount() == rows + 1);
        list.scrollToPosition(rows);
        TestEnv.await(() -> texts(page).contains("没有更多了"));
    }
}
