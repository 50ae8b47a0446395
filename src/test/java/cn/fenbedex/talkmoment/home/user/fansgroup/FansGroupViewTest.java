/*
 * Opens fans groups through FansGroupManager.openGroup as owner, member, visitor and super user
 * against a StubServer, and checks the header, the tabs each role gets, the album and the group
 * profile. The album checks cover paging, pull-to-refresh, publishing and changing the cover;
 * other tests cover joining, friend requests and a profile retry after a failed load. signIn sets
 * server and activity for the helpers. open and opened wait for a new, content-ready
 * FansGroupView, and assertShows waits until every text appears. addPhotos appends picture posts
 * to the server's store, and field reads a view's private fields by name.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.chat.list.ChatImageView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fans.detail.FansGroupDetailPage;
import stub.StubServer;
import unnamed.EventCenter;
import unnamed.LegoModel;
import unnamed.LoginLauncher;
import unnamed.PictureEvent;
import unnamed.PictureSelectEvent;

import static cn.fenbedex.talkmoment.TestEnv.field;
import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansGroupViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;
    private WaMainActivity activity;

    private void signIn() throws Exception {
        server = TestEnv.startServer();
        TestEnv.login();
        activity = Robolectric.setupActivity(WaMainActivity.class);
    }

    /** Opens the group as the program does and waits for its first posts. */
    private FansGroupView open(String id) throws Exception {
        // The current top is kept so that opened can tell the new page apart when the same kind of
        // page is already on top.
        View before = top();
        FansGroupManager.getInstance().openGroup(activity, id);
        return opened(before);
    }

    private FansGroupView opened(View before) throws Exception {
        // Waits until a different FansGroupView is on top and reports isContentReady, then idles
        // so that the rest lays out.
        TestEnv.await(() -> top() != before && top() instanceof FansGroupView && ((FansGroupView) top()).isContentReady());
        idle(500);
        return (FansGroupView) top();
    }

    /** Waits until the view shows every text: some come with answers of their own. */
    private static void assertShows(View view, String... texts) throws Exception {
        TestEnv.await(() -> {
            String shown = texts(view);
            for (String text : texts) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Adds count picture posts to the group, with ids from firstId up. */
    private void addPhotos(String group, int firstId, int count) throws Exception {
        for (int id = firstId; id < firstId + count; id++) {
            // Each append holds the store's lock, so it runs one at a time against any other code
            // synchronized on the store.
            synchronized (server.store) {
                // created_at equals the id, so higher ids are newer; the album lists 31012 first.
                server.store.getJSONArray("posts").put(new JSONObject().put("id", id).put("group", group).put("uid", 10001).put("text", "照片" + id)
                        .put("images", new JSONArray().put(new JSONObject().put("src", "https://images.example/p/" + id + ".jpg").put("thumb", "https://images.example/p/" + id + "_s.jpg")))
                        .put("created_at", id).put("like_count", 1));
            }
        }
    }

    private String picturePath() throws Exception {
        File file = File.createTempFile("pick", ".jpg");
        // A three-byte file; the events below carry only its path.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getPath();
    }

    @Test
    public void showsTheGroupItsPostsAndTheTabsOfTheViewersRole() throws Exception {
        signIn();
        FansGroupView page = open("g2001");
        // Counts are shown as label, newline, number: here 3 members and 2 posts.
        assertShows(page, "王者荣耀开黑团|", "每晚八点五排上分|", "成员\n3|", "内容\n2|", "阿杰|", "公开|", "帖子|", "聊天室|", "已加入|", "昨晚五连胜，截图留念");
        // A member sees neither the "待选" tab nor a parent count.
        assertFalse(texts(page).contains("待选|") || texts(page).contains("父圈"));

        // the owner's group: the manager's tabs; an empty description is shown to members
        server.store.getJSONArray("groups").getJSONObject(3).put("description", "");
        page = open("g2003");
        // The owner gets the "待选" tab and a parent count, and the empty description shows a
        // placeholder.
        assertShows(page, "五排车队|", "这个圈子还没有简介|", "父圈\n1|", "帖子|", "待选|", "聊天室|");
        find(page, "待选").performClick();
        // The tab's posts are fetched with group and tab as parameters, which is checked in the
        // server's request log.
        TestEnv.await(() -> server.requests.stream().anyMatch(r -> r.path.equals("/group/app/get/group/posts") && "g2003".equals(r.param("group")) && "待选".equals(r.param("tab"))));
        find(page, "父圈\n1").performClick();
        TestEnv.await(() -> top() instanceof WaFansGroupRelationshipView);
        AppManager.getInstance().goBack();

        // taps on the header: the address opens in the map app, the name opens the group's
        // profile, the owner opens the owner's page
        page = open("g2001");
        // The address text, read by field name, opens ACTION_VIEW with a geo URI; the data is
        // decoded before it is compared.
        TestEnv.click((View) field(find(page, WaFansGroupHeaderView.class, null), "addressText"));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=上海市徐汇区", map.getAction() + " " + Uri.decode(map.getDataString()));
        find(page, "王者荣耀开黑团").performClick();
        TestEnv.await(() -> top() instanceof FansGroupDetailPage);
        AppManager.getInstance().goBack();
        find(page, "阿杰").performClick();
        // The owner's page replaces the group page on top, so opened waits for a top other than
        // page.
        assertShows(opened(page), "阿杰|", "周末一起开黑|", "好友\n");
    }

    /** The super user's role comes with the sign-in: an empty description shows as to members. */
    @Test
    public void aSuperUserSeesAGroupAsItsMembersDo() throws Exception {
        server = TestEnv.startServer();
        // The account is set before login, so the session is signed in as the super user.
        LoginLauncher.setAccount("13800000007");
        TestEnv.login();
        activity = Robolectric.setupActivity(WaMainActivity.class);
        // Index 2 is g2002's entry, the same one the join test reads for members.
        server.store.getJSONArray("groups").getJSONObject(2).put("description", "");
        assertShows(open("g2002"), "刺激战场吃鸡小队|", "这个圈子还没有简介|");
    }

    /** Opens the album from the header's photo strip, once the owner's profile is in. */
    private WaFansGroupPhotoView openAlbum(FansGroupView page) throws Exception {
        WaFansGroupHeaderView header = find(page, WaFansGroupHeaderView.class, null);
        // The strip is clicked only after flowerBar becomes visible.
        TestEnv.await(() -> ((View) field(header, "flowerBar")).getVisibility() == View.VISIBLE);
        ((View) field(header, "photoStrip")).performClick();
        TestEnv.await(() -> top() instanceof WaFansGroupPhotoView);
        return (WaFansGroupPhotoView) top();
    }

    private static WaRecycleAdapter<LegoModel, ?> gallery(WaFansGroupPhotoView album) throws Exception {
        // The gallery field is cast to WaRecycleView<LegoModel> to reach its adapter.
        return ((WaRecycleView<LegoModel>) field(album, "photoGallery")).getAdapter();
    }

    @Test
    public void theOwnersAlbumPagesPublishesAndChangesItsCover() throws Exception {
        signIn();
        // Posts 31001 to 31012.
        addPhotos("g2003", 31001, 12);
        FansGroupView page = open("g2003");
        WaFansGroupPhotoView album = openAlbum(page);
        WaRecycleView<LegoModel> grid = (WaRecycleView<LegoModel>) field(album, "photoGallery");
        // The first page holds 10 photos, newest first.
        TestEnv.await(() -> gallery(album).size() == 10);
        assertEquals(31012, gallery(album).get(0).legoId);

        // scrolled to its end, the grid loads the next page
        int[] ys = {400, 0, -400, -800, -800};
        for (int i = 0; i < ys.length; i++) {
            grid.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        TestEnv.await(() -> gallery(album).size() == 12);

        // pulling down reloads the first page
        addPhotos("g2003", 31013, 1);
        ((SwipeRefreshLayout.OnRefreshListener) field(find(album, SwipeRefreshLayout.class, null), "mListener")).onRefresh();
        TestEnv.await(() -> gallery(album).get(0).legoId == 31013 && gallery(album).size() == 10);

        // publish: the picture picker, then the editor; the new post heads the album
        find(album, "发布照片").performClick();
        // Publishing starts the picture picker; the pick returns as a PictureSelectEvent with
        // REQUEST_GROUP_PHOTO.
        assertEquals(WaPictureSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        EventCenter.getInstance().post(new PictureSelectEvent(WaPictureSelectActivity.REQUEST_GROUP_PHOTO, new ArrayList<>(Arrays.asList(picturePath()))));
        idle(500);
        // The editor opened on top takes the caption and "发布".
        find(top(), EditText.class, null).setText("新照片");
        find(top(), "发布").performClick();
        // The server gives the new post id 31014, and it heads the album once the album is on top
        // again.
        TestEnv.await(() -> top() == album && gallery(album).get(0).legoId == 31014);
        assertEquals("post_group_image", server.store.getJSONArray("posts").getJSONObject(server.store.getJSONArray("posts").length() - 1).getString("type"));

        // the cover: menu, camera permission, picker, upload, store
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Tapping a visible photo opens a menu whose "更换相册封面" item is found in the decor view.
        TestEnv.await(() -> find(album, v -> v instanceof ChatImageView && v.isShown()) != null);
        find(album, v -> v instanceof ChatImageView && v.isShown()).performClick();
        idle(500);
        find(activity.getWindow().getDecorView(), "更换相册封面").performClick();
        // The cover pick arrives as a PictureEvent of type 3; it is uploaded and stored as g2003's
        // album_cover.
        EventCenter.getInstance().post(new PictureEvent(3, picturePath()));
        TestEnv.await(() -> server.store.getJSONArray("groups").getJSONObject(3).optString("album_cover").startsWith(server.url() + "/upload/"));

        // closing the album puts its first three photos in the header's strip
        AppManager.getInstance().goBack();
        idle(1000);
        ViewGroup strip = find(page, ImageStripLayout.class, null);
        Object request = ((ViewGroup) strip.getChildAt(1)).getChildAt(0).getTag();
        // The request tag on the strip's second image holds the thumbnail URL of post 31013.
        assertEquals("https://images.example/p/31013_s.jpg", field(request, "model"));
    }

    @Test
    public void othersPreviewTheAlbumCoverAndAskTheOwnerToBeFriends() throws Exception {
        signIn();
        addPhotos("g2002", 31001, 1);
        FansGroupView page = open("g2002");
        // Joining adds 10001 to g2002's members and brings the count to 3.
        find(page, "加入").performClick();
        TestEnv.await(() -> texts(page).contains("已加入|") && texts(page).contains("成员\n3|"));
        assertTrue(server.store.getJSONArray("groups").getJSONObject(2).getJSONArray("members").toString().contains("10001"));
        WaFansGroupPhotoView album = openAlbum(page);
        TestEnv.await(() -> find(album, v -> v instanceof ChatImageView && v.isShown()) != null);
        // A non-owner gets no "发布照片" button.
        assertFalse(texts(album).contains("发布照片"));
        // Tapping a photo opens another page on top, which goBack closes.
        find(album, v -> v instanceof ChatImageView && v.isShown()).performClick();
        TestEnv.await(() -> top() != album);
        AppManager.getInstance().goBack();
        idle(500);

        ((View) find(album, "加好友").getParent()).performClick();
        TestEnv.await(() -> "请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertShows(album, "待通过|");
        assertEquals("[[10001,10004]]", server.store.getJSONArray("friend_requests").toString());
        // closed, the album stops listening for picked pictures
        AppManager.getInstance().goBack();
        idle(500);
    }

    /**
     * A visitor of a group without description: the owner and privacy row lies below the name. The
     * count on the second of two tabs clears once that tab is chosen.
     */
    @Test
    public void aVisitorSeesTheRowsBelowTheNameAndTheChatTabClearsItsCount() throws Exception {
        signIn();
        server.store.getJSONArray("groups").getJSONObject(2).put("description", "");
        FansGroupView page = open("g2002");
        WaFansGroupHeaderView header = find(page, WaFansGroupHeaderView.class, null);
        assertShows(page, "刺激战场吃鸡小队|", "公开|", "加入|");
        // With no description, the privacy row starts below the name's bottom edge.
        assertTrue(((View) field(header, "privacyIcon")).getTop() > ((View) field(header, "nameText")).getBottom());

        // The count set on the second tab shows on "聊天室" and is cleared when that tab is chosen.
        header.setUnreadCountOfTab(3);
        assertTrue(texts(header.getTabBarView()).contains("聊天室|3|"));
        find(page, "聊天室").performClick();
        assertEquals("帖子|聊天室|", texts(header.getTabBarView()));
    }

    /** A group without owner: a visitor opens its album, pages it to the end and asks in vain to be friends. */
    @Test
    public void aVisitorPagesTheAlbumOfAGroupWithoutOwner() throws Exception {
        signIn();
        // g2002 keeps no owner, so the friend request has nobody to go to.
        server.store.getJSONArray("groups").getJSONObject(2).remove("owner");
        addPhotos("g2002", 31001, 12);
        FansGroupView page = open("g2002");
        ((View) field(find(page, WaFansGroupHeaderView.class, null), "photoStrip")).performClick();
        TestEnv.await(() -> top() instanceof WaFansGroupPhotoView);
        WaFansGroupPhotoView album = (WaFansGroupPhotoView) top();
        // First page of 10 out of 12 photos.
        TestEnv.await(() -> gallery(album).size() == 10);

        WaRecycleView<LegoModel> grid = (WaRecycleView<LegoModel>) field(album, "photoGallery");
        // Same upward drag as in the owner's test; the second page brings the album to 12.
        int[] ys = {400, 0, -400, -800, -800};
        for (int i = 0; i < ys.length; i++) {
            grid.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        TestEnv.await(() -> gallery(album).size() == 12);

        // with no owner to ask, the server's refusal is shown
        ((View) find(album, "加好友").getParent()).performClick();
        // The server's error message is shown as the toast.
        TestEnv.await(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsOpenTheGroupProfileWhichRetriesAFailedLoad() throws Exception {
        signIn();
        FansGroupView page = open("g2003");
        WaFansGroupHeaderView header = find(page, WaFansGroupHeaderView.class, null);
        // settingsIcon is shown to g2003's owner, and the test waits for it.
        View settings = (View) field(header, "settingsIcon");
        TestEnv.await(settings::isShown);
        settings.performClick();
        TestEnv.await(() -> top() instanceof FansGroupDetailPage && texts(top()).contains("抢位|"));
        // The profile lists members, titled members and a free examiner seat with "抢位".
        assertShows(top(), "圈子资料|", "五排车队|", "开黑团的固定车队|", "成员 2|小鱼|阿杰|", "头衔成员 1|", "阿杰|车队队长|", "审帖员|");

        // a free examiner seat is taken
        find(top(), "抢位").performClick();
        // Taking the seat adds one entry to g2003's examiners.
        TestEnv.await(() -> server.store.getJSONArray("groups").getJSONObject(3).getJSONArray("examiners").length() == 1);
        AppManager.getInstance().goBack();

        // with the server gone the profile offers a retry, which loads it once the server is back
        server.stop();
        idle(600);
        settings.performClick();
        TestEnv.await(() -> top() instanceof FansGroupDetailPage && texts(top()).contains("点击重试"));
        // A new server is started and stored in server; the retry row's parent takes the click and
        // loads the profile.
        server = TestEnv.startServer();
        ((View) find(top(), "点击重试").getParent()).performClick();
        TestEnv.await(() -> texts(top()).contains("头衔成员 1|"));
    }
}
