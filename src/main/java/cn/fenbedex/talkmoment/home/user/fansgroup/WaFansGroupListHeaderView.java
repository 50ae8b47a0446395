/*
 * Heads a section of the user's group list with a single bold text line, 46dp high, that shows the
 * model's title. The title is set again each time the row is given a model.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.LayoutUtils;

/**
 * A row heading a part of the list of the user's groups: the title of its model.
 */
public class WaFansGroupListHeaderView extends WaBaseRecycleItem<FansGroupModel> {

    private final TextView titleView;

    public WaFansGroupListHeaderView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(0xFF424242);
        // Bolds through the paint's fake bold rather than a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), 0);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(46)));
    }

    @Override
    protected void onModelChanged(FansGroupModel model) {
        // Runs on each new model, so a reused row replaces the previous title.
        titleView.setText(model.title);
    }
}
