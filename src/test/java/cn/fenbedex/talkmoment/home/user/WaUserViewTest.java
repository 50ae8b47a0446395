/*
 * Opens the signed-in user's page against a StubServer and checks the profile card, the egg row
 * and the layout. It then changes the server store and the session's nickname, refreshes, and
 * checks that the new values appear. Last, it opens an egg's detail page. The expected strings
 * list the shown texts in order, each followed by "|", so startsWith checks their order as well.
 */
package cn.fenbedex.talkmoment.home.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import stub.StubServer;
import unnamed.ChatEggDetailView;
import unnamed.LayoutUtils;
import unnamed.SessionManager;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaUserViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void showsTheProfileTheRowAndTheEggsAndRefreshes() throws Exception {
        StubServer server = TestEnv.startServer();
        TestEnv.login();
        WaMainActivity activity = Robolectric.setupActivity(WaMainActivity.class);
        WaUserView page = new WaUserView(activity);
        // The page is opened with its own callback, taken from getUserViewCallback.
        AppManager.getInstance().openPage(page, page.getUserViewCallback());
        idle(600);
        // Waits for the first load: name, level, 120 beans, "共4个" and the first egg cell "x3".
        TestEnv.await(() -> texts(page).startsWith("小鱼|Lv.3|120 聊豆|女生|我的聊蛋|共4个|查看全部|x3|我的|"));
        RecyclerView eggs = find(page, RecyclerView.class, null);
        assertTrue(eggs.getChildCount() == 2);
        // Each egg cell's first child is LayoutUtils.dp(36) wide.
        assertEquals(LayoutUtils.dp(36), ((ViewGroup) eggs.getChildAt(0)).getChildAt(0).getWidth());
        // the scroll view below the card and the row ends at the page's bottom
        assertEquals(page.getHeight(), find(page, ScrollView.class, null).getBottom());

        // A new egg with count 2 raises the total from 4 to 6 and adds an "x2" cell after "x3".
        server.store.getJSONArray("eggs").put(new JSONObject().put("uid", 10001).put("name", "金蛋").put("image", "").put("count", 2));
        // Beans go from 120 to 150.
        server.store.getJSONArray("users").getJSONObject(0).put("beans", 150);
        // The name is changed only on the session's current user, not on the server, yet the
        // refreshed card shows "小鱼儿".
        SessionManager.getInstance().getCurrentUser().setNickname("小鱼儿");
        page.refresh();
        TestEnv.await(() -> texts(page).startsWith("小鱼儿|Lv.3|150 聊豆|女生|我的聊蛋|共6个|查看全部|x3|x2|"));

        // The first egg cell opens a ChatEggDetailView with that egg's name and count.
        eggs.getChildAt(0).performClick();
        idle(600);
        View egg = top();
        assertTrue(egg instanceof ChatEggDetailView);
        assertTrue(texts(egg).equals("幸运蛋|x3|"));
    }
}
