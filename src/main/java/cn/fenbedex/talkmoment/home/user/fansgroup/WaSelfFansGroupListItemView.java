package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;

/**
 * WaSelfFansGroupViewItem under the name the list of the user's groups uses.
 */
public class WaSelfFansGroupListItemView extends WaSelfFansGroupViewItem {

    public WaSelfFansGroupListItemView(Context context) {
        super(context);
    }
}
