/*
 * Opens the channel-picking page as a signed-in user against a StubServer, toggles channel cells
 * by clicking them, and checks both the cells' borders and the members stored on the server. It
 * then closes the page and opens it again to see that the pick came back. open() waits for the
 * grid's three cells, and joined() reads a cell's state from its first child's background.
 */
package cn.fenbedex.talkmoment.home.channel;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import stub.StubServer;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaAddChannelViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private RecyclerView open(WaMainActivity activity) throws Exception {
        AppManager.getInstance().openPage(new WaAddChannelView(activity), null);
        // Gives the page time to open before top() is searched.
        idle(600);
        RecyclerView grid = find(top(), RecyclerView.class, null);
        // The cells are created only after the wait, so find alone could return an empty grid.
        TestEnv.await(() -> grid.getChildCount() == 3);
        return grid;
    }

    /** Whether the cell shows its joined border. */
    private static boolean joined(RecyclerView grid, int index) {
        // A non-null background on the cell's first child is the only thing read as the joined
        // border.
        return ((ViewGroup) grid.getChildAt(index)).getChildAt(0).getBackground() != null;
    }

    @Test
    public void picksChannelsAndKeepsThePickAfterClosing() throws Exception {
        StubServer server = TestEnv.startServer();
        TestEnv.login();
        WaMainActivity activity = Robolectric.setupActivity(WaMainActivity.class);
        RecyclerView grid = open(activity);
        // Starting state from the server: channel 0 is joined and channel 2 is not.
        assertTrue(joined(grid, 0));
        assertFalse(joined(grid, 2));

        // Each click flips one cell, and the wait covers the server round trip before the border
        // changes.
        grid.getChildAt(2).performClick();
        TestEnv.await(() -> joined(grid, 2));
        grid.getChildAt(0).performClick();
        TestEnv.await(() -> !joined(grid, 0));
        // The user left channel 0, which keeps only 10002, and joined channel 2 as 10001.
        assertEquals("[10002]", server.store.getJSONArray("channels").getJSONObject(0).get("members").toString());
        assertEquals("[10001]", server.store.getJSONArray("channels").getJSONObject(2).get("members").toString());

        // The "×" text closes the page.
        find(top(), TextView.class, "×").performClick();
        idle(600);
        assertFalse(top() instanceof WaAddChannelView);
        // Opening again reads the channels anew, so the flipped borders show that the pick was
        // kept.
        RecyclerView again = open(activity);
        assertFalse(joined(again, 0));
        assertTrue(joined(again, 2));
    }
}
