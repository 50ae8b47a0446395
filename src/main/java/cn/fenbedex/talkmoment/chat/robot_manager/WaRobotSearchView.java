/*
 * Lets the user pick robots, with a header on top, a row below it and a result list underneath.
 * That row holds a strip of selected-robot avatars on the left and a search bar filling the rest.
 * Results arrive through onDataLoaded, which refills resultItems inside a UiTask posted through
 * AppManager, and loadData runs each time the view is attached. onItemSelected and onItemRemoved
 * forward to the SelectionListener, refresh the strip and animate animFraction, which onMeasure
 * uses to slide the search bar's width by one avatar slot. Both recycle views read selectedItems
 * and resultItems straight from this view.
 */
package cn.fenbedex.talkmoment.chat.robot_manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.ui.AvatarView;
import cn.fenbedex.corelib.core.ui.CustomLayoutView;
import unnamed.LayoutUtils;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.chatroom.RobotModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.HomeHeaderView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataListener;
import unnamed.DimensionHelper;
import unnamed.ImageLoader;
import unnamed.SizeProvider;

public class WaRobotSearchView extends FrameLayout implements SizeProvider, DataListener {

    public interface SelectionListener {
        void onItemSelected(RobotModel model);
        void onItemRemoved(RobotModel model);
    }

    private RecyclerView resultList;
    private SearchBar searchBar;
    private WaRecycleView<RobotModel> selectedList;
    private HomeHeaderView headerView;

    /**
     * Shared with SelectedRecycleView and ResultRecycleView, which return these same list objects
     * as their models; nothing in this class adds to or removes from selectedItems.
     */
    ArrayList<RobotModel> selectedItems;
    ArrayList<RobotModel> resultItems;

    private RobotDataLoader loader;

    private SelectionListener listener;

    private int padding;
    private int selectedHeight;
    private int itemSize;
    private int contentHeight;
    /**
     * Offset in avatar slots subtracted from the selected count when sizing the search bar: 0 at
     * rest, and animated from 1 or -1 back to 0 after a change.
     */
    private float animFraction;

    protected WaRobotSearchView() {
        super(null);
    }

    /**
     * Requests data on every attach, so detaching and re-attaching loads the results again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData();
    }

    /**
     * selectedItems is not changed here, so the count checked below is whatever other code left in
     * it. With 4 items after an add, animFraction starts at 1, so the bar is first sized for 3
     * slots and then shrinks to 4 slots over 300 ms.
     */
    public void onItemSelected(RobotModel model){
        if (listener != null) {
            listener.onItemSelected(model);
        }
        selectedList.getAdapter().notifyDataSetChanged();
        // Above 6 items the bar width is capped at 6 slots, so no animation runs; at exactly 6 the
        // strip part still moves from 5 to 6 slots.
        if (selectedItems.size() <= 6) animateTo(1f, 0f);
    }

    public void onItemRemoved(RobotModel model){
        if (listener != null) {
            listener.onItemRemoved(model);
        }
        selectedList.getAdapter().notifyDataSetChanged();
        // The check is strict: going from 7 to 6 leaves the capped width unchanged, so nothing
        // animates, while going from 6 to 5 starts at -1, which sizes the strip part at 6 slots
        // and then lets the bar widen to 5.
        if (selectedItems.size() < 6) animateTo(-1f, 0f);
    }

    /**
     * Matches by id against the selected robots, and an empty or null uid returns false before the
     * loop; getId() is called on each entry and equals is invoked on its result, so every selected
     * model needs a non-null id.
     */
    public boolean containsItem(String uid){
        if (TextUtils.isEmpty(uid)) return false;
        for (RobotModel model : selectedItems) {
            if (model.getId().equals(uid)) return true;
        }
        return false;
    }

    /**
     * Each frame stores the animated value and calls requestLayout, so onMeasure recomputes the
     * search bar width from the new animFraction; overlapping calls start separate animators that
     * both write animFraction.
     */
    private void animateTo(float from, float to){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animFraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.start();
    }

    @Override
    public int measureContentHeight(int widthSpec, int heightSpec) {
        return contentHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        setMeasuredDimension(width, height);

        DimensionHelper.measure(headerView, width, 0);

        // The strip is always measured 6 slots wide, whatever the count; only the search bar's
        // width reflects how many robots are selected.
        DimensionHelper.measure(selectedList, itemSize * 6, selectedHeight);

        // The bar width is the row minus both paddings minus the strip's occupied part. For
        // example, width 1080, padding 30, itemSize 100, 3 selected and animFraction 0.5 give 1080
        // - 60 - 250 = 770, and above 6 items the width stays at 1080 - 60 - 600 = 420.
        if (selectedItems.size() > 6) DimensionHelper.measure(searchBar, width - padding * 2 - itemSize * 6, height);
        else DimensionHelper.measure(searchBar, width - padding * 2 - (int)(itemSize * (selectedItems.size() - animFraction)), height);

        // The result list takes the height left after the search bar, the header and one padding;
        // the header and bar must be measured first because their heights are read here.
        DimensionHelper.measure(resultList, width, height - searchBar.getMeasuredHeight() - headerView.getMeasuredHeight() - padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed top to bottom: the header one padding from the top, the search bar
        // under it right-aligned one padding from the edge, then the result list directly under
        // the bar.
        int currentTop = padding;
        DimensionHelper.layout(headerView, 0, currentTop);

        int newLeft = getMeasuredWidth() - padding - searchBar.getMeasuredWidth();
        int newTop = currentTop + headerView.getMeasuredHeight();
        DimensionHelper.layout(searchBar, newLeft, newTop);

        newTop = newTop + searchBar.getMeasuredHeight();
        DimensionHelper.layout(resultList, 0, newTop);

        newLeft = padding;
        // Steps back up to the bar's row and centres the strip in it, giving top = barTop +
        // (barHeight - selectedHeight) / 2, so a 48 px bar and a 28 px strip give an offset of 10.
        newTop = newTop - (searchBar.getMeasuredHeight() - (searchBar.getMeasuredHeight() - selectedHeight) / 2);

        LayoutUtils.layout(selectedList, newLeft, newTop);
    }

    @Override
    public void onDataLoaded(final List list) {
        // The list is replaced and the adapter notified inside AppManager's post. A null list leaves
        // the previous results in place.
        AppManager.getInstance().post(new UiTask() {
            @Override
            public void run() {
                if (list == null) return;
                resultItems.clear();
                resultItems.addAll(list);
                resultList.getAdapter().notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDataCleared(){

    }

    /**
     * Calls the loader with a null argument; this view implements DataListener, whose onDataLoaded
     * fills resultItems.
     */
    public void loadData(){
        loader.load(null);
    }

    /**
     * A fixed 36 by 28 dp cell holding a 28 dp square avatar at its left edge, which leaves 8 dp
     * of empty space on the right as the gap between avatars.
     */
    class WaChatbotSelectedItemView extends WaBaseRecycleItem<RobotModel> {

        private static final int HEIGHT = 28, WIDTH = 36;

        private AvatarView mAvatar;

        private int mHeight, mWidth;

        public WaChatbotSelectedItemView(@NonNull Context context) {
            super(context);
            mHeight = LayoutUtils.dp2px(context, HEIGHT);
            mWidth = LayoutUtils.dp2px(context, WIDTH);

            mAvatar = new AvatarView(context);
            mAvatar.setType(0);
            addView(mAvatar);
        }

        @Override
        protected void onModelChanged(RobotModel mModel) {
            // Keeps the model on the base field and loads its avatar URL into the AvatarView
            // through ImageLoader.
            this.mModel = mModel;
            ImageLoader.with(getContext()).load(mModel.getAvatarUrl()).into(mAvatar);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            LayoutUtils.measure(mAvatar, mHeight, mHeight);
            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            LayoutUtils.layout(mAvatar, 0, 0);
        }
    }

    /**
     * Search row with an icon one owner padding from the left and an input after it, both centred
     * vertically in a fixed height; owner must be assigned before measuring, since both passes
     * read its padding.
     */
    class SearchBar extends CustomLayoutView {
        WaRobotSearchView owner;

        private int height, iconSize, inputHeight;
        private ImageView iconView;
        private EditText editText;

        protected SearchBar() {
            super(null);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            int height = this.height;

            LayoutUtils.measure(iconView, iconSize, iconSize);
            // The input width leaves room for the icon and two paddings, and layout starts it half
            // a padding after the icon, so it ends half a padding short of the bar's right edge.
            LayoutUtils.measure(editText, width - owner.padding * 2 - iconSize, inputHeight);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int newLeft = owner.padding;
            int newTop = (getMeasuredHeight() - iconSize) / 2;
            LayoutUtils.layout(iconView, newLeft, newTop);

            newLeft = newLeft + owner.padding / 2 + iconSize;
            newTop = (getMeasuredHeight() - inputHeight) / 2;
            LayoutUtils.layout(editText, newLeft, newTop);
        }
    }

}
