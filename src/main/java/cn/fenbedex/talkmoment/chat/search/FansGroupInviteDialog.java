package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.RelationshipApi;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupViewItem;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.LayoutUtils;

/**
 * A page that finds groups by name: a search bar over the groups whose name holds its text.
 * type 0 is a plain search; 1 and 2 look for a parent or a child circle of group, and a group
 * picked there is invited as that.
 */
public class FansGroupInviteDialog extends SearchBarPage {

    final int type;
    final FansGroupModel group;
    private final WaRecycleView<FansGroupModel> groupList;

    public FansGroupInviteDialog(Context context, int type, FansGroupModel group) {
        super(context, "搜索圈子");
        this.type = type;
        this.group = group;
        setBackgroundColor(LayoutUtils.getColor(R.color.global_background));

        groupList = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                final WaSelfFansGroupViewItem item = new WaSelfFansGroupViewItem(getContext());
                if (type != 0) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invite(item.getModel());
                        }
                    });
                }
                return item;
            }
        };
        setContent(groupList);
    }

    /** Invites the picked group as group's parent (type 1) or child (type 2), then goes back. */
    private void invite(FansGroupModel picked) {
        String child = type == 1 ? group.id : picked.id;
        String parent = type == 1 ? picked.id : group.id;
        RelationshipApi.inviteRelationship(child, parent, new ErrorCallback() {
            @Override
            public void onComplete(Exception e) {
                if (e == null) {
                    AppManager.getInstance().goBack();
                } else {
                    AppManager.getInstance().showToast("邀请失败");
                }
            }
        });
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
