package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupViewItem;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.LayoutUtils;

/**
 * A page that finds groups by name: a search bar over the groups whose name holds its text.
 * type 0 is a plain search; 1 and 2 look for a parent or a child circle of group.
 */
public class FansGroupInviteDialog extends SearchBarPage {

    final int type;
    final FansGroupModel group;
    private final WaRecycleView<FansGroupModel> groupList;

    public FansGroupInviteDialog(Context context, int type, FansGroupModel group) {
        super(context, "搜索圈子");
        this.type = type;
        this.group = group;
        setBackgroundColor(LayoutUtils.getColor(2131099782));

        groupList = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                return new WaSelfFansGroupViewItem(getContext());
            }
        };
        setContent(groupList);
    }

    public void setKeyword(String keyword) {
        searchBar.setText(keyword);
    }

    /** A blank text clears the list; an answer for a text since replaced is dropped. */
    @Override
    protected void search(final String text) {
        if (!AppState.isSearchable(text)) {
            groupList.getAdapter().clear();
            return;
        }
        FansGroupManager.searchGroups(text, new ResultCallback2<ArrayList<FansGroupModel>>() {
            @Override
            public void onResult(ArrayList<FansGroupModel> groups) {
                if (groups != null && text.equals(searchBar.getText())) {
                    groupList.getAdapter().replaceWith(groups);
                }
            }
        }, true);
    }
}
