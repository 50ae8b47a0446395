/*
 * Base for fans-group combination cards. It paints a white background and sets zero side padding
 * and an 8dp gap that subclasses can use when they lay out.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_combination_list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.combination.WaBasicCombinationCard;

import unnamed.LayoutUtils;

/**
 * 组合类 Card 基类
 */
public abstract class WaFansGroupCombinationBasicCard extends WaBasicCombinationCard {
    protected int mPaddingLeft;
    protected int mPaddingRight;
    protected int mGap;

    public WaFansGroupCombinationBasicCard(@NonNull Context context) {
        super(context);

        this.setBackgroundColor(Color.WHITE);

        mPaddingLeft = LayoutUtils.dipToPx(0);
        mPaddingRight = LayoutUtils.dipToPx(0);
        mGap = LayoutUtils.dipToPx(8);

    }

    @Override
    protected void onModelChanged(CardModel model) {
        // Only stores the model; building views from it is left to subclasses.
        mModel = model;
    }

}
