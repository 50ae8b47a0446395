/*
 * Builds a full-screen page for one fans group: a title bar over a state layout that wraps a
 * scrolling FansGroupDetailView. The constructor wires the title bar, the scroll content and the
 * retry action, then starts loadDetail. loadDetail shows the loading state, asks FansGroupManager
 * for the group detail, parses the reply into the shared groupModel and pushes that model to the
 * detail view. The same groupModel object goes to the edit page and the detail view, so edits and
 * reloads both change it in place. While the page is attached, the status bar is white, and it is
 * set back to black on detach.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupEditView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaFansGroupHeaderView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import org.json.JSONObject;

import unnamed.DialogCallbacks;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;
import unnamed.StatusBarUtils;
import unnamed.Analytics;
import unnamed.StateLayout;

/**
 * 圈子详情
 */

public class FansGroupDetailPage extends ViewGroup {


    /**
     * Shared model that parseGroupDetail fills in place on each successful load. It is also the
     * object handed to the edit page.
     */
    private FansGroupModel groupModel;

    private TitleBar titleBar;
    private StateLayout contentView;
    private FansGroupDetailView detailView;

    /**
     * Null until setFansGroupHeader is called. The edit page gets whatever value this holds at the
     * moment of the click.
     */
    private WaFansGroupHeaderView headerView;

    /**
     * Rewritten on every load result: true after a null reply, false after a parsed one.
     */
    private boolean loadFailed;

    public FansGroupDetailPage(Context context, FansGroupModel fansGroupModel) {
        super(context);

        setBackgroundColor(0xFFF1F3F5);

        groupModel = fansGroupModel;

        Analytics.getInstance().onEvent(context, "fanquan_timeline_detail");
        titleBar = new TitleBar(context);
        titleBar.setTitle("圈子资料");
        // Only creators or admins get the edit action. Everyone else sees a plain title bar.
        if (groupModel.isCreator() || groupModel.isAdmin()) {
            titleBar.setActionDrawable(R.drawable.group_edit);
            titleBar.setAction(new ActionCallback() {
                @Override
                public void onAction() {
                    FansGroupEditView view = new FansGroupEditView(context, groupModel);
                    view.setFansGroupHeaderView(headerView);
                    AppManager.getInstance().showPage(view, new DialogCallbacks.PageListenerAdapter() {
                        @Override
                        public void onDismissed() {
                            // Once the edit page closes, the detail view is redrawn from the same
                            // model object without a new network load.
                            detailView.setFansGroupModel(groupModel);
                        }
                    });
                }
            });
        }
        addView(titleBar);

        detailView = new FansGroupDetailView(context);
        // The detail view fires this when its auditor section reports an update or an exit, and
        // the page then reloads the whole group detail.
        detailView.setUpdateListener(new ActionCallback() {
            @Override
            public void onAction() {
                loadDetail(groupModel.id);
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(detailView);
        // The StateLayout switches between loading, error and the scroll content. Its retry button
        // runs the same loadDetail call.
        contentView = new StateLayout(context);
        contentView.setContent(scrollView);
        contentView.setOnRetryListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                loadDetail(groupModel.id);
            }
        });
        addView(contentView);

        // The first load starts inside the constructor, so contentView and detailView must already
        // exist at this point.
        loadDetail(groupModel.id);
    }

    /**
     * Each call shows the loading state first. The reply then leads to either the error-with-retry
     * state or the content.
     */
    private void loadDetail(String fansGroupId) {
        contentView.showLoading();
        FansGroupManager.getInstance().loadGroupDetail(fansGroupId, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                // Null data marks the load failed, which shows the retry view.
                if (data == null) {
                    loadFailed = true;
                    if (loadFailed) {
                        contentView.showError(true);
                    } else {
                        contentView.showError(false);
                    }
                    return;
                }

                loadFailed = false;
                contentView.showContent();
                // The parse must write into groupModel before the detail view reads it on the next
                // line.
                FansGroupManager.parseGroupDetail(data, groupModel);
                detailView.setFansGroupModel(groupModel);
                // Asks for a new measure pass, because the content height changes with the loaded
                // data.
                requestLayout();
            }
        });
    }

    /**
     * Forwards the header to the detail view, which passes it on to its auditor section.
     */
    public void setFansGroupHeader(WaFansGroupHeaderView headerView) {
        this.headerView = headerView;
        detailView.setFansGroupHeaderView(headerView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast expects the page to have been created with an Activity context; any other
        // Context throws ClassCastException here.
        StatusBarUtils.setStatusBarColor((Activity) getContext(), Color.WHITE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StatusBarUtils.setStatusBarColor((Activity) getContext(), Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        LayoutUtils.measure(titleBar, widthSize, 0);

        // The content gets the full height minus the title bar. For example, a 1920 px page with a
        // 144 px bar leaves 1776 px.
        LayoutUtils.measure(contentView, widthSize, heightSize - titleBar.getMeasuredHeight());

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int screenY = 0;
        // The title bar is pinned at the top, and the content starts directly below it.
        LayoutUtils.layout(titleBar, 0, screenY);
        screenY += titleBar.getMeasuredHeight();

        LayoutUtils.layout(contentView, 0, screenY);
    }
}
