/*
 * Exercises the fans-group screens against a StubServer as user 10001. The tests cover the
 * my-groups list and its create row, creating public and private groups, the failure toast when
 * the server is stopped, the form's layout and button state, the relationship page's unlink and
 * invite, random posts in waves, and the paged list of joined groups. Each test calls signIn
 * first, because it sets server and activity, which the other helpers use. open pushes a page and
 * idles, while lastGroup and group read results from the server's store.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.chat.search.FansGroupInviteDialog;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.group.GroupStreamCombinationModel;
import stub.StubServer;
import unnamed.EventCenter;
import unnamed.PictureEvent;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansGroupScreensTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Set by signIn; the tests read its store to see what the screens sent.
     */
    private StubServer server;
    private WaMainActivity activity;

    private View open(View page) throws Exception {
        // pushPage adds the page to the stack; the idle lets it lay out before views are searched.
        AppManager.getInstance().pushPage(page, null);
        idle(400);
        return page;
    }

    private void signIn() throws Exception {
        server = TestEnv.startServer();
        TestEnv.login();
        activity = Robolectric.setupActivity(WaMainActivity.class);
    }

    /**
     * Creating a group appends to the store's groups, so the newest group is the last entry.
     */
    private JSONObject lastGroup() throws Exception {
        JSONArray groups = server.store.getJSONArray("groups");
        return groups.getJSONObject(groups.length() - 1);
    }

    private JSONObject group(String id) throws Exception {
        JSONArray groups = server.store.getJSONArray("groups");
        // The loop has no bound: an id that is not in the store ends in a JSONException from
        // getJSONObject once i passes the end.
        for (int i = 0; ; i++) {
            if (id.equals(groups.getJSONObject(i).getString("id"))) {
                return groups.getJSONObject(i);
            }
        }
    }

    /** The list of my groups ends in "创建圈子", which opens the form; a public group is created and opens. */
    @Test
    public void createsAPublicGroupWithAnUploadedAvatar() throws Exception {
        signIn();
        View list = open(new WaFansGroupListView(activity));
        RecyclerView rows = find(list, RecyclerView.class, null);
        // Six items in all; position 5, the last one, is the "创建圈子" row.
        TestEnv.await(() -> texts(list).contains("王者荣耀开黑团|") && rows.getAdapter().getItemCount() == 6);
        // Scrolling brings the last row onto the screen so that its text is bound and can be
        // found.
        rows.scrollToPosition(5);
        TestEnv.await(() -> texts(list).contains("创建圈子|"));
        ((View) find(list, "创建圈子").getParent()).performClick();
        idle(400);
        View form = top();
        assertTrue(form instanceof FansGroupCreateView);

        TextView create = find(form, "创建");
        // "创建" stays disabled while the name is empty and becomes enabled once a name is typed.
        assertFalse(create.isEnabled());
        find(form, "给圈子起个名字吧").setText("读书会");
        assertTrue(create.isEnabled());

        // the agreement links open their pages
        TextView agreement = (TextView) find(form, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("免责声明"));
        Spanned links = (Spanned) agreement.getText();
        // The second ClickableSpan of the agreement text; its target shows up as the next started
        // activity's data.
        links.getSpans(0, links.length(), ClickableSpan.class)[1].onClick(agreement);
        assertEquals("https://www.site.example/clause/privacyRight.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // The permission is granted before the tap; the tap then starts WaPictureSelectActivity
        // for a result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The avatar is the ImageView placed directly in AvatarNamePanel.
        find(form, v -> v.getParent() instanceof FansGroupCreateView.AvatarNamePanel && v instanceof ImageView).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WaPictureSelectActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(activity.getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(picture);
        // Writes a real 40×30 PNG, so the picked file can be read.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The pick comes back as a PictureEvent tagged TYPE_AVATAR, posted through EventCenter
        // instead of an activity result.
        EventCenter.getInstance().post(new PictureEvent(WaPictureSelectActivity.TYPE_AVATAR, picture.getPath()));
        FansGroupCreateView.AvatarNamePanel panel = find(form, FansGroupCreateView.AvatarNamePanel.class, null);
        // getAvatarUrl stays null until the picture is uploaded.
        TestEnv.await(() -> panel.getAvatarUrl() != null);

        create.performClick();
        // The group is found by name because its id comes from the server.
        TestEnv.await(() -> "读书会".equals(lastGroup().optString("name")));
        assertEquals("PUBLIC", lastGroup().getString("privacy"));
        assertEquals(10001, lastGroup().getInt("owner"));
        // The avatar URL lies under the server's /upload/ path and is the one stored on the group.
        assertTrue(panel.getAvatarUrl().startsWith(server.url() + "/upload/"));
        assertEquals(panel.getAvatarUrl(), lastGroup().getString("avatar"));
        // idle runs inside the wait so that queued main-thread work can finish between checks.
        TestEnv.await(() -> {
            idle(100);
            return top() instanceof FansGroupView;
        });
    }

    /** A private group asks for its secret code first; a failure says so. */
    @Test
    public void privateGroupsNeedASecretCode() throws Exception {
        signIn();
        View form = open(new FansGroupCreateView(activity));
        find(form, "给圈子起个名字吧").setText("夜跑团");
        // Tapping "可见" opens the privacy choice; "创建" then asks for the secret code in a dialog.
        find(form, "可见").performClick();
        find(form, "创建").performClick();
        // The dialog's views are searched from the window's decor view, not from the form.
        View dialog = activity.getWindow().getDecorView();
        // An empty code is refused with a toast and no group is sent.
        find(dialog, "确定").performClick();
        assertEquals("暗号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) find(dialog, v -> v instanceof EditText && v.getParent() instanceof unnamed.InputDialog)).setText("芝麻开门");
        idle(600);
        find(dialog, "确定").performClick();
        TestEnv.await(() -> "夜跑团".equals(lastGroup().optString("name")));
        assertEquals("PRIVATE", lastGroup().getString("privacy"));
        // The code is stored on the new group as secret.
        assertEquals("芝麻开门", lastGroup().getString("secret"));

        // With the server stopped, a public group, which needs no code dialog, is created and
        // fails.
        server.stop();
        find(form, "可见").performClick();
        find(form, "公开").performClick();
        find(form, "创建").performClick();
        // Failure shows only the toast.
        TestEnv.await(() -> "创建失败，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The agreement under the privacy choices lies inside the scrolled form; a private group whose
     * code was not given stays creatable once the name is edited.
     */
    @Test
    public void theFormHoldsItsAgreementAndACancelledCodeLeavesCreateOn() throws Exception {
        signIn();
        View form = open(new FansGroupCreateView(activity));
        TextView agreement = (TextView) find(form, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("免责声明"));
        // The agreement's bottom lies within its parent's height, so it is reachable inside the
        // form.
        assertTrue(agreement.getBottom() <= ((View) agreement.getParent()).getHeight());

        find(form, "给圈子起个名字吧").setText("夜跑团");
        find(form, "可见").performClick();
        TextView create = find(form, "创建");
        create.performClick();
        // The code dialog is cancelled; editing the name afterwards must still leave "创建" enabled.
        find(activity.getWindow().getDecorView(), "取消").performClick();
        find(form, "给圈子起个名字吧").setText("夜跑队");
        assertTrue(create.isEnabled());
    }

    /**
     * Child and parent circles list; "解除关系" takes one away; "添加" opens the invite page, where a
     * found group picked is invited, and listed so.
     */
    @Test
    public void listsAndUnlinksRelatedGroups() throws Exception {
        signIn();
        // The model starts with only id and name; the page loads the relationships itself.
        FansGroupModel group = FansGroupManager.parseModel(new JSONObject().put("id", "g2001").put("name", "王者荣耀开黑团"));
        View page = open(new WaFansGroupRelationshipView(activity, group));
        // g2003 "五排车队" is listed as a child, and the parent list is empty.
        TestEnv.await(() -> texts(page).contains("王者荣耀开黑团|的子圈|添加|五排车队|"));
        assertTrue(texts(page).contains("王者荣耀开黑团|的父圈|添加|"));

        // The unlink clears g2003's parents in the store and brings the passed model's childCount
        // to 0, so the page updates the model it was given.
        find(page, "解除关系").performClick();
        TestEnv.await(() -> !texts(page).contains("五排车队"));
        assertEquals("解除关系成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, group("g2003").getJSONArray("parents").length());
        assertEquals(0, group.relationshipData.childCount);

        find(page, "添加").performClick();
        idle(400);
        assertTrue(top() instanceof FansGroupInviteDialog);
        ((FansGroupInviteDialog) top()).setKeyword("摄影");
        TestEnv.await(() -> find(top(), WaSelfFansGroupViewItem.class, null) != null);
        find(top(), WaSelfFansGroupViewItem.class, null).performClick();
        TestEnv.await(() -> texts(page).contains("的子圈|添加|摄影爱好者|2位成员|已邀请|"));
        // The invite is recorded on g2005's invited_parents, and the row shows "已邀请".
        assertEquals("[\"g2001\"]", group("g2005").getJSONArray("invited_parents").toString());
    }

    /** The user's random posts list; "再来一波" puts new ones on top; when none are left, the cards stay. */
    @Test
    public void randomPostsComeInWaves() throws Exception {
        signIn();
        View page = open(new RandomPostView(activity));
        RecyclerView list = find(page, RecyclerView.class, null);
        // The first load gives a single item.
        TestEnv.await(() -> {
            idle(100);
            return list.getAdapter().getItemCount() == 1;
        });
        TextView more = find(page, "再来一波");
        // One wave brings the count from 1 to 3; the item at index 2 is post 30009.
        more.performClick();
        TestEnv.await(() -> {
            idle(100);
            return list.getAdapter().getItemCount() == 3;
        });
        assertEquals(30009, ((GroupStreamCombinationModel) ((WaRecycleAdapter) list.getAdapter()).get(2)).post.id);
        idle(600);
        // While the second wave loads, the list is hidden; it shows again with the same three
        // items and without the empty-wave text.
        more.performClick();
        assertFalse(list.isShown());
        TestEnv.await(list::isShown);
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(texts(page).contains("没有新的随机投稿了"));
    }

    /**
     * All joined groups ("查看全部"), 20 a page, to "没有更多了"; a failed page shows the retry footer.
     * The list of my groups holds all of them at once.
     */
    @Test
    public void joinedGroupsPageOnToTheEnd() throws Exception {
        signIn();
        // Twenty more groups that 10001 has joined; with the store's own groups they fill a first
        // page of 20 and a second page of 5.
        for (int i = 0; i < 20; i++) {
            server.store.getJSONArray("groups").put(new JSONObject().put("id", "j" + i).put("type", "group").put("name", "圈" + i)
                    .put("owner", 10002).put("members", new JSONArray().put(10002).put(10001)));
        }
        View page = open(new FansGroupListView2(activity));
        RecyclerView list = find(page, RecyclerView.class, null);
        // 21 items after the first page.
        TestEnv.await(() -> texts(page).contains("我加入的圈子|王者荣耀开黑团|") && list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        // Bringing the end into view asks for the next page: 21 + 5 = 26.
        TestEnv.await(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(25);
        TestEnv.await(() -> texts(page).contains("没有更多了|"));
        // The my-groups list shows the same 26 items without paging.
        RecyclerView mine = find(open(new WaFansGroupListView(activity)), RecyclerView.class, null);
        TestEnv.await(() -> mine.getAdapter().getItemCount() == 26);

        // With the server stopped, the first page fails and the retry footer shows.
        server.stop();
        View failed = open(new FansGroupListView2(activity));
        TestEnv.await(() -> texts(failed).contains("加载失败，点击重试|"));
    }
}
