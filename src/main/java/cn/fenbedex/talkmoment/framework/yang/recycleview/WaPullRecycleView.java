package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;

import unnamed.RefreshLayout;

/**
 * Pull to refresh around a WaRecycleView: pulling the list down at its top calls the refresh
 * listener, and the owner ends the spinner with setRefreshing(false). Further pages come from the
 * list's load-more footer.
 */
public class WaPullRecycleView extends RefreshLayout {

    public WaPullRecycleView(Context context, WaRecycleView recycleView) {
        super(context);
        addView(recycleView);
    }
}
