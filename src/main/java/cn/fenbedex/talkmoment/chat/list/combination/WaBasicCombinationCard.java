/*
 * An abstract base for combination list items: it stores the bound CardModel when the model
 * changes and keeps the ChatItemListener given to setListBridge for subclasses.
 */
package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemListener;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

abstract public class WaBasicCombinationCard extends WaBaseRecycleItem<CardModel> {
    public WaBasicCombinationCard(@NonNull Context context) {
        super(context);
    }

    abstract protected View getContent();

    @Override
    protected void onModelChanged(CardModel mModel) {
        this.mModel = mModel;
    }

    public void setListBridge(ChatItemListener listener) {
        this.mListBridge = listener;
    }

    @Override
    public void release() {

    }

    /**
     * Stays null until setListBridge is called, so subclasses that use it depend on that call
     * first.
     */
    protected ChatItemListener mListBridge;
}
