/*
 * Exercises the invite-code launcher against the stub server, which is started fresh before each
 * test. The tests cover the empty card, the request the code sends once it is complete, and the
 * shortcut for an install already marked as verified.
 */
package cn.fenbedex.talkmoment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeActivityTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
    }

    @Test
    public void firstLaunchShowsTheCodeCardWithFiveSlots() {
        InviteCodeActivity activity = Robolectric.setupActivity(InviteCodeActivity.class);
        View content = activity.findViewById(android.R.id.content);
        assertEquals("输入邀请码", find(content, TextView.class, null).getText().toString());
        EditText input = find(content, EditText.class, null);
        input.setText("ABCDEFG");
        // Seven letters go in but only five stay, so the field caps its length at five.
        assertEquals(5, input.getText().length());
    }

    @Test
    public void theFifthCharacterPostsTheCodeAndTheRefusalShowsAToast() throws Exception {
        InviteCodeActivity activity = Robolectric.setupActivity(InviteCodeActivity.class);
        final EditText input = find(activity.findViewById(android.R.id.content), EditText.class, null);
        input.setText("abcd");
        // After 300ms with four letters the server has still seen nothing, so an incomplete code
        // never posts.
        Thread.sleep(300);
        assertEquals(0, server.requests.size());

        input.append("e");
        // The fifth letter sends the code; the stub refuses it, and the activity shows a toast
        // instead of moving on.
        TestEnv.await(() -> "请输入正确的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request request = server.requests.get(0);
        assertEquals("/invitecode/validate", request.path);
        assertEquals("abcde", request.body.getString("code"));
        JSONObject machine = request.body.getJSONObject("machine");
        // The machine object holds exactly one identifier, whichever of the three keys the device
        // could supply.
        assertEquals(1, machine.length());
        assertTrue(machine.has("imei") || machine.has("mac") || machine.has("mTimestamp"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVerifiedInstallGoesStraightToTheMainScreen() {
        // commit writes synchronously, so the flag is in place before the activity reads it at
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("code", Context.MODE_PRIVATE).edit().putBoolean("hasCode", true).commit();
        InviteCodeActivity activity = Robolectric.setupActivity(InviteCodeActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaMainActivity.class.getName(), next.getComponent().getClassName());
        // With hasCode set, the activity opens the main screen and finishes itself, so back does
        // not return to the code card.
        assertTrue(activity.isFinishing());
    }
}
