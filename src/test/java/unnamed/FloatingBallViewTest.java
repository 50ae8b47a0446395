/*
 * Exercises the floating ball: dragging with edge snapping, a position kept across restarts, the
 * delete zone, the home tip that brings the ball back, and the three match flows of picking, being
 * picked and game matching, including timeouts and a rebuilt screen. start starts the server,
 * signs in an account if given, builds the main activity and shows a new ball through AppManager.
 * The helpers search the root's children above the main view, tap views by label, drag the ball's
 * button, and read store rows and the request log. EventHub posts and store edits stand in for the
 * other side of a match.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.corelib.core.PrefType;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.common.room.chat.ChatLauncher;
import cn.fenbedex.talkmoment.home.user.fansgroup.MediaGridView;
import stub.StubServer;

import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;
    private WaMainActivity activity;
    private FloatingBallView ball;

    /** Signs in as the account (null: stays signed out) and puts the ball on screen as the tip bubble does. */
    private void start(String account) throws Exception {
        server = TestEnv.startServer();
        if (account != null) {
            LoginLauncher.setAccount(account);
            TestEnv.login();
        }
        activity = Robolectric.setupActivity(WaMainActivity.class);
        ball = new FloatingBallView(activity);
        AppManager.getInstance().showFloatingView(ball);
        idle(0);
    }

    /** The first shown view of the type (and text) above the main view: the ball, its cards, pages and dialogs. */
    private <T extends View> T find(Class<T> type, String text) {
        ViewGroup root = activity.getRootView();
        for (int i = 1; i < root.getChildCount(); i++) {
            View found = TestEnv.find(root.getChildAt(i), v -> type.isInstance(v) && v.isShown() && (text == null || text.contentEquals(((TextView) v).getText())));
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }

    private <T extends View> T find(Class<T> type) {
        return find(type, null);
    }

    private TextView text(String text) {
        return find(TextView.class, text);
    }

    /** Taps the shown text, or the item that holds it; does not idle. */
    private void tap(final String label) throws Exception {
        TestEnv.await(() -> text(label) != null);
        View view = text(label);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The ball's child 2 is the button that takes taps and drags; the 400 ms idle lets the tap's
     * posted work run.
     */
    private void tapBall() {
        ball.getChildAt(2).performClick();
        idle(400);
    }

    /**
     * Down, move and up are sent to the button alone, so the single move carries the whole
     * displacement from (x, y) to (toX, toY).
     */
    private void drag(float x, float y, float toX, float toY) {
        View button = ball.getChildAt(2);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(400);
    }

    /** The row of the store's list with this uid (null if none). */
    private JSONObject row(String list, int uid) throws Exception {
        JSONArray rows = server.store.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("uid") == uid) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private long feedLoads() {
        // Counts first-page requests for the recommend feed, so each count is one fresh feed load.
        return server.requests.stream().filter(r -> r.path.equals("/converse/group/ugc/session/recommend/list") && "0".equals(r.param("page"))).count();
    }

    /**
     * Returns the uid's pending match request, or null once it has been taken out.
     */
    private JSONObject waiting(int uid) throws Exception {
        return row("match_requests", uid);
    }

    private void awaitAnswer() throws Exception {
        // The progress bar shows while a match request is outstanding; its absence means the
        // server has answered.
        TestEnv.await(() -> find(ProgressBar.class) == null);
    }

    /**
     * Waits for a chat page to come on top and returns the uid it talks to.
     */
    private int chatWith() throws Exception {
        TestEnv.await(() -> top() instanceof ChatLauncher.ChatPage);
        return ((ChatLauncher.ChatPage) top()).getUid();
    }

    @Test
    public void ballSnapsToTheNearerEdgeKeepsItsPlaceAndGoesInTheDeleteZone() throws Exception {
        start("13800000001");
        View button = ball.getChildAt(2);
        // Dropped left of the middle, the button snaps to the left edge at 8 dp while its top
        // follows the drag to 200.
        drag(300, 110, 110, 210);
        assertEquals(LayoutUtils.dp(8), button.getLeft());
        assertEquals(200, button.getTop());
        // Dropped right of the middle, it snaps to the right edge, at screen width minus 68 dp.
        drag(20, 210, 200, 210);
        assertEquals(LayoutUtils.getScreenWidth() - LayoutUtils.dp(68), button.getLeft());

        AppManager.getInstance().removeFloatingView(ball);
        // A new ball starts at the last snapped place, so the position must be stored outside the
        // view.
        start("13800000001");
        assertEquals(LayoutUtils.getScreenWidth() - LayoutUtils.dp(68), ball.getChildAt(2).getLeft());
        assertEquals(200, ball.getChildAt(2).getTop());
        // the count starts when the new screen's own first requests are all in
        TestEnv.settle();
        long loads = feedLoads();
        // Dragging to 10 px above the ball's bottom reaches the delete zone: the ball leaves its
        // parent, the speed_pair_enabled flag turns false, and home reloads its feed exactly once.
        drag(270, 210, 270, ball.getHeight() - 10);
        assertEquals(null, ball.getParent());
        assertFalse(new PersistentFlag(activity, "speed_pair_enabled", 3, true).getValue());
        // and home reloads its feed
        TestEnv.await(() -> feedLoads() == loads + 1);
    }

    @Test
    public void theTipBringsTheBallOutForTheNextStartsUntilItIsDroppedAndTheTipComesBack() throws Exception {
        // Signed out, the first screen has no ball until the tip is clicked; the next screen
        // brings the ball out itself and hides the tip, and dropping the ball brings the tip back.
        server = TestEnv.startServer();
        activity = Robolectric.setupActivity(WaMainActivity.class);
        assertEquals(null, find(FloatingBallView.class));
        TestEnv.click(tip());
        assertNotNull(find(FloatingBallView.class));

        activity = Robolectric.setupActivity(WaMainActivity.class);
        ball = find(FloatingBallView.class);
        assertEquals(View.GONE, tip().getVisibility());
        drag(300, 110, 300, ball.getHeight());
        assertEquals(null, find(FloatingBallView.class));
        assertEquals(View.VISIBLE, tip().getVisibility());
        TestEnv.click(tip());
        assertNotNull(find(FloatingBallView.class));
    }

    private View tip() throws Exception {
        // The tip is reached by reflection, through the home view's header field and then its
        // tipView field.
        return (View) TestEnv.field(TestEnv.field(activity.getMainView().getHomeView(), "header"), "tipView");
    }

    @Test
    public void pickShowsTheWaitingUsersCardsAndSkipsToTheEnd() throws Exception {
        start("13800000001");
        tapBall();
        // Child 3 is the panel a tap opens; Back closes it without finishing the activity.
        assertEquals(View.VISIBLE, ball.getChildAt(3).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, ball.getChildAt(3).getVisibility());
        assertFalse(activity.isFinishing());

        tapBall();
        // The picking flow shows a waiting user's card with one media item; card child 1 skips,
        // which the store records as [10001] in that user's skipped_by, and a second skip runs out
        // of cards.
        tap("想撩人");
        TestEnv.await(() -> text("阿杰") != null);
        assertNotNull(text("周末一起开黑"));
        assertEquals(1, find(MediaGridView.class).getChildCount());
        find(MatchCardView.class).getChildAt(1).performClick();
        TestEnv.await(() -> text("夏天") != null && "[10001]".equals(waiting(10002).getJSONArray("skipped_by").toString()));
        find(MatchCardView.class).getChildAt(1).performClick();
        TestEnv.await(() -> "没有更多了，试试被撩吧~~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likeEntersThePrivateRoomAndOpensTheChat() throws Exception {
        start("13800000001");
        tapBall();
        tap("想撩人");
        TestEnv.await(() -> text("阿杰") != null);
        // Card child 0 likes: a private room with intent CHAT_PICKER is stored, the waiting
        // request goes, the chat opens, and the card is gone after a second.
        find(MatchCardView.class).getChildAt(0).performClick();
        assertEquals(10002, chatWith());
        assertEquals("[{\"source_uid\":10001,\"target_uid\":10002,\"intent\":\"CHAT_PICKER\"}]", server.store.getJSONArray("private_rooms").toString());
        assertEquals(null, waiting(10002));
        idle(1000);
        assertEquals(null, find(UserCard.class));
    }

    @Test
    public void beingPickedNeedsASexThenWaitsCancelsAndTakesAMatch() throws Exception {
        // This account has no sex set, so 想被撩 first asks for one; choosing 女 sets the session user
        // to female and the stored gender to 2.
        start("13800000005");
        tapBall();
        tap("想被撩");
        tap("去设置");
        tap("女");
        TestEnv.await(() -> "female".equals(SessionManager.getInstance().getCurrentUser().getSex()));
        assertEquals(2, row("users", 10005).getInt("gender"));

        tap("想被撩");
        TestEnv.await(() -> waiting(10005) != null);
        tapBall();
        // Tapping 被撩中 cancels the waiting request and restores the 想被撩 choice.
        tap("被撩中");
        TestEnv.await(() -> waiting(10005) == null && text("想被撩") != null);

        tap("想被撩");
        TestEnv.await(() -> waiting(10005) != null);
        awaitAnswer();
        // The posted user_matched event plays the server push of a pick by 10002, which shows the
        // match card.
        EventHub.getInstance().post("user_matched", "{\"intent\":\"CHAT_PICKER\",\"source_uid\":10002}");
        TestEnv.await(() -> text("TA也想撩人") != null && text("阿杰") != null);
        tap("去聊天");
        assertEquals(10002, chatWith());
    }

    @Test
    public void aGameShowsMatchingAndMatchesAPlayerOfThatGame() throws Exception {
        start("13800000001");
        tapBall();
        tap("想开黑");
        // Choosing a game shows the matching text until a player of that game is found; the room's
        // intent is GANG_UP_PUBG.
        tap("刺激战场");
        assertNotNull(text("正在匹配 请稍后..."));
        TestEnv.await(() -> text("TA也想开黑") != null && text("老K") != null);
        tap("去聊天");
        assertEquals(10004, chatWith());
        assertEquals("GANG_UP_PUBG", server.store.getJSONArray("private_rooms").getJSONObject(0).getString("intent"));
    }

    /** The match's clock reads the wall clock: its start moves ten minutes back, and a tick passes. */
    private void tenMinutesPass() {
        new Preference(PrefType.LONG, "start_play_time", 0L).set(System.currentTimeMillis() - 600000);
        idle(1000);
    }

    @Test
    public void tenMinutesUnmatchedReportsTheGameAndOffersToGoOnOrStop() throws Exception {
        start("13800000004");
        tapBall();
        tap("想开黑");
        tap("刺激战场");
        awaitAnswer();
        tenMinutesPass();
        // the timeout of the game played takes the request out and credits the 20 beans
        TestEnv.await(() -> row("users", 10004).getInt("beans") == 880 && waiting(10004) == null);
        tap("继续");
        TestEnv.await(() -> waiting(10004) != null);
        awaitAnswer();
        tenMinutesPass();
        assertNotNull(text("对不起！当前未能寻找到小伙伴\n系统将给予20聊豆作为补偿。\n是否继续寻找？"));
        // After a second timeout the dialog offers to go on or stop; 算了吧 returns the ball to its
        // initial state with no request left.
        tap("算了吧");
        TestEnv.await(() -> ball.isInit() && waiting(10004) == null);
    }

    private long timeoutReports() {
        // Counts timeout reports sent to the server.
        return server.requests.stream().filter(r -> r.path.equals("/arena/user/match/request/timeout")).count();
    }

    @Test
    public void aRebuiltBallKeepsOneClockAndADroppedBallStopsMatching() throws Exception {
        server = TestEnv.startServer();
        LoginLauncher.setAccount("13800000004");
        TestEnv.login();
        activity = Robolectric.setupActivity(WaMainActivity.class);
        TestEnv.click(tip());
        ball = find(FloatingBallView.class);
        tapBall();
        tap("想开黑");
        tap("刺激战场");
        awaitAnswer();
        // the screen is built anew in the game, with its own ball
        activity = Robolectric.setupActivity(WaMainActivity.class);
        ball = find(FloatingBallView.class);
        tenMinutesPass();
        TestEnv.settle();
        assertEquals(1, timeoutReports());
        tap("继续");
        TestEnv.await(() -> waiting(10004) != null);
        awaitAnswer();
        // Once the ball is dropped, ten more minutes send no further report, and a match event
        // shows no match card.
        drag(300, 110, 300, ball.getHeight());
        tenMinutesPass();
        EventHub.getInstance().post("user_matched", "{\"intent\":\"GANG_UP_PUBG\",\"source_uid\":10002}");
        TestEnv.settle();
        assertEquals(1, timeoutReports());
        assertEquals(null, text("TA也想开黑"));
    }

    @Test
    public void aFailedRequestShowsMatchFailed() throws Exception {
        // Signed out, the match request fails, so a toast shows and the ball stays in the init
        // state.
        start(null);
        tapBall();
        tap("想撩人");
        TestEnv.await(() -> "匹配失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("init", ball.getState());
    }
}
