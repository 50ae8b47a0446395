/*
 * Signs in the test user against the stub server, fires three fetches at once and waits for all of
 * them. It then checks that the group and user-group models carry the membership, counts, photos
 * and relations that the server data gives for that user.
 */
package cn.fenbedex.talkmoment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FansGroupManagerTest {
    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void groupsComeAsTheSignedInUserSeesThem() throws Exception {
        String server = TestEnv.startServer().url();
        TestEnv.login();

        final Object[] got = new Object[3];
        FansGroupManager.getInstance().fetchGroup("g2001", group -> got[0] = group);
        FansGroupManager.getInstance().fetchUser(10002, true, group -> got[1] = group);
        // An unknown id answers null; mapping it to "none" fills the slot so the wait can end.
        FansGroupManager.getInstance().fetchGroup("nothing", group -> got[2] = group == null ? "none" : group);
        // Each callback writes its own slot, so the order in which the answers arrive does not
        // matter.
        TestEnv.await(() -> got[0] != null && got[1] != null && got[2] != null);

        FansGroupModel group = (FansGroupModel) got[0];
        assertEquals("王者荣耀开黑团", group.name);
        assertTrue(group.isMember() && group.specialFollowed);
        assertFalse(group.isCreator() || group.isAdmin());
        assertEquals(3, group.memberCount);
        assertEquals(2, group.contentCount);
        // Photo addresses come back absolute, starting with the stub server's own url.
        assertEquals(server + "/post/30002_1.jpg", group.photos.getJSONObject(0).getString("src"));
        assertEquals("g2003", group.relationshipData.children.get(0).id);
        assertEquals(0, group.relationshipData.parentCount);

        FansGroupModel user = (FansGroupModel) got[1];
        assertTrue(user.isUserGroup());
        assertEquals("阿杰", user.name);
        assertEquals(10002, user.infoModel.getUserId());
        assertEquals("周末一起开黑", user.signature);
        assertEquals("none", got[2]);
    }
}
