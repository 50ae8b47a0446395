/*
 * Shows a group of combined chat elements as one card. setModel wraps each combined ChatElement in
 * its own CardModel flagged inCombination. The first of these becomes the base card's model, and
 * the whole list goes into a rounded white container whose list view sets the container's height.
 */
package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemListener;
import cn.fenbedex.talkmoment.chat.list.WaChatBasicCard;

import java.util.ArrayList;

import unnamed.ChatElement;
import unnamed.UiUtil;

public class WaChatCombinationCommentsCard extends WaChatBasicCard {

    private final CommentsContainer mCardView;


    public WaChatCombinationCommentsCard(Context context) {
        super(context, "combination_comments");

        mCardView = new CommentsContainer(context);
    }

    @Override
    public ViewGroup getContent() {
        return mCardView;
    }

    @Override
    public void setModel(CardModel model) {
        // mModel is non-null only after an earlier setModel, so the list is cleared only when the
        // card is rebound to new data.
        if (mModel != null) {
            mCardView.commentList.reset();
        }

        ArrayList<ChatElement> elems = (ArrayList<ChatElement>) model.getCombinedElements();
        ArrayList<CardModel> cards = new ArrayList<>();
        for (ChatElement elem : elems) {
            CardModel card = new CardModel(elem);
            card.inCombination = true;
            cards.add(card);
        }

        // At least one combined element is required, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        super.setModel(cards.get(0));
        mModel = cards.get(0);
        mCardView.setComments(cards);
    }

    /**
     * Wraps the list in a white background with 6dp corners; its height always equals the list's
     * measured height, and the list's item events are ignored.
     */
    class CommentsContainer extends ViewGroup {

        private CombinationListView commentList;

        public CommentsContainer(Context context) {
            super(context);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(UiUtil.dp(6));
            drawable.setColor(Color.WHITE);
            setBackground(drawable);

            commentList = new CombinationListView(context, new ChatItemListener() {
                @Override
                public void onItemEvent(int event, Object args) {
                }
            });
            addView(commentList);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A height spec of 0 is UNSPECIFIED, so the list picks its own height at the card's
            // exact width.
            commentList.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);


            setMeasuredDimension(width, commentList.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            UiUtil.layoutView(commentList, 0, 0);
        }

        public void setComments(ArrayList<CardModel> comments) {

            // Resets before setModelList so that no rows from an earlier binding stay in the list.
            commentList.reset();
            commentList.setModelList(comments);
        }
    };
}
