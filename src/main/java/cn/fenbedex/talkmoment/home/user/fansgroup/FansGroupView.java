/*
 * Hosts the list for one fan group and rebuilds it whenever FansGroupManager notifies this view
 * while it is attached. bindGroup replaces the only child with a new FansGroupListView and records
 * the group as recently viewed. onResult, the manager's notification, rebinds the same group with
 * membership recomputed. Detaching stops notifications and releases the group.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.chat.search.WaRecentViewedArea;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;

import unnamed.StatusBarUtils;

public class FansGroupView extends FrameLayout implements ResultCallback2 {

    private FansGroupListView contentView;
    private FansGroupModel groupInfo;
    private FansGroupCallback callback;
    public FansGroupView(@NonNull Context context) {
        super(context);
    }

    public void bindGroup(boolean isMember, FansGroupModel groupInfo, final FansGroupCallback callback) {
        this.groupInfo = groupInfo;
        this.callback=callback;
        // A new list view is built on every bind, so each call resets the content instead of
        // updating the old view.
        contentView = new FansGroupListView(this.getContext(), groupInfo, isMember).setCallback(callback);
        this.removeAllViews();
        this.addView(contentView);
        WaRecentViewedArea.addRecent(this.getContext(), this.groupInfo);
    }

    public boolean isContentReady() {
        // contentView stays null until bindGroup has run, so this must not be called before the
        // first bind.
        return contentView.isReady();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered while attached; onDetachedFromWindow removes it and releases
        // the bound group.
        FansGroupManager.getInstance().addListener(this);
        // The cast requires the view's context to be an Activity.
        StatusBarUtils.setColor((Activity) this.getContext(), Color.BLACK);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FansGroupManager.getInstance().removeListener(this);

        if(groupInfo != null) {
            FansGroupManager.getInstance().releaseGroup(groupInfo.id);
        }
    }

    @Override
    public void onResult(Object o) {
        if(groupInfo == null) {
            return;
        }

        // The group counts as joined if either check holds, and the stored callback is passed on
        // so the rebuilt list keeps the same handler.
        bindGroup(FansGroupManager.getInstance().hasJoined(groupInfo.id) || FansGroupManager.getInstance().isMember(groupInfo), groupInfo, callback);
    }
}
