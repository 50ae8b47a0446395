/*
 * Tests the tag picker page. open() starts the server, opens the picker over the main screen with
 * a listener that records the chosen tag, and waits for its tag list. Typing filters the list, and
 * picking a tag, by row or by keyword header, reports it and closes the page.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import unnamed.SearchTagModel;

import static cn.fenbedex.talkmoment.TestEnv.find;
import static cn.fenbedex.talkmoment.TestEnv.idle;
import static cn.fenbedex.talkmoment.TestEnv.texts;
import static cn.fenbedex.talkmoment.TestEnv.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchTagListViewTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * A one-slot array, so the listener lambda can store the picked tag for the asserts.
     */
    private final SearchTagModel[] picked = new SearchTagModel[1];

    /** The tag picker open over the main screen, its tags listed. */
    private SearchTagListView open() throws Exception {
        TestEnv.startServer();
        WaMainActivity activity = Robolectric.setupActivity(WaMainActivity.class);
        SearchTagListView list = new SearchTagListView(activity);
        list.setOnTagListener(tag -> picked[0] = tag);
        AppManager.getInstance().openPage(list, null);
        idle(600);
        TestEnv.await(() -> texts(list).contains("|#新人|#游戏|#开黑|#追星|#摄影|"));
        return list;
    }

    @Test
    public void listsTagsSearchesThemAndOffersAKeywordThatIsNoTag() throws Exception {
        SearchTagListView list = open();

        EditText input = find(list, EditText.class, null);
        // A keyword equal to a tag lists only that tag with no new-topic header, while the partial
        // keyword "开" brings a header offering it, followed by the matching tag.
        input.setText("开黑");
        TestEnv.await(() -> texts(list).endsWith("|#开黑|"));
        assertFalse(texts(list).contains("新话题"));

        input.setText("开");
        TestEnv.await(() -> texts(list).endsWith("|开|新话题|#开黑|"));
        // Tapping the header picks the typed keyword with the tag prefix, "#开", and 600 ms later
        // the picker is no longer on top.
        find(list, SearchTagHeaderView.class, null).performClick();
        assertEquals("#开", picked[0].getPrefix() + picked[0].getName());
        idle(600);
        assertFalse(top() == list);
    }

    @Test
    public void tappingATagRowPicksItAndCloses() throws Exception {
        SearchTagListView list = open();
        // A row is matched by its whole visible text, "#游戏|".
        find(list, v -> v instanceof WaTagItemView && texts(v).equals("#游戏|")).performClick();
        assertEquals("#游戏", picked[0].getPrefix() + picked[0].getName());
        idle(600);
        assertFalse(top() == list);
    }
}
