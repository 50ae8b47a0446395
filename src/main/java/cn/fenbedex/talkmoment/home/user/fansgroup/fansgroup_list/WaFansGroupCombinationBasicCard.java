/*
 * An abstract white-backed list item for card models that gives subclasses fixed content insets in
 * pixels (60dp left, 32dp right, 6dp top and bottom). Subclasses supply the content view and do
 * their own measuring and layout using these insets. The class also holds a list bridge set from
 * outside, and its release does nothing.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ListBridge;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DimensionHelper;

public abstract class WaFansGroupCombinationBasicCard extends WaBaseRecycleItem<CardModel> {
    private ListBridge mListBridge;

    /**
     * Pixel insets read by subclasses when measuring and laying out. They are not the View's own
     * padding, so setPadding does not affect them.
     */
    protected int mPaddingLeft;
    protected int mPaddingRight;
    protected int mPaddingTop;
    protected int mPaddingBottom;

    private View mContent;

    public WaFansGroupCombinationBasicCard(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mPaddingLeft = DimensionHelper.dpToPx(context, 60);
        mPaddingRight = DimensionHelper.dpToPx(context, 32);
        mPaddingTop = DimensionHelper.dpToPx(context, 6);
        mPaddingBottom = DimensionHelper.dpToPx(context, 6);
    }

    abstract View getContent();

    @Override
    protected void onModelChanged(CardModel mModel) {
        // Stores the new model in the inherited mModel field.
        this.mModel = mModel;
    }

    public void setListBridge(ListBridge listBridge) {
        mListBridge = listBridge;
    }

    @Override
    public void release() {

    }
}
