/*
 * Opens the topic rank page over the main activity and checks paging, the cached first page, pull
 * refresh, the error and empty states, and the jumps from a row to its topic and to a group. Each
 * call to open builds a fresh activity, pushes a new rank view through AppManager and returns the
 * top page after 600 ms of idling, so calling it twice acts as reopening the page. Rows are read
 * through TestEnv.texts as "rank|#text#|关注度 score|". The stub server's store supplies the topics
 * and records requests and score changes.
 */
package cn.fenbedex.talkmoment.topic.rank;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView;
import stub.StubServer;

import static cn.fenbedex.talkmoment.TestEnv.field;
import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaGroupTopicRankViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;

    private View open() throws Exception {
        WaMainActivity activity = Robolectric.setupActivity(WaMainActivity.class);
        AppManager.getInstance().openPage(new WaGroupTopicRankView(activity), null);
        idle(600);
        return top();
    }

    @Test
    public void pagesByTwentyCachesTheFirstPageAndRefreshesOnPull() throws Exception {
        server = TestEnv.startServer();
        // Twenty-two extra topics, scored 100 down to 79, make the list longer than one page, so
        // scrolling to the end requests a second page.
        for (int i = 0; i < 22; i++) {
            server.store.getJSONArray("topics").put(new JSONObject().put("topic_id", 200 + i).put("text", "#话题" + i + "#")
                    .put("display", "话题" + i).put("subroot", "").put("score", 100 - i).put("groups", new JSONArray()));
        }
        View page = open();
        RecyclerView list = find(page, RecyclerView.class, null);
        TestEnv.await(() -> list.getAdapter().getItemCount() == 22);
        assertTrue(texts(list).startsWith("1|#五排上分#|关注度 980|"));

        // Reaching the last row loads the next page, and the item count goes from 22 to 31.
        list.smoothScrollToPosition(21);
        TestEnv.await(() -> list.getAdapter().getItemCount() == 31);
        list.scrollToPosition(28);
        idle(100);
        // Topic 21 was stored with score 100 - 21 = 79 and shows at rank 27.
        assertTrue(texts(list).contains("27|#话题21#|关注度 79|"));

        // pulled down, the first page comes again; the next opening shows it from the cache
        server.store.getJSONArray("topics").getJSONObject(1).put("score", 2000);
        list.scrollToPosition(0);
        idle(100);
        // what the pull gesture calls (its spinner animation does not run here)
        ((SwipeRefreshLayout.OnRefreshListener) field(list.getParent(), "mListener")).onRefresh();
        TestEnv.await(() -> texts(list).startsWith("1|#我的偶像#|关注度 2000|"));
        // The refresh leaves only the first page, so the count falls back to 22.
        assertEquals(22, list.getAdapter().getItemCount());

        // With the server stopped, the reopened page can only show the cached first page; the
        // failed sync raises a toast, and the count stays 22.
        server.stop();
        View again = open();
        RecyclerView cached = find(again, RecyclerView.class, null);
        assertTrue(texts(cached).startsWith("1|#我的偶像#|"));
        TestEnv.await(() -> "同步数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, cached.getAdapter().getItemCount());
    }

    @Test
    public void aFailureShowsTheErrorStateWhoseRetryReloads() throws Exception {
        // A server started and stopped at once leaves nothing to answer, so the page shows its
        // failure state with a retry.
        TestEnv.startServer().stop();
        View page = open();
        TestEnv.await(() -> texts(page).contains("加载失败|点击重试|"));
        server = TestEnv.startServer();
        ((View) find(page, TextView.class, "点击重试").getParent()).performClick();
        // The click goes to the parent of the retry text, which is the clickable container; a
        // server is running by now, so the list loads.
        TestEnv.await(() -> texts(page).contains("1|#五排上分#|"));

        // An empty topics array gives the empty-state text on a fresh page.
        server.store.put("topics", new JSONArray());
        View empty = open();
        TestEnv.await(() -> texts(empty).contains("还没有任何热门榜单"));
    }

    @Test
    public void aTopicOpensItsGroupsAndCountsTheVisit() throws Exception {
        server = TestEnv.startServer();
        View page = open();
        RecyclerView list = find(page, RecyclerView.class, null);
        TestEnv.await(() -> list.getAdapter().getItemCount() == 9);
        // The row at child index 1 is the one whose topic is the store's first; its score must go
        // from 980 to 981 once the topic page opens.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        row.performClick();
        idle(600);
        View topic = top();
        assertTrue(topic instanceof TopicClickTask);
        TestEnv.await(() -> texts(topic).contains("五排上分|") && texts(topic).contains("王者荣耀开黑团|"));
        TestEnv.await(() -> server.store.getJSONArray("topics").getJSONObject(0).getInt("score") == 981);

        AppManager.getInstance().goBack();
        idle(600);
        // The row's child 4 holds the group avatars; tapping one opens a group page, and the
        // request log must show a call with id g2001.
        RecyclerView avatars = find(row.getChildAt(4), RecyclerView.class, null);
        avatars.getChildAt(1).performClick();
        TestEnv.await(() -> top() instanceof FansGroupView);
        assertTrue(server.requests.stream().anyMatch(r -> "g2001".equals(r.param("id"))));
    }
}
