/*
 * Covers the main screen: tab switching and its pager pages, the home tab's reload, scroll-to-top
 * and auto-scroll, feed card actions, publishing with sign-in and the flying bubble, the newcomer
 * hint, the talk tab's notification prompt and conversations, and sending a chat message. start
 * starts the server, signs in if asked, builds the activity, finds the tab bar and pager, and lays
 * the decor view out at 360x640. requests counts logged server calls by path and query values;
 * tests take a count after TestEnv.settle and then wait for it to grow.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.card_feature.recommend.recommendlist.WaRecommendView;
import cn.fenbedex.talkmoment.card_feature.talk.TalkHomeView;
import cn.fenbedex.talkmoment.common.room.chat.ChatLauncher;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;
import stub.StubServer;

import static cn.fenbedex.talkmoment.TestEnv.click;
import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeLayoutTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;
    private WaMainActivity activity;
    private HomeLayout home;
    private MainTabBar tabBar;
    private ViewListPager pager;

    /** The main screen as the gate opens it, signed in as the account first (null: signed out, and 10001 signs in later). */
    private void start(String account) throws Exception {
        // The decor view is measured and laid out at 360x640, matching the qualifiers, so scroll
        // offsets and getTop or getLeft comparisons work on real sizes.
        server = TestEnv.startServer();
        if (account != null) {
            LoginLauncher.setAccount(account);
            TestEnv.login();
        }
        activity = Robolectric.setupActivity(WaMainActivity.class);
        home = activity.getMainView();
        tabBar = find(home, MainTabBar.class, null);
        pager = find(home, ViewListPager.class, null);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
    }

    private TextView text(String text) {
        return find(activity.getWindow().getDecorView(), TextView.class, text);
    }

    private void tab(int index) {
        click(((ViewGroup) tabBar).getChildAt(index));
    }

    /** The requests so far to the path whose query holds each given name=value. */
    private int requests(String path, String... params) {
        // Each param is split at its first '=' into name and value, so "uid=10001" matches only
        // requests whose uid parameter is "10001"; every name must match for the request to count.
        int count = 0;
        for (StubServer.Request request : server.requests) {
            boolean match = request.path.equals(path);
            for (String param : params) {
                String[] pair = param.split("=", 2);
                match &= pair[1].equals(request.param(pair[0]));
            }
            count += match ? 1 : 0;
        }
        return count;
    }

    private WaRecommendView recommend() {
        return home.getHomeView().getRecommendView();
    }

    @Test
    public void tabsShowTheirPagesAndHomeRefreshesScrollsAndAutoScrolls() throws Exception {
        start("13800000001");
        assertTrue(tabBar.isShown() && recommend().isShown());
        TestEnv.await(() -> recommend().mChatListView.getAdapter().size() == 8);
        // the counts below start when the screen's own first requests are all in
        TestEnv.settle();
        int mine = requests("/user/app/get/user/by/uid", "uid=10001");
        // Maps tab index to pager page; tab 2 has -1 because it owns no page, and the loop visits
        // tabs 1, 3, 4 and 0 only.
        int[] pages = {0, 1, -1, 2, 3};
        for (int index : new int[]{1, 3, 4, 0}) {
            tab(index);
            assertEquals(pages[index], pager.getCurrentItem());
            assertEquals(index, home.getCurrentIndex());
        }
        assertTrue(pager.getPage(2) instanceof TalkHomeView && pager.getPage(3) instanceof MineView);
        // tab 4 refreshed the mine page
        TestEnv.await(() -> requests("/user/app/get/user/by/uid", "uid=10001") == mine + 1);

        // a second tap on home reloads the 推荐 list; a fast repeat takes it to the top
        String feed = "/converse/group/ugc/session/recommend/list";
        TestEnv.settle();
        int loads = requests(feed, "page=0");
        // The list is first scrolled 300 px so the return to the top can be seen.
        recommend().mChatListView.scrollBy(0, 300);
        assertTrue(recommend().mChatListView.computeVerticalScrollOffset() > 0);
        // The click and the direct performClick right after it make two quick taps on a selected
        // home tab: one reloads the first feed page, the repeat scrolls to the top.
        tab(0);
        ((ViewGroup) tabBar).getChildAt(0).performClick();
        idle(100);
        assertEquals(0, recommend().mChatListView.computeVerticalScrollOffset());
        TestEnv.await(() -> requests(feed, "page=0") == loads + 1);

        // a long press on home lets the list scroll by itself, another stops it
        tabBar.getHomeBtn().performLongClick();
        idle(1000);
        int offset = recommend().mChatListView.computeVerticalScrollOffset();
        assertTrue(offset > 0);
        tabBar.getHomeBtn().performLongClick();
        idle(1000);
        assertEquals(offset, recommend().mChatListView.computeVerticalScrollOffset());
    }

    @Test
    public void aFeedCardShowsItsActionsWhichCollectAndReportAndATapOpensThePost() throws Exception {
        start("13800000001");
        // the most liked post, 傍晚的外滩, which 10001 has collected
        TestEnv.await(() -> recommend().mChatListView.getChildAt(0) instanceof WaGroupStreamCombinationCard);
        View card = recommend().mChatListView.getChildAt(0);
        // The sixth stored post is the one on the first card.
        JSONObject post = server.store.getJSONArray("posts").getJSONObject(5);
        // Tapping 已收藏 removes the favorite and 举报 adds 10001 to the post's reports.
        click(find(card, "已收藏"));
        click(find(card, "举报"));
        TestEnv.await(() -> server.store.getJSONArray("favorites").length() == 0 && post.has("reports"));
        assertEquals(10001, post.getJSONArray("reports").getInt(0));

        // Tapping the card opens the post, whose texts start with the group name twice, the author
        // and the title.
        click(card);
        assertTrue(top() != home && TestEnv.texts(top()).startsWith("摄影爱好者|摄影爱好者|夏天|傍晚的外滩|"));
    }

    @Test
    public void publishSignsInThenAPostReachesTheStoreFliesOverHomeAndShowsInTheFeed() throws Exception {
        start(null);
        // Signed out, tab 2 signs 10001 in first and does not open the composer yet.
        tab(2);
        TestEnv.await(SessionManager.getInstance()::isLoggedIn);
        assertNull(text("发到哪个圈子"));

        // The last child of home is the publish button; choosing 五排车队 in the prompt bar opens the
        // editor, and the post is stored with group g2003.
        click(home.getChildAt(home.getChildCount() - 1));
        TestEnv.await(() -> find(activity.getWindow().getDecorView(), PromptBar.class, null) != null);
        click(find(find(activity.getWindow().getDecorView(), PromptBar.class, null), TextView.class, "五排车队"));
        WaEditUGCView editor = (WaEditUGCView) top();
        find(editor, EditText.class, null).setText("周五晚上谁来五排");
        // the danmu: a bubble with the text crosses the 推荐 list, then goes
        final List<String> flown = new ArrayList<>();
        // Adding a child records its text and removing one records "gone", so a bubble that
        // crosses and leaves gives the two entries checked after publishing.
        recommend().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                flown.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                flown.add("gone");
            }
        });
        click(text("发布"));
        TestEnv.await(() -> flown.size() == 2);
        assertEquals("[周五晚上谁来五排, gone]", flown.toString());
        assertFalse(top() instanceof WaEditUGCView);
        JSONArray posts = server.store.getJSONArray("posts");
        assertEquals("g2003", posts.getJSONObject(posts.length() - 1).getString("group"));
        home.getHomeView().refreshCurrent();
        // A refresh shows the new post, and the feed goes from 8 items to 9.
        TestEnv.await(() -> recommend().mChatListView.getAdapter().size() == 9);
    }

    @Test
    public void aNewUserSeesTheHintWhichOpensTheNewcomerPostOnce() throws Exception {
        start("13800000005");
        TextView label = text("新人报道");
        assertTrue(label.isShown());
        // The child just before the label is the hint's button; it opens the editor filled with
        // the newcomer text for the newcomer group and hides the label.
        click(home.getChildAt(home.indexOfChild(label) - 1));
        TestEnv.await(() -> top() instanceof WaEditUGCView);
        WaEditUGCView editor = (WaEditUGCView) top();
        assertEquals("新人报道，多多关照～", find(editor, EditText.class, null).getText().toString());
        assertNotNull(find(editor, TextView.class, "发帖到新人报到"));
        assertFalse(label.isShown());

        // once: the publish button now opens the composer
        AppManager.getInstance().goBack();
        click(home.getChildAt(home.getChildCount() - 1));
        TestEnv.await(() -> text("发到哪个圈子") != null);
    }

    @Test
    public void theTalkTabAsksOnceForNotificationsAndListsTheConversations() throws Exception {
        start("13800000001");
        // With notifications off, the talk tab shows the prompt; 立即开启 starts the app notification
        // settings and closes the prompt, which stays closed after leaving and reselecting the
        // tab.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        tab(3);
        assertNotNull(text("重要消息第一时间通知，去设置开启通知"));
        click(text("立即开启"));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(text("重要消息第一时间通知，去设置开启通知"));
        tab(0);
        tab(3);
        assertNull(text("重要消息第一时间通知，去设置开启通知"));

        TestEnv.await(() -> text("来！我玩辅助") != null);
        assertNotNull(text("官方客服"));
        // The conversation row is the name text's third ancestor.
        click((View) text("阿杰").getParent().getParent().getParent());
        assertEquals(10002, ((ChatLauncher.ChatPage) top()).getUid());

        // Back closes the chat, then leaves
        activity.onBackPressed();
        TestEnv.await(() -> top() == home);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aConversationShowsItsMessagesAndSendsOneThatTheTalkTabShows() throws Exception {
        start("13800000001");
        tab(3);
        TestEnv.await(() -> text("来！我玩辅助") != null);
        click((View) text("阿杰").getParent().getParent().getParent());
        View chat = top();
        TestEnv.await(() -> find(chat, "来！我玩辅助") != null);
        // oldest first, each on its sender's side
        TextView theirs = find(chat, "今晚八点开黑吗？");
        TextView mine = find(chat, "来！我玩辅助");
        // Older messages sit higher, and the other side's text starts further left than one's own.
        assertTrue(((View) theirs.getParent()).getTop() < ((View) mine.getParent()).getTop());
        assertTrue(theirs.getLeft() < mine.getLeft());

        // a blank text sends nothing; a typed one reaches the store, the list's end and the talk tab
        EditText input = find(chat, EditText.class, null);
        // The blank text adds nothing: the store ends with six messages, the typed one last at
        // index 5.
        input.setText("  ");
        click(find(chat, "发送"));
        input.setText("好的，八点见");
        click(find(chat, "发送"));
        TestEnv.await(() -> input.length() == 0 && find(chat, "好的，八点见") != null);
        assertTrue(((View) find(chat, "好的，八点见").getParent()).getTop() > ((View) mine.getParent()).getTop());
        JSONArray messages = server.store.getJSONArray("messages");
        assertEquals(6, messages.length());
        assertEquals("{\"from\":10001,\"to\":10002,\"text\":\"好的，八点见\"}",
                messages.getJSONObject(5).toString().replaceAll(",\"created_at\":\\d+", ""));
        // Back on the talk tab, the conversation's preview now shows the new message instead of
        // the old one.
        activity.onBackPressed();
        TestEnv.await(() -> text("好的，八点见") != null && text("来！我玩辅助") == null);
    }
}
