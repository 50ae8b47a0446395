/*
 * Opens the chat search page over the main screen and follows one path through it. Hot topics
 * load, and typed keywords bring up topic and user suggestions. Closing the suggestions puts both
 * keywords into the history, and a history entry leads through its topic suggestion to the topic's
 * CombinationCard page.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.chat.list.combination.CombinationCard;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaChatSearchViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void showsTheHotTopicsSearchesAKeywordAndKeepsItInTheHistory() throws Exception {
        TestEnv.startServer();
        WaMainActivity activity = Robolectric.setupActivity(WaMainActivity.class);
        AppManager.getInstance().openPage(new WaChatSearchView(activity), null);
        idle(600);
        View page = top();
        TestEnv.await(() -> texts(page).contains("|五排上分|我的偶像|随手拍|周末去哪儿|新人报到|"));

        EditText input = find(page, EditText.class, null);
        // Focus is requested first, then each keyword gets 600 ms of looper time before the wait
        // on its suggestions.
        input.requestFocus();
        input.setText("五排");
        idle(600);
        TestEnv.await(() -> texts(page).contains("话题|#五排上分#|"));
        input.setText("阿");
        idle(600);
        TestEnv.await(() -> texts(page).contains("用户|阿杰|"));

        // the right button closes the suggestions: both searches are now the history
        ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(2).performClick();
        // The history lists the later search first: "阿" before "五排".
        TestEnv.await(() -> texts(page).contains("|阿|五排|"));

        ((View) find(page, TextView.class, "五排").getParent()).performClick();
        // Tapping the history row, which is the text's parent, searches that keyword again.
        idle(600);
        TestEnv.await(() -> texts(page).contains("#五排上分#"));
        find(page, TextView.class, "#五排上分#").performClick();
        idle(600);
        View topic = top();
        // The topic page must be a CombinationCard that lists both matching groups.
        assertTrue(topic instanceof CombinationCard);
        TestEnv.await(() -> texts(topic).contains("王者荣耀开黑团|") && texts(topic).contains("五排车队|"));
    }
}
