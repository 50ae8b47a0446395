/*
 * Checks that a LoadMoreFooter wired to a PagedDataProvider asks for pages while it is shown,
 * shows an error after a failed page, retries that page on a click, and shows the no-more text
 * after an empty page. The loader records every index it is asked for. The provider's listener
 * adds loaded items to the WaRecycleView's adapter and turns load states into footer calls.
 */
package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.PageLoadCallback;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreFooterTest {
    @Test
    public void asksWhileInViewRetriesAnErrorAndStopsAfterTheLastPage() throws Exception {
        // Every index the loader gets, in call order; the last assertions compare it with 0, 1, 1,
        // 2.
        final ArrayList<Long> asked = new ArrayList<>();
        final PagedDataProvider<String> provider = new PagedDataProvider<>();
        provider.setLoader(new PageLoadCallback<String>() {
            public void load(long index, ResultCallback2<ArrayList<String>> callback) {
                asked.add(index);
                // Page 1 fails the first time it is asked for; page 2 is empty.
                boolean fail = index == 1 && asked.size() == 2;
                // A null result reports the failure. Indexes 0 and 1 give two items each and index
                // 2 gives an empty list, which ends the paging.
                callback.onResult(fail ? null : new ArrayList<>(index < 2 ? Arrays.asList("a", "b") : Arrays.<String>asList()));
            }

            // With no local data, every page goes through load.
            public boolean loadLocal(long index, ResultCallback2<ArrayList<String>> callback) { return false; }

            public boolean hasLocalData() { return false; }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WaRecycleView<String> list = new WaRecycleView<String>(activity) {
            protected WaBaseRecycleItem<String> getItemView(ViewGroup parent, int type) {
                return new WaBaseRecycleItem<String>(parent.getContext()) { protected void onModelChanged(String m) {} };
            }
        };
        final LoadMoreFooter footer = new LoadMoreFooter(activity);
        // The footer's action is the provider's loadMore; the click below relies on it to retry.
        footer.setActionInterface(provider::loadMore);
        list.setFooterView(footer);
        provider.setListener(new ListDataSource.ProviderListener<String>() {
            // The null from the failed page is skipped, so the adapter gains only the four items
            // from pages 0 and 1.
            public void onDataLoaded(ArrayList<String> items) { if (items != null) list.getAdapter().addAll(items); }

            // Error wins over noMore when both are set.
            public void onLoadStateChanged(boolean noMore, boolean error) { if (error) footer.showError(); else if (noMore) footer.showNoMore(); }

            public void onReset() {}
        });
        activity.setContentView(list);
        // The footer's second child is the label that the waits below poll.
        TextView text = (TextView) footer.getChildAt(1);

        // Pages 0 and 1 are asked for without any click, and the failure of page 1 puts up the
        // retry text.
        TestEnv.await(() -> "加载失败，点击重试".equals(text.getText().toString()));
        // The click asks for index 1 again, giving the third entry in asked.
        footer.performClick();
        TestEnv.await(() -> "没有更多了".equals(text.getText().toString()));
        assertEquals(Arrays.asList(0L, 1L, 1L, 2L), asked);
        // 2 items from page 0 plus 2 from page 1; page 2 adds none.
        assertEquals(4, list.getAdapter().size());
    }
}
