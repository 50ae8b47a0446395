/*
 * Drives the main activity's back handling through AppManager, checking the order in which back
 * closes things and the listener calls that a pushed page receives.
 */
package cn.fenbedex.talkmoment;

import android.view.View;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DialogCallbacks;
import unnamed.PromptBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /** Back goes to the top dialog, then the top page, and only then leaves the main screen. */
    @Test
    public void backTakesTheDialogThenThePageThenLeaves() throws Exception {
        TestEnv.startServer();
        WaMainActivity activity = Robolectric.setupActivity(WaMainActivity.class);
        final ArrayList<String> heard = new ArrayList<>();
        View page = new View(activity);
        AppManager.getInstance().pushPage(page, new DialogCallbacks.PageListenerAdapter() {
            @Override
            public void onShown() {
                heard.add("shown");
            }

            @Override
            public void onDismissed() {
                heard.add("dismissed");
            }
        });
        // pushPage marks AppManager busy while the page comes in; 400ms of idling lets that
        // finish.
        assertTrue(AppManager.getInstance().isBusy());
        TestEnv.idle(400);
        assertFalse(AppManager.getInstance().isBusy());
        PromptBar bar = AppManager.getInstance().getPromptBar();
        bar.show();
        // Both are attached before any back press, so each press below has to remove exactly one
        // of them.
        assertTrue(bar.isAttachedToWindow() && page.isAttachedToWindow());

        activity.onBackPressed();
        assertFalse(bar.isAttachedToWindow());
        assertTrue(page.isAttachedToWindow());
        activity.onBackPressed();
        assertFalse(page.isAttachedToWindow());
        // The listener heard "shown" once on arrival and "dismissed" once on the second back, in
        // that order.
        assertEquals("[shown, dismissed]", heard.toString());
        assertFalse(activity.isFinishing());
        // With nothing left on top, the third back reaches the activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
