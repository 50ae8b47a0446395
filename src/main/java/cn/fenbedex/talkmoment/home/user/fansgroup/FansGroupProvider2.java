/*
 * Supplies pages of fan groups related to one group id to the paged-list base class. The loader
 * set up in the constructor never reads from cache and sends every page request to loadPage.
 * loadPage asks FansGroupManager for related groups and drops replies that arrive after the id has
 * changed. Each loaded batch gets a sortIndex before the base class stores it.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import java.util.ArrayList;
import java.util.Iterator;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.common.TimedSortable;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;
import cn.fenbedex.talkmoment.common.provider.PageLoadCallback;

/**
 * Pages through the fan groups loaded for the current group id.
 */

public class FansGroupProvider2 extends PagedDataProvider<FansGroupModel> {
    private String groupId;

    public FansGroupProvider2(String groupId) {
        this.groupId = groupId;
        customSortEnabled = true;
        setLoader(new PageLoadCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean loadFromCache(long ts, ResultCallback2 callback) {
                return false;
            }

            @Override
            public void requestPage(long ts, ResultCallback2 callback) {
                // Reads the groupId field at request time rather than the constructor argument, so
                // requests made after setGroupId use the new id.
                FansGroupProvider2.this.loadPage(FansGroupProvider2.this.groupId, ts, callback);
            }
        });
    }

    public void setGroupId(String groupId) {
        // The id changes between reset and refresh so that the refresh requests the new id, and
        // the check in loadPage then drops late replies for the old one.
        this.reset();
        this.groupId = groupId;
        this.refresh();
    }

    private void loadPage(final String groupId, long ts, final ResultCallback2 callback) {
        FansGroupManager.loadRelatedGroups(groupId, new ResultCallback2<ArrayList<FansGroupModel>>() {
            @Override
            public void onResult(ArrayList<FansGroupModel> arrayList) {

                // 已经切换了目标
                if(!groupId.equals(FansGroupProvider2.this.groupId)) {
                    return;
                }

                callback.onResult(arrayList);
            }
        }, ts);
    }

    @Override
    protected void onDataLoaded(ArrayList<TimedSortable> list) {
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            // Numbers items after sortBase in list order: with sortBase 100 and three items they
            // get 101, 102 and 103. indexOf returns the first equal element's position, so the
            // number depends on equality, not on the loop count.
            TimedSortable item = (TimedSortable)iterator.next();
            (( FansGroupModel) item).sortIndex = sortBase + (long)list.indexOf(item) + 1L;
        }

        super.onDataLoaded(list);
    }

    @Override
    protected long getStartTime() {
        return 0L;
    }
}
