package cn.fenbedex.talkmoment.card_feature.flow;

import android.content.Context;

import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;

/**
 * LoadMoreFooter under the name the feed lists use: "正在加载..." until the owner says there is no
 * more.
 */
public class FlowFooterView extends LoadMoreFooter {

    public FlowFooterView(Context context) {
        super(context);
    }
}
