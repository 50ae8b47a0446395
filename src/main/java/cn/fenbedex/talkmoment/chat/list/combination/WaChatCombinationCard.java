/*
 * Shows a combination theme card built from a RecommendModel. The card stacks a fans group header,
 * a list of child cards taken from the model's card list, then either a footer or a fans group
 * list chosen by model type, with a divider at the bottom. setModel drives everything: it picks
 * the bottom section, observes the model's shared state model, builds the child CardModels, binds
 * the sections and schedules the danmu loop. State model notifications rebind the visible
 * sections. The danmu loop re-posts itself on this view every showDanmuDuration ms until it is
 * cleared or the danmu list is empty.
 */
package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.WaCallback;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.AppUtil;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendManager;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendModel;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.CommentDetailDialog;
import cn.fenbedex.talkmoment.chat.data.NewsModel;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemListener;
import cn.fenbedex.talkmoment.chat.list.WaChatBasicCard;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_combination_list.FansGroupCombinationView;
import cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_combination_list.FansGroupHeaderView;

import java.util.ArrayList;
import java.util.Observable;

import unnamed.CardData;
import unnamed.DanmuManager;
import unnamed.DanmuView;
import unnamed.Tracker;
import unnamed.LayoutUtils;

public class WaChatCombinationCard extends WaChatBasicCard
        implements DanmuHost {

    public WaChatCombinationCard(Context context) {
        super(context, "combination_theme");

        mCardView = new CardView(context);
        mCardView.setBackgroundColor(Color.WHITE);
        addView(mCardView);
    }

    public FooterView getFooterView() {
        return mCardView.footerView;
    }

    /**
     * An inner container that stacks its children vertically; once updateFooter has run, exactly
     * one of footerView and fansGroupList is visible.
     */
    class CardView extends ViewGroup {

        public CardView(Context context) {
            super(context);

            setContentDescription(getClass().getSimpleName());

            fansGroupHeader = new FansGroupHeaderView(context);
            fansGroupHeader.setType(0);
            addView(fansGroupHeader);

            // This listener ignores actions from child cards; item clicks are handled separately
            // below.
            itemList = new CombinationListView(context, new ChatItemListener() {
                @Override
                public void onAction(int what, Object data) {
                }

            });
            itemList.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(Object obj, View view) {
                    // Item taps only report the click through the list bridge; the dialog path of
                    // pushClick needs true.
                    pushClick(false);
                }
            });
            addView(itemList);

            // `state` is already set here, because the outer card's field initializers run before
            // its constructor body creates this view.
            footerView = new FooterView(context,state, WaChatCombinationCard.this);
            // Both bottom sections start hidden until a bound model makes updateFooter show one of
            // them.
            footerView.setVisibility(GONE);
            addView(footerView);

            fansGroupList  = new FansGroupCombinationView(context, WaChatCombinationCard.this);
            fansGroupList.setVisibility(GONE);
            addView(fansGroupList);

            divider = new View(getContext());
            divider.setBackgroundColor(0xffe0e0e0);
            addView(divider);

        }

        public void updateFooter() {
            // The type string alone decides the section: "post_combination_theme" shows the fans
            // group list with header type 2, and any other type shows the footer with header type
            // 0.
            if ("post_combination_theme".equals(mModel.getType())) {
                fansGroupHeader.setType(2);
                fansGroupList.setVisibility(VISIBLE);
                footerView.setVisibility(GONE);
            } else {
                fansGroupHeader.setType(0);
                footerView.setVisibility(VISIBLE);
                fansGroupList.setVisibility(GONE);
            }
        }

        private CombinationListView itemList;
        private FooterView footerView;
        private FansGroupCombinationView fansGroupList;
        protected FansGroupHeaderView fansGroupHeader;
        private View divider;

        public CombinationListView getItemList() {
            return itemList;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The raw width is passed as a spec; it carries no mode bits, so it reads as
            // UNSPECIFIED with that size.
            fansGroupHeader.measure(width, 0);
            int h = 0;
            h += fansGroupHeader.getMeasuredHeight();
            // The list gets the exact width and an unspecified height, so its height comes from
            // its content.
            itemList.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            h += itemList.getMeasuredHeight();

            // At most one bottom section adds height: with a 50px header, a 300px list and a 40px
            // footer, the card is 390px tall.
            if (footerView.getVisibility() == VISIBLE) {
                LayoutUtils.setSize(footerView, width, 0);
                h += footerView.getMeasuredHeight();
            } else if (fansGroupList.getVisibility() == VISIBLE) {
                LayoutUtils.setSize(fansGroupList, width, 0);
                h += fansGroupList.getMeasuredHeight();
            }
            // The 1px divider adds no height; onLayout places it over the last pixel row, y 389 in
            // the example above.
            LayoutUtils.setSize(divider, width, 1);
            setMeasuredDimension(width, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int offset = 0;

            LayoutUtils.layout(fansGroupHeader, 0, offset);
            offset += fansGroupHeader.getMeasuredHeight();

            LayoutUtils.layout(itemList, 0, offset);
            offset += itemList.getMeasuredHeight();

            if (footerView.getVisibility() == VISIBLE) {
                LayoutUtils.layout(footerView, 0, offset);
            }else if (fansGroupList.getVisibility() == VISIBLE) {
                LayoutUtils.layout(fansGroupList, 0, offset);
            }
            LayoutUtils.layout(divider, 0, getMeasuredHeight() - divider.getMeasuredHeight());
        }

        /**
         * updateFooter must run first, because the visibility it sets decides which bottom section
         * gets bound; the header is bound in every case.
         */
        public void setItems(ArrayList<CardModel> items) {
            itemList.clear();
            itemList.setModelList((ArrayList) items);
            if (footerView.getVisibility() == VISIBLE) {
                footerView.bind(mModel, mListBridge);
            } else if (fansGroupList.getVisibility() == VISIBLE) {
                fansGroupList.bind(mModel, mListBridge, mNewsModel);
            }
            fansGroupHeader.bind(mModel, mListBridge);
        }

        /**
         * Releases the header and both bottom sections whether or not they are visible, then
         * empties the child list.
         */
        public void releaseViews() {
            if (fansGroupHeader != null) {
                fansGroupHeader.release();
            }
            if (footerView != null) {
                footerView.release();
            }
            if (fansGroupList != null) {
                fansGroupList.release();
            }
            itemList.clear();
        }

    }

    /**
     * Views passed to addDanmuView, tracked so that clearDanmus and setModel can detach them.
     */
    private ArrayList<DanmuView> mDanmuViews = new ArrayList<>();

    @Override
    public void addDanmuView(DanmuView view) {
        addView(view);
        mDanmuViews.add(view);
    }

    @Override
    public void stopDanmus() {
        clearDanmus();
    }

    @Override
    public void showDanmus() {
        // Uses a default cycle of 20000 ms, the same value showDanmuDuration starts with.
        showDanmus(20000);
    }

    @Override
    public void showDanmus(int duration) {
        // Clearing first cancels any pending step, so only one loop runs. The new duration applies
        // to this and every later re-post, and the first batch shows immediately.
        clearDanmus();
        showDanmuDuration = duration;
        layoutDanmuRunnable.run();
    }

    private void clearDanmus() {
        // Cancels the pending loop step before detaching the views, so no new batch appears after
        // clearing.
        removeCallbacks(layoutDanmuRunnable);
        for (View view : mDanmuViews) {
            LayoutUtils.detach(view);
        }
        mDanmuViews.clear();
    }

    private int showDanmuDuration = 20000;


    protected NewsModel mNewsModel;


    /**
     * Each loop step needs the model's data model to be a RecommendModel. It copies the danmu
     * list, hands the copy to DanmuManager with this card as host, and re-posts itself after
     * showDanmuDuration. A null data model or an empty danmu list returns without re-posting,
     * which ends the loop.
     */
    private UiTask layoutDanmuRunnable = new UiTask() {
        @Override
        public void safeRun() {
            if (mModel.dataModel != null) {
                RecommendModel recommendModel = (RecommendModel) mModel.dataModel;

                if (recommendModel.danmus.size() <= 0) {
                    return;
                }

                ArrayList models = new ArrayList<>();
                for (int i = 0; i < recommendModel.danmus.size(); i++) {
                    models.add(recommendModel.danmus.get(i));
                }
                DanmuManager.getInstance().show(WaChatCombinationCard.this, models);
                postDelayed(layoutDanmuRunnable, showDanmuDuration);
            }
        }
    };

    /**
     * Extra space below the card view that is added to this card's measured height.
     */
    private int mCardBgPadding = LayoutUtils.dp(12);
    protected CardView mCardView;
    /**
     * Read once from ViewStateStore when the card is created, then passed to the footer and sent
     * with the click tracking event.
     */
    private String state = ViewStateStore.getInstance().getState();


    @Override
    public ArrayList<WaBaseRecycleItem> getItems() {
        return mCardView.getItemList().getItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutUtils.setSize(mCardView, width, 0);
        // The measured height is the card view's height plus the 12dp padding: at density 1, a
        // 390px card view gives 402px.
        setMeasuredDimension(width, mCardView.getMeasuredHeight() + mCardBgPadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        LayoutUtils.layout(mCardView, 0, 0);
    }

    @Override
    public ViewGroup getContent() {
        return mCardView;
    }

    @Override
    public void setModel(CardModel model) {
        // The news flag and news model are recomputed from the new card list on every bind.
        mIsNewsCard = false;

        // Only a different model empties the old list here; setItems clears it in either case.
        if (mModel != null && model != mModel) {
            mCardView.itemList.clear();
        }

        mModel = model;
        mModel.setOwner(this);
        mNewsModel = null;
        // Must run before setItems, so that the right bottom section is visible when binding.
        mCardView.updateFooter();

        // The data model must be a RecommendModel, or this cast throws.
        mRecommendModel = (RecommendModel) model.getDataModel();
        // The previous model's state no longer drives this card.
        if (mStateModel != null) {
            mStateModel.deleteObserver(this);
        }
        // The state model is stored on the RecommendModel, so every card bound to the same
        // recommendation shares one instance and is notified together.
        mStateModel = mRecommendModel.stateModel;
        if (mStateModel == null) {
            mStateModel = new WaBasicCardStateModel();
            mRecommendModel.stateModel = mStateModel;
        }

        mStateModel.addObserver(this);

        // 设置卡片
        ArrayList newList = mRecommendModel.cardList.items;
        ArrayList<CardModel> itemList = new ArrayList<>();
        // Each element must be a CardData and becomes a new CardModel; when several are news,
        // mNewsModel ends up as the last one.
        for (Object object : newList) {
            CardModel cardModel = new CardModel((CardData) object);
            if ("news".equals(cardModel.getType())) {
                mIsNewsCard = true;
                mNewsModel = (NewsModel) ((CardData) object).getDataModel();
                String title = mNewsModel.title;
            }
            itemList.add(cardModel);
        }

        // 跟最后一张新闻卡片绑定, 讨论组用那张
        // 获取最后一张新闻
        if (mNewsModel != null) {
            // Every child, news or not, gets that same news model.
            for (CardModel cardModel : itemList) {
                cardModel.newsModel = mNewsModel;
            }
        }
        mCardView.setItems(itemList);

        if (mListBridge.canLoad || !mIsNewsCard) {
        } else if (mIsNewsCard) {
        }

        // Records the topic with the recommendation id whenever the topic text is not empty;
        // getTopic must not return null.
        if (!mRecommendModel.topic.getTopic().equals("")) {
            RecommendManager.getInstance().record(mRecommendModel.topic, mRecommendModel.id);
        }

        // Does the same cleanup as clearDanmus, inline, so the old model's danmus disappear at
        // once.
        for (View view : mDanmuViews) {
            LayoutUtils.detach(view);
        }
        mDanmuViews.clear();

        this.removeCallbacks(layoutDanmuRunnable);
        // The new loop starts after 250 ms, posted on this view so removeCallbacks cancels it.
        postDelayed(layoutDanmuRunnable, 250);
    }

    protected void pushClick(boolean isIntroClick) {
        // Every click reports action 0 with the recommendation id, whether or not the dialog
        // opens.
        mListBridge.onAction(0, mRecommendModel.id);
        if (isIntroClick) {
            Tracker.getInstance().track(getContext(), "theme_card_click",state);
            // The intro path tracks the click, then opens the comment detail dialog for this
            // recommendation.
            CommentDetailDialog dialog = new CommentDetailDialog(getContext(), mRecommendModel);
            dialog.setCommentDoneCallback(new WaCallback() {
                @Override
                public void onDone(Exception e) {
                    // Refreshes the footer whenever the callback fires, including when e is
                    // non-null.
                    getFooterView().refresh();
                }
            });
            AppManager.getInstance().show(dialog, null);
            Tracker.getInstance().trackExposure(mRecommendModel, AppUtil.getCurrentUser(), mRecommendModel.id);
            Tracker.getInstance().trackClick(mRecommendModel);
            dialog.show();
        }
    }

    @Override
    public void release() {
        super.release();
        mCardView.releaseViews();
        // Stops observing, so the shared state model no longer calls back into a released card.
        if (mStateModel != null) {
            mStateModel.deleteObserver(this);
        }
    }

    @Override
    public void stop() {
        if (mCardView != null && mCardView.itemList != null) {
            // Pauses the child list; play resumes it.
            mCardView.itemList.pause();
        }
    }

    @Override
    public void play() {
        if (mCardView != null && mCardView.itemList != null) {
            mCardView.itemList.resume();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any change on the state model rebinds the visible bottom section and the header with the
        // current model.
        if (o instanceof WaBasicCardStateModel) {

            FooterView footerView = mCardView.footerView;
            if (footerView != null && footerView.getVisibility() == VISIBLE) {
                footerView.bind(mModel, mListBridge);
            }

            FansGroupCombinationView fansGroupCombinationView = mCardView.fansGroupList;
            if (fansGroupCombinationView != null && fansGroupCombinationView.getVisibility() == VISIBLE) {
                fansGroupCombinationView.bind(mModel, mListBridge, mNewsModel);
            }

            FansGroupHeaderView fansGroupHeaderView = mCardView.fansGroupHeader;
            if (fansGroupHeaderView != null) {
                fansGroupHeaderView.bind(mModel, mListBridge);
            }
        }
    }

    private boolean mIsNewsCard = false;

}
