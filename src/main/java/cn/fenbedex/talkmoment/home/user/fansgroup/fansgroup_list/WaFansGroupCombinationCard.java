/*
 * A chat list card that stacks a header, a list of sub-cards and a footer. setModel expects the
 * card model's attached model to be a RecommendModel. It turns each of that model's chat items
 * into a CardModel. If any item has type "news", the card is marked as a news card and that item's
 * FireworksModel is copied into every sub-model. The card observes the recommend model's state
 * model, and each change rebinds the header and footer. A click first sends the recommend id to
 * the list bridge, then either triggers the footer's card click (news) or sends the card itself.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.card_feature.recommend.RecommendModel;
import cn.fenbedex.talkmoment.chat.data.FireworksModel;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ListBridge;
import cn.fenbedex.talkmoment.chat.list.WaChatBasicCard;

import java.util.ArrayList;
import java.util.Observable;

import unnamed.ChatItem;
import unnamed.DimensionHelper;

public class WaFansGroupCombinationCard extends WaChatBasicCard {

    /**
     * Data model of the last "news" item seen in setModel. It is null when no item has that type.
     */
    protected FireworksModel mNewsModel;
    private RecommendModel mRecommendModel;

    private CardView mCardView;

    private boolean mIsNewsCard;

    /**
     * Lays out header, list and footer top to bottom at the full offered width. Its height is the
     * sum of their measured heights.
     */
    class CardView extends ViewGroup {
        private final CardHeaderView header;
        private CardListView list;
        private final CardFooterView footer;

        public CardView(Context context) {
            super(context);

            header = new CardHeaderView(context);
            addView(header);

            // The inner list gets a bridge whose onAction is empty, so actions raised by sub-items
            // go nowhere. Header and footer use the outer mListBridge instead.
            list = new CardListView(context, new ListBridge() {
                @Override
                public void onAction(int itemId, Object data) {

                }
            });
            addView(list);

            footer = new CardFooterView(context, WaFansGroupCombinationCard.this);
            addView(footer);

        }

        public void setModels(ArrayList<CardModel> models) {
            list.reset();

            list.setModelList(models);

            // Binds with the outer card's mModel and mListBridge, so setModel must assign mModel
            // before calling this.
            footer.bind(mModel, mListBridge);
            header.bind(mModel, mListBridge);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = 0;

            DimensionHelper.measureView(header, w, 0);
            h += header.getMeasuredHeight();

            // The list is forced to exactly the card width, and its height is left unspecified so
            // it can size to its items.
            list.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);

            h += list.getMeasuredHeight();

            DimensionHelper.measureView(footer, w, 0);
            h += footer.getMeasuredHeight();

            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int h = 0;

            DimensionHelper.layoutView(header, 0, h);
            h += header.getMeasuredHeight();

            DimensionHelper.layoutView(list, 0, h);
            h += list.getMeasuredHeight();

            DimensionHelper.layoutView(footer, 0, h);
        }

    }


    public WaFansGroupCombinationCard(Context context) {
        super(context, "fansgroup_combination_theme");

        mCardView = new CardView(context);
        addView(mCardView);

    }

    @Override
    public ViewGroup getContent() {
        return mCardView;
    }

    @Override
    public void setModel(CardModel model) {
        mIsNewsCard = false;

        // The list is reset only when a different model replaces an earlier one. The first
        // binding, or a rebind of the same model, skips this step.
        if (mModel != null && model != mModel) {
            mCardView.list.reset();
        }

        mModel = model;
        mModel.setCard(this);
        CardModel cardModel;

        mNewsModel = null;

        // Precondition: the attached model must be a non-null RecommendModel. Anything else fails
        // the cast here or the field access just below.
        mRecommendModel = (RecommendModel) model.getAttachedModel();

        // The card stops observing the state model of the model it showed before.
        if (mStateModel != null) {
            mStateModel.deleteObserver(this);
        }
        mStateModel = mRecommendModel.stateModel;
        // Created on demand and stored back on the recommend model, so later bindings of the same
        // model reuse it.
        if (mStateModel == null) {
            mStateModel = new WaBasicCardStateModel();
            mRecommendModel.stateModel = mStateModel;
        }
        mStateModel.addObserver(this);

        ArrayList<ChatItem> itemList = mRecommendModel.content.items;
        ArrayList<CardModel> models = new ArrayList<CardModel>();

        for (ChatItem item : itemList) {
            cardModel = new CardModel(item);

            // When several items are news, the last one wins. For example, items [text, news A,
            // news B] leave mNewsModel as B.
            if ("news".equals(cardModel.getType())) {
                mIsNewsCard = true;
                mNewsModel = (FireworksModel) item.getDataModel();
                String title = mNewsModel.title;
            }
            models.add(cardModel);
        }

        // Runs after the loop so that items before the news item also get it. In the example
        // above, all three sub-models get B.
        if (mNewsModel != null) {
            for (CardModel itemModel : models) {
                itemModel.newsModel = mNewsModel;
            }
        }

        mCardView.setModels(models);

        // mListBridge must be set before setModel, since its clickable flag is read here. A news
        // card is clickable even when the bridge is not.
        if (mListBridge.clickable || mIsNewsCard) {
            mCardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushClick();
                }
            });
        }
    }

    protected void pushClick() {
        // The first action always carries the recommend id boxed as a Long. A second action
        // follows.
        mListBridge.onAction(0, Long.valueOf(mRecommendModel.id));

        if (mIsNewsCard) {
            mCardView.footer.onCardClick();
        } else {
            mListBridge.onAction(0, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = 0;

        // The outer card takes exactly the inner card's size.
        DimensionHelper.measureView(mCardView, w, 0);
        h += mCardView.getMeasuredHeight();

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DimensionHelper.layoutView(mCardView, 0, 0);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only state-model notifications trigger a rebind. The header and footer are rebound with
        // the current model and bridge.
        if (observable instanceof WaBasicCardStateModel) {
            CardFooterView footer = mCardView.footer;
            CardHeaderView header = mCardView.header;

            if (footer != null) {
                footer.bind(mModel, mListBridge);
            }

            if (header != null) {
                header.bind(mModel, mListBridge);
            }
        }
    }
}
