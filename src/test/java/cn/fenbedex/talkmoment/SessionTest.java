/*
 * Signs in through showLogin against the stub server and checks that the account's details reach
 * the getters, the registered nickname callback and the "session" preferences. It then sends two
 * renames side by side.
 */
package cn.fenbedex.talkmoment;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;
import unnamed.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void signingInReportsAndKeepsTheAccountsUser() throws Exception {
        final StubServer server = TestEnv.startServer();
        final SessionManager session = SessionManager.getInstance();
        final String[] told = new String[1];
        // Registered before sign-in, so the nickname broadcast from signIn lands here.
        session.addNicknameCallback(nickname -> told[0] = nickname);
        assertFalse(session.isLoggedIn());

        session.showLogin();
        // showLogin returns before signing in; the wait ends once a nonzero uid is stored.
        TestEnv.await(session::isLoggedIn);

        // the stand-in signs in as the default account, 13800000001 in the data file
        assertEquals(10001, UserSession.getUid());
        assertEquals("小鱼", session.getNickname());
        assertEquals("小鱼", told[0]);
        assertEquals("female", session.getCurrentUser().getSex());
        assertTrue(session.isAccountReady());
        assertFalse(session.isNewUser());
        assertEquals(10001, RuntimeEnvironment.application.getSharedPreferences("session", Context.MODE_PRIVATE).getInt("uid", 0));

        // renaming goes through the server, which refuses a one-letter name
        final Integer[] codes = new Integer[2];
        // Both renames are in flight together, and each callback fills its own slot, so the
        // answers may come back in either order.
        session.updateNickname("鱼", code -> codes[0] = code);
        session.updateNickname("小鱼儿", code -> codes[1] = code);
        TestEnv.await(() -> codes[0] != null && codes[1] != null);
        assertEquals(-3, (int) codes[0]);
        assertEquals(0, (int) codes[1]);
        // updateNickname does not change the local name, so the change is checked in the server's
        // store instead.
        assertEquals("小鱼儿", server.store.getJSONArray("users").getJSONObject(0).getString("name"));
    }
}
