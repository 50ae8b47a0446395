/*
 * Shows a news item's title with a read-action icon below it. When the model changes, the card
 * takes the title from the item's FireworksModel and puts it into NewsContent. NewsContent stacks
 * the title TextView over a square 24dp icon and reports their combined height back up. Clicking
 * the icon tracks "action_read_start" with the title and opens the card through FireworksManager.
 * The click reads mModel.fireworksModel at click time, which is a different path from the item's
 * data model that supplied the title.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.FireworksModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatEventFactory;
import cn.fenbedex.talkmoment.lab.EventTracker;

import unnamed.ContentProvider;
import unnamed.DimensionHelper;
import unnamed.FireworksManager;

public class WaFansGroupCombinationNewsCard extends WaFansGroupCombinationBasicCard {


    private final NewsContent mContentView;

    public WaFansGroupCombinationNewsCard(@NonNull Context context) {
        super(context);

        mContentView = new NewsContent(context); //content
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The card adds no padding of its own; its height is whatever NewsContent measures, and
        // the title view carries the insets.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        DimensionHelper.setViewSize(mContentView, width, height);
        height += mContentView.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DimensionHelper.setViewPosition(mContentView, 0, 0);
    }

    @Override
    protected void onModelChanged(CardModel model) {
        super.onModelChanged(model);

        // Assumes the item is a ContentProvider whose data model is a FireworksModel. A null title
        // clears the previous text.
        String title = ((FireworksModel)((ContentProvider)model.getItem()).getDataModel()).title;
        if (title != null) {
            mContentView.setTitle(title);
        } else {
            mContentView.setTitle("");
        }
    }

    @Override
    public View getContent() {
        return mContentView;
    }


    /**
     * Stacks the title over the icon and measures both, so the outer card can take its height
     * straight from this view.
     */
    class NewsContent extends ViewGroup {

        private TextView titleView;
        private int iconSize;
        private ImageView actionIcon;

        public NewsContent(Context context) {
            super(context);

            // Side of the square action icon, in pixels; it is used for both its width and its
            // height.
            iconSize = DimensionHelper.dpToPx(context, 24);

            titleView = new TextView(context);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(DimensionHelper.getDimensionSize(context, R.dimen.text_size_medium));
            titleView.setIncludeFontPadding(false);
            titleView.setTextColor(DimensionHelper.getColor(context, R.color.text_primary));
            // The title takes the card's left, top and right padding, and a 4dp bottom padding
            // that separates it from the icon.
            titleView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, DimensionHelper.dpToPx(context, 4));
            titleView.setLineSpacing(0, 1.2f);
            addView(titleView);

            actionIcon = new ImageView(context);
            actionIcon.setImageResource(R.drawable.news_read_action);
            actionIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mModel is read when the click happens, so the event and the opened card
                    // follow the model currently bound.
                    EventTracker.getInstance().track(
                            ChatEventFactory.create("action_read_start", mModel.fireworksModel.title)
                    );
                    FireworksManager.getInstance().openCard(mModel.fireworksModel);
                }
            });
            addView(actionIcon);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;

            // Height is the title's height at the full exact width plus the icon size; a 60px
            // title and a 72px icon give 132.
            titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            height += titleView.getMeasuredHeight();

            DimensionHelper.setViewSize(actionIcon, iconSize, iconSize);

            height += iconSize;
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DimensionHelper.setViewPosition(titleView, 0, 0);

            int y = titleView.getMeasuredHeight();

            // The icon sits directly under the title, indented by mPaddingLeft so it lines up with
            // the title text.
            DimensionHelper.setViewPosition(actionIcon, mPaddingLeft, y);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }
}
