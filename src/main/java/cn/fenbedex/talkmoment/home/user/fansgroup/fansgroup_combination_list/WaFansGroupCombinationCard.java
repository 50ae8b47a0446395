/*
 * Card for a post shown inside a fans group. setModel takes a CardModel whose data is a
 * RecommendModel and expands its sub-items into card models. The inner CardContentView then binds
 * a header (delete) view, a list of sub-cards and a footer (pick) view, stacked vertically. The
 * card observes the post's WaBasicCardStateModel and rebinds the header and footer on each change.
 * Danmu views are laid out by DanmuManager through the DanmuHost callbacks and refreshed on a
 * self-rescheduling timer until clearDanmus cancels it.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_combination_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendModel;
import cn.fenbedex.talkmoment.chat.data.NewsModel;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemListener;
import cn.fenbedex.talkmoment.chat.list.WaChatBasicCard;
import cn.fenbedex.talkmoment.chat.list.combination.DanmuHost;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import unnamed.CardDataItem;
import unnamed.DanmuManager;
import unnamed.DanmuView;
import unnamed.LayoutUtils;

/**
 * 圈内帖子 Card
 */

public class WaFansGroupCombinationCard extends WaChatBasicCard implements DanmuHost {

    public CardContentView mCardView;
    protected NewsModel mNewsModel;
    private boolean mIsNewsCard;

    private ArrayList<DanmuView> mDanmuViews = new ArrayList<>();
    /**
     * Delay in milliseconds between danmu refreshes; showDanmus(int) replaces it.
     */
    private int showDanmuDuration = 20000;

    /**
     * While the model has data, the task copies the danmu list, asks DanmuManager to lay it out on
     * this card, then posts itself again after showDanmuDuration. Only removeCallbacks in
     * clearDanmus stops the chain.
     */
    private UiTask layoutDanmuRunnable = (new UiTask() {
        @Override
        public void execute() {

            if (((CardModel) mModel).data != null) {
                RecommendModel recommendModel = (RecommendModel) ((CardModel) mModel).data;
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < recommendModel.danmus.size(); i++) {
                    arrayList.add(recommendModel.danmus.get(i));
                }
                DanmuManager.getInstance().layoutDanmus(WaFansGroupCombinationCard.this, arrayList);
                WaFansGroupCombinationCard.this.postDelayed(layoutDanmuRunnable, showDanmuDuration);
            }
        }
    });

    public WaFansGroupCombinationCard(Context context) {
        super(context, "fansgroup_combination_theme");

        this.mCardView = new CardContentView(context);
        this.addView(this.mCardView);
        this.setBackgroundColor(0xFFF1F3F5);
        // Lets child views, including added danmu views, draw outside their own bounds.
        setClipChildren(false);
    }

    public FansGroupCombinationView getFooter() {
        return mCardView.getPickView();
    }

    @Override
    public ViewGroup getContent() {
        return this.mCardView;
    }

    @Override
    public void setModel(CardModel model) {
        mIsNewsCard = false;
        // The list is reset only when a different model replaces an existing one, so rebinding the
        // same model keeps its list state.
        if (this.mModel != null && model != this.mModel) {
            mCardView.getListView().reset();
        }

        mRecommendModel = (RecommendModel) model.getData();
        // A post without content shows a toast and returns before mModel is replaced, so the card
        // keeps its previous binding.
        if (mRecommendModel.content == null) {
            AppManager.getInstance().showToast("这个帖子已经消失了");
            return;
        }

        this.mModel = model;
        this.mModel.attach(this);
        this.mNewsModel = null;
        this.mCardView.hideDelete();

        // The card stops observing the state model of the model it showed before.
        if (mStateModel != null) {
            mStateModel.deleteObserver(this);
        }
        mStateModel = mRecommendModel.stateModel;
        if (mStateModel == null){
            // A state model created here is stored back on the RecommendModel, so later binds of
            // the same post observe the same object.
            mStateModel = new WaBasicCardStateModel();
            mRecommendModel.stateModel = mStateModel;
        }
        mStateModel.addObserver(this);

        ArrayList<CardDataItem> modelList = mRecommendModel.content.subItems;
        // With no sub-items, nothing is bound and the danmu timer is not restarted.
        if (modelList == null) {
            return;
        }

        ArrayList<CardModel> models = new ArrayList<>();
        for (CardDataItem item : modelList) {
            CardModel cardModel = new CardModel(item);

            if (!"news".equals(cardModel.getType())) {

            } else {
                // If several sub-items are news, mNewsModel ends up as the last one.
                mIsNewsCard = true;
                mNewsModel = (NewsModel) item.getDataModel();
                String title = this.mNewsModel.title;

            }

            models.add(cardModel);
        }
        if (mNewsModel != null) {
            // Every sub-card, news or not, gets the same news model attached.
            Iterator iterator = models.iterator();
            while (iterator.hasNext()) {
                CardModel cardModel = (CardModel) iterator.next();
                cardModel.newsModel = mNewsModel;
            }
        }
        this.mCardView.bindModels(models);


        if (!mListBridge.isScrolling && mIsNewsCard) {
        }

        // Clearing first cancels any pending refresh, so only one timer chain runs. The first
        // layout comes 250ms after binding.
        clearDanmus();
        postDelayed(layoutDanmuRunnable, 250);
    }


    private void clearDanmus() {
        // Removing the callback also stops the self-rescheduling chain started by
        // layoutDanmuRunnable.
        removeCallbacks(layoutDanmuRunnable);
        for (View view : this.mDanmuViews) {
            LayoutUtils.removeFromParent(view);
        }
        this.mDanmuViews.clear();
    }

    @Override
    public void addDanmuView(DanmuView view) {
        addView(view);
        // Views are tracked so that clearDanmus can detach them later.
        this.mDanmuViews.add(view);
    }

    @Override
    public void stopDanmus() {
        clearDanmus();
    }

    @Override
    public void showDanmus() {
        showDanmus(20000);
    }

    @Override
    public void showDanmus(int duration) {
        clearDanmus();
        this.showDanmuDuration = duration;
        // This runs the task directly instead of posting it, so danmus appear at once and repeat
        // every duration milliseconds.
        this.layoutDanmuRunnable.run();
    }

    @Override
    public ArrayList<WaBaseRecycleItem> getItems() {
        return this.mCardView.getListView().getItems();
    }

    @Override
    public void stop() {
        // stop() is forwarded through stopList, which calls the list view's stop().
        this.mCardView.stopList();
    }

    protected void pushClick() {

        // Action 0 is dispatched twice, first with the post id and then with this card.
        this.mListBridge.dispatch(0, Long.valueOf(this.mRecommendModel.id));
        this.mListBridge.dispatch(0, this);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        LayoutUtils.measureExactly(mCardView, widthSize, 0);
        // Adds 12dp of spacing below the content. For content 300px high at density 3, the card is
        // 336px.
        setMeasuredDimension(widthSize, mCardView.getMeasuredHeight() + LayoutUtils.dipToPx(12));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutAt(this.mCardView, 0, 0);
    }

    public void hideDelBtn() {
        mCardView.deleteView.hideDelButton();
    }

    @Override
    public void play() {
        this.mCardView.listView.play();
    }

    public void hidePickOrDiss() {
        mCardView.pickView.hidePickOrDiss();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only state-model notifications trigger a rebind of the footer and header views with the
        // current model, bridge and news model.
        if (observable instanceof  WaBasicCardStateModel){

            FansGroupCombinationView pickView = mCardView.pickView;
            FansGroupHeaderView deleteView = mCardView.deleteView;
            if (pickView != null) {
                pickView.bind(mModel, mListBridge, mNewsModel);
            }

            if (deleteView != null) {
                deleteView.bind(mModel, mListBridge);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Stops observing before the child views are released, so a later state change does not
        // rebind released views.
        if (mStateModel != null) {
            mStateModel.deleteObserver(this);
        }
        mCardView.releaseViews();
    }

    /**
     * Stacks the header (delete) view, the sub-card list and the footer (pick) view top to bottom
     * at full width.
     */
    class CardContentView extends ViewGroup {
        public FansGroupCombinationListView listView;
        private final FansGroupHeaderView deleteView;
        private final FansGroupCombinationView pickView;


        public CardContentView(Context context) {
            super(context);
            this.deleteView = new FansGroupHeaderView(context);
            this.addView(this.deleteView);
            this.listView = new FansGroupCombinationListView(context, new ChatItemListener() {
                @Override
                public void onItemAction(int position, Object model) {
                }
            });
            this.addView(this.listView);
            this.pickView = new FansGroupCombinationView(context, WaFansGroupCombinationCard.this);
            this.addView(this.pickView);
        }

        public FansGroupCombinationListView getListView() {
            return this.listView;
        }

        public void hideDelete() {
            this.deleteView.setType(1);
        }

        public void bindModels(ArrayList<CardModel> models) {
            // The list is reset before new models are set, so rows from the previous post are not
            // kept.
            this.listView.reset();
            this.listView.setModelList(models);

            this.pickView.bind(WaFansGroupCombinationCard.this.mModel, WaFansGroupCombinationCard.this.mListBridge, WaFansGroupCombinationCard.this.mNewsModel);
            this.deleteView.bind(WaFansGroupCombinationCard.this.mModel, WaFansGroupCombinationCard.this.mListBridge);

        }

        public void stopList() {
            this.listView.stop();
        }

        public FansGroupCombinationView getPickView() {
            return this.pickView;
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // Height specs of 0 are UNSPECIFIED, so each child picks its own height. The card
            // height is the sum of the three.
            LayoutUtils.measureExactly(deleteView, widthSize, 0);
            int totalHeight = 0 + deleteView.getMeasuredHeight();
            listView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), 0);

            totalHeight += listView.getMeasuredHeight();
            LayoutUtils.measureExactly(pickView, widthSize, 0);
            totalHeight += pickView.getMeasuredHeight();

            setMeasuredDimension(widthSize, totalHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int currH = 0;

            // The top of each child is the sum of the measured heights above it, matching the
            // order used in onMeasure.
            LayoutUtils.layoutAt(deleteView, 0, currH);
            currH += deleteView.getMeasuredHeight();

            LayoutUtils.layoutAt(listView, 0, currH);
            currH += listView.getMeasuredHeight();

            LayoutUtils.layoutAt(pickView, 0, currH);
        }

        public void releaseViews() {
            if (deleteView != null) {
                deleteView.release();
            }

            if (pickView != null) {
                pickView.release();
            }

            listView.reset();
        }
    }


}
