/*
 * Shows a tag as one line of text. WaBaseRecycleItem hands each bound model to onModelChanged.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import cn.fenbedex.talkmoment.chat.list.WaTagListModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.LayoutUtils;

/**
 * A row of the tag list: the tag's name after a "#".
 */
public class WaTagItemView extends WaBaseRecycleItem<WaTagListModel> {

    private final TextView nameView;

    public WaTagItemView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // RecyclerView.LayoutParams lets the row fill the list's width when a RecyclerView hosts
        // it.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xFF333333);
        nameView.setSingleLine();
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        // The side padding uses the shared margin from LayoutUtils, not a fixed dp value.
        nameView.setPadding(LayoutUtils.getMargin(), 0, LayoutUtils.getMargin(), 0);
        nameView.setMinHeight(LayoutUtils.dp(48));
        addView(nameView);
    }

    @Override
    protected void onModelChanged(WaTagListModel model) {
        // Runs on each bind, so a reused row shows the new tag's name.
        nameView.setText("#" + model.getName());
    }
}
