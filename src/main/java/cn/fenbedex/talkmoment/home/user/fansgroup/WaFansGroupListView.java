/*
 * Fans-group list screen: a LoadingLayout wraps a pull-to-refresh list, with an optional overlay
 * drawn on top. Data is fetched from FansGroupManager when the view is attached while logged in,
 * and again on each pull. The listener feeds the groups into FansGroupListModel. When loading
 * finishes, a blank model is appended as the footer slot and the list is handed to the adapter.
 * FooterView is the "create group" row at that slot.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;

import java.util.ArrayList;

import unnamed.LoadingLayout;
import unnamed.SessionManager;
import unnamed.OverlayView;
import unnamed.PageAnimation;
import unnamed.LayoutUtils;

public class WaFansGroupListView extends ViewGroup {
    /**
     * Holds the group list that is shown, including the trailing blank footer model added after
     * each load.
     */
    private FansGroupListModel listModel;
    private WaPullRecycleView refreshView;
    private WaRecycleAdapter adapter;
    private LoadingLayout loadingView;
    private OverlayView overlayView;

    /**
     * The row at the last position. The model passed to it is ignored; it always shows the
     * create-group entry.
     */
    class FooterView extends WaBaseRecycleItem<FansGroupModel> {
        private int mPaddingSide = LayoutUtils.dipToPx(2);
        private View mWhiteBg;
        private ImageView mCreateIcon;
        private TextView mCreateText;

        public FooterView(final Context context) {
            super(context);
            final GradientDrawable whiteBg = new GradientDrawable();
            whiteBg.setCornerRadius(LayoutUtils.dipToPx(6));
            whiteBg.setColor(Color.WHITE);
            mWhiteBg = new View(context);
            mWhiteBg.setBackground(whiteBg);
            addView(mWhiteBg);

            mCreateIcon = new ImageView(context);
            mCreateIcon.setImageResource(R.drawable.group_create_icon);
            addView(mCreateIcon);

            mCreateText = new TextView(context);
            mCreateText.setTextColor(0xFF424242);
            mCreateText.setTextSize(15);
            mCreateText.setText("创建圈子");
            mCreateText.getPaint().setFakeBoldText(true);
            addView(mCreateText);

            // A tap anywhere on the row pushes a new FansGroupCreateView page with the default
            // animation config.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    FansGroupCreateView createPage = new FansGroupCreateView(context);
                    AppManager.getInstance().pushPage(createPage, null, new PageAnimation.Config());
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int w = MeasureSpec.getSize(widthMeasureSpec);
            // The row is always 92dp high. The white background is inset by 2dp on every side, so
            // at width w it measures w-4dp by 88dp.
            final int h = LayoutUtils.dipToPx(92);
            mCreateIcon.measure(0, 0);
            mCreateText.measure(0, 0);
            LayoutUtils.measureExactly(mWhiteBg, w - mPaddingSide * 2, h - mPaddingSide * 2);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            LayoutUtils.layoutAt(mWhiteBg, mPaddingSide, mPaddingSide);
            // The icon starts 14dp from the left (2dp inset plus 12dp) and is centred vertically.
            // The text starts 8dp right of the icon and is also centred.
            int lx = mPaddingSide + LayoutUtils.dipToPx(12);
            int ty = (getMeasuredHeight() - mCreateIcon.getMeasuredHeight()) / 2;
            LayoutUtils.layoutAt(mCreateIcon, lx, ty);

            lx = mCreateIcon.getRight() + LayoutUtils.dipToPx(8);
            ty = (getMeasuredHeight() - mCreateText.getMeasuredHeight()) / 2;
            LayoutUtils.layoutAt(mCreateText, lx, ty);
        }

        @Override
        protected void onModelChanged(FansGroupModel model) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Nothing is loaded for a logged-out session, so the list stays empty until a later
        // refresh.
        super.onAttachedToWindow();

        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }

        getFansGroupListData();
    }

    /**
     * Called on attach and on each pull. It turns the spinner on first, and only onGroupsLoaded
     * turns it off again.
     */
    public void getFansGroupListData() {

        refreshView.setRefreshing(true);

        FansGroupManager.getInstance().loadGroups(new FansGroupManager.Listener() {
            @Override
            public void onLoadStart() {
                loadingView.showLoading();
            }

            @Override
            public void onGroupAdded(FansGroupModel model) {
                // The incremental callbacks only change listModel. Here, only onGroupsLoaded
                // passes the list to the adapter.
                listModel.addGroup(model);
            }

            @Override
            public void onGroupsAdded(ArrayList<FansGroupModel> models) {
                listModel.addGroups(models);
            }

            @Override
            public void onGroupsUpdated(ArrayList<FansGroupModel> models) {

                listModel.updateGroups(models);
            }

            @Override
            public void onGroupsLoaded(ArrayList<FansGroupModel> models) {
                loadingView.setLoading(false);
                listModel.setGroups(models);
                // This empty model fills the last position, which FansGroupListRecycleView renders
                // as the footer. Without it the last real group would be drawn as the footer.
                listModel.getGroups().add(new FansGroupModel());
                adapter.replaceWith(listModel.getGroups());
                if (refreshView.isRefreshing()) {
                    refreshView.setRefreshing(false);
                }
            }

        });
    }

    public WaFansGroupListView(Context context) {
        super(context);
        setBackgroundColor(0xFFF1F3F5);
        listModel = new FansGroupListModel();
        // The recycler gets this view so that it can create the inner FooterView.
        FansGroupListRecycleView recycleView = new FansGroupListRecycleView(this, context);
        adapter = recycleView.getAdapter();
        refreshView = new WaPullRecycleView(context, recycleView);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFansGroupListData();
            }
        });
        loadingView = new LoadingLayout(context);
        loadingView.setContent(refreshView);
        addView(loadingView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);

        // The loading layout fills the whole view, and the overlay, when set, covers the same
        // area.
        LayoutUtils.measureExactly(loadingView, width, height);

        if (overlayView != null) {
            LayoutUtils.measureExactly(overlayView, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutAt(loadingView, 0, 0);

        if (overlayView != null) {
            LayoutUtils.layoutAt(overlayView, 0, 0);
        }
    }
}
