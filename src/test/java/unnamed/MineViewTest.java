/*
 * Robolectric tests that drive MineView, the user tab, on a fresh WaMainActivity against a
 * StubServer whose JSON store each test edits and reads back. Each test first calls open, which
 * sets the shared server and activity fields, optionally logs in, and returns a new MineView added
 * to the main view. The test then clicks rows, dialogs and permission answers, and waits for the
 * resulting page at the top. It also checks the data that page shows or that the store now holds.
 * The nested Rows provider answers the contacts and media queries from its static rows array,
 * which a test must fill before registering it.
 */
package unnamed;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChatBeanManager;
import cn.fenbedex.talkmoment.card_feature.task.SignInTask;
import cn.fenbedex.talkmoment.common.room.chat.ChatLauncher;
import cn.fenbedex.talkmoment.card_feature.talk.constacts.AddressBookFriendsPage;
import cn.fenbedex.talkmoment.home.user.AvatarWidget;
import cn.fenbedex.talkmoment.home.user.MyCommentsPage;
import cn.fenbedex.talkmoment.home.user.MyFavoritesPage;
import cn.fenbedex.talkmoment.home.user.MyLikesPage;
import cn.fenbedex.talkmoment.home.user.MyPostsPage;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView;
import cn.fenbedex.talkmoment.home.user.fansgroup.RandomPostView;
import cn.fenbedex.talkmoment.home.user.profile.friend.FriendListPage;
import cn.fenbedex.talkmoment.topic.rank.PointsBadge;
import cn.fenbedex.talkmoment.widget.LevelWidget;
import stub.StubServer;

import static cn.fenbedex.talkmoment.TestEnv.click;
import static cn.fenbedex.talkmoment.TestEnv.field;
import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Set by open, so user(), add() and assertPickerOpened only work after a test has called open.
     */
    private StubServer server;
    private WaMainActivity activity;

    /** The mine tab as HomeLayout builds it, on a fresh main screen, signed in when asked. */
    private MineView open(boolean signIn) throws Exception {
        server = TestEnv.startServer();
        activity = Robolectric.setupActivity(WaMainActivity.class);
        if (signIn) {
            TestEnv.login();
        }
        // add builds a new MineView on each call, so a test can call it again to get a header
        // built after the store changed.
        return add();
    }

    private MineView add() {
        MineView view = new MineView(activity);
        activity.getMainView().addView(view);
        return view;
    }

    private JSONObject user() throws Exception {
        // The first entry of the store's users array is the user the tests sign in as, so a put
        // here shows up in later responses to the app.
        return server.store.getJSONArray("users").getJSONObject(0);
    }

    /** Opens the row's page and waits until it shows the text. */
    private void opens(MineView mine, String row, final Class<?> page, final String text) throws Exception {
        // The click goes to the parent of the view carrying the row's text, that is the row itself
        // rather than its label.
        click((View) find(mine, row).getParent());
        // A null text waits only for the page's class, as the random-post row does; otherwise the
        // page must also show that text.
        TestEnv.await(() -> page.isInstance(top()) && (text == null || find(top(), text) != null));
        // Going back after each page leaves the tab on top again, so the next opens call starts
        // from the same place.
        AppManager.getInstance().goBack();
    }

    @Test
    public void headerShowsTheUserSignsInAndOpensTheUsersGroup() throws Exception {
        MineView guest = open(false);
        // A guest's header shows the sign-in prompt.
        assertTrue(find(guest, "点击登录") != null);
        // Child 0 is the header; as a guest, clicking it signs in, which the await below detects
        // through the session.
        click(guest.getChildAt(0));
        TestEnv.await(SessionManager.getInstance()::isLoggedIn);

        // The name is changed in the store after sign-in, so only the newly added view can show
        // it, together with the 120 points and the 60/100 level the store already holds.
        user().put("name", "小鱼同学");
        final MineView mine = add();
        TestEnv.await(() -> find(mine, "小鱼同学") != null
                && "120".equals(find(mine, PointsBadge.class, null).getText().toString())
                && "60/100".equals(find(mine, LevelWidget.class, null).getContentDescription()));

        // refreshing again asks again but keeps one balance listener
        int listeners = ((List<?>) field(ChatBeanManager.getInstance(), "listeners")).size();
        // The bean count goes from 120 to 99 in the store; the refresh must show 99 while the size
        // of ChatBeanManager's listeners list stays at the value counted before it.
        user().put("beans", 99);
        mine.refreshUserInfo();
        TestEnv.await(() -> "99".equals(find(mine, PointsBadge.class, null).getText().toString()));
        assertEquals(listeners, ((List<?>) field(ChatBeanManager.getInstance(), "listeners")).size());

        // Signed in, the same header click opens the user's group page instead of signing in.
        click(mine.getChildAt(0));
        TestEnv.await(() -> top() instanceof FansGroupView && find(top(), "小鱼同学") != null);
    }

    @Test
    public void nicknameChangesAndTheAvatarMenuAsksOrPicks() throws Exception {
        final MineView mine = open(true);
        // Clicking the current nickname opens the InputDialog, found in the activity's root view
        // rather than inside the tab.
        click(find(mine, "小鱼"));
        final InputDialog dialog = find(activity.getRootView(), InputDialog.class, null);
        EditText input = find(dialog, EditText.class, null);
        // An empty name is refused with a toast, and the dialog stays open for the retry below.
        input.setText("");
        click(dialog.getActionButton());
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("小鱼儿");
        click(dialog.getActionButton());
        // A non-empty name closes the dialog, updates the header and is saved as the store user's
        // name.
        TestEnv.await(() -> find(mine, "小鱼儿") != null && !dialog.isAttachedToWindow());
        assertEquals("小鱼儿", user().getString("name"));

        // camera alone is not enough: it asks for both
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The avatar widget opens a menu, and its row for changing the profile avatar starts the
        // permission check.
        click(find(mine, AvatarWidget.class, null));
        click(find(activity.getRootView(), "更换个人主页头像"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The answers below reuse request code 8, so the activity matches them to this request.
        assertEquals(8, request.requestCode);
        shadowOf(activity).getNextStartedActivity(); // the permission request

        // the answer: refused, nothing opens; granted, the picker opens
        activity.onRequestPermissionsResult(8, request.requestedPermissions, new int[]{0, 0, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The permissions are granted in the shadow application as well as answered, so the
        // activity's own checks now pass.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(8, request.requestedPermissions, new int[]{0, 0, 0});
        assertPickerOpened();

        // with both granted, the row opens it at once
        click(find(mine, AvatarWidget.class, null));
        click(find(activity.getRootView(), "更换个人主页头像"));
        assertPickerOpened();
    }

    private void assertPickerOpened() {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The class name and the query extra are joined into one string, so a single assertion
        // checks both and shows both when it fails.
        assertEquals(WaPictureSelectActivity.class.getName() + " 头像", picker.getComponent().getClassName() + " " + picker.getStringExtra("query"));
    }

    @Test
    public void shortcutsOpenTheirPagesWithTheUsersData() throws Exception {
        MineView mine = open(true);
        click((View) find(mine, "任务中心").getParent());
        // A new user's sign-in streak starts at 0 days.
        TestEnv.await(() -> top() instanceof SignInTask && find(top(), "已连续签到0天") != null);
        click(find(top(), "签到"));
        // One sign-in makes the streak 1 day and raises the beans from 120 to 125, both on the
        // page and in the store.
        TestEnv.await(() -> find(top(), "已连续签到1天") != null && find(top(), "我的聊豆：125") != null);
        assertEquals(125, user().getInt("beans"));
        AppManager.getInstance().goBack();

        click((View) find(mine, "抽奖中心").getParent());
        TestEnv.await(() -> find(top(), "抽一次（10聊豆）") != null);
        click(find(top(), "抽一次（10聊豆）"));
        // 10 beans a draw, and the prize's beans back
        TestEnv.await(() -> user().getInt("beans") != 125 && find(top(), "我的聊豆：" + user().getInt("beans")) != null);
        // From 125, a draw costs 10, leaving 115; a prize of 0, 5, 20 or 100 beans gives the four
        // allowed totals.
        assertTrue(Arrays.asList(115, 120, 135, 215).contains(user().getInt("beans")));
        AppManager.getInstance().goBack();

        // The friend list must show 糖糖 from the store.
        opens(mine, "我的好友", FriendListPage.class, "糖糖");
    }

    @Test
    public void rowsOpenTheUsersPagesOnceSignedIn() throws Exception {
        MineView mine = open(false);
        // As a guest, any row first signs in; after that the same rows open their pages.
        click((View) find(mine, "我投稿的").getParent());
        TestEnv.await(SessionManager.getInstance()::isLoggedIn);

        opens(mine, "随机投稿", RandomPostView.class, null);
        opens(mine, "我投稿的", MyPostsPage.class, "周末去看海");
        opens(mine, "我赞过的", MyLikesPage.class, "今天的舞台太好看了");
        opens(mine, "我评论的", MyCommentsPage.class, "拍得真好看");
        opens(mine, "我收藏的", MyFavoritesPage.class, "傍晚的外滩");
        // The customer-service row opens a chat page with the official account.
        opens(mine, "客服小姐姐", ChatLauncher.ChatPage.class, "官方客服");

        // the address book asks first; granted, its page opens again with the contacts
        Rows.rows = new Object[][]{{"阿杰", "138 0000 0002"}, {"妈妈", "139-0000-0000"}};
        // Registered under the contacts authority, so the address book's query reaches Rows.
        Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
        click((View) find(mine, "邀请通讯录好友").getParent());
        // Request code 9 belongs to the contacts request, and the answer below reuses it.
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        // Only 阿杰 is checked under the joined label; the second row is served but not asserted.
        TestEnv.await(() -> top() instanceof AddressBookFriendsPage && find(top(), "已加入：阿杰") != null);
    }

    @Test
    public void thePickedPictureBecomesTheAvatar() throws Exception {
        MineView mine = open(true);
        // laid out, so that the header's picture has a size to load at
        mine.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        mine.layout(0, 0, 360, 640);
        // The picture is copied into the app's cache dir, and its path is served as the only media
        // row, so the picker's grid should hold exactly one item.
        File picture = new File(activity.getCacheDir(), "me.png");
        Files.copy(new File("stubs/pictures/avatar.png").toPath(), picture.toPath());
        Rows.rows = new Object[][]{{picture.getPath()}};
        Robolectric.setupContentProvider(Rows.class, "media");
        Intent intent = new Intent(activity, WaPictureSelectActivity.class).putExtra("query", "头像");
        // The picker is built directly, with the same query extra that the avatar menu sends.
        final WaPictureSelectActivity picker = Robolectric.buildActivity(WaPictureSelectActivity.class, intent).setup().get();
        final RecyclerView grid = find(picker.getWindow().getDecorView(), RecyclerView.class, null);
        TestEnv.await(() -> grid.getChildCount() == 1);
        click(grid.getChildAt(0));
        click(find(picker.getWindow().getDecorView(), "完成"));
        // uploaded, then the user's avatar on the server and here
        TestEnv.await(() -> !user().getString("avatar").endsWith("10001.png")
                && user().getString("avatar").equals(SessionManager.getInstance().getAvatarUrl()));
        // the header loads it from the stand-in
        ImageView avatar = find(mine, AvatarWidget.class, null).avatarImage;
        TestEnv.await(() -> user().getString("avatar").equals(field(avatar.getTag(), "model")) && ((Request) avatar.getTag()).isComplete());
    }

    /** A content provider (the address book, the pictures) answering every query with the rows. */
    public static class Rows extends ContentProvider {
        /**
         * Must be set before a query runs; if it is null, the loop in query throws.
         */
        static Object[][] rows;

        /**
         * Returning true tells the platform that the provider loaded.
         */
        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Nothing can be written: getType and insert give null, and delete and update report zero
         * rows.
         */
        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
