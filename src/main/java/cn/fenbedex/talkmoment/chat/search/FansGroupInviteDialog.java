package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
public class FansGroupInviteDialog extends FrameLayout {

    final int type;
    final FansGroupModel group;
    private final SearchInputBar searchBar;
    private final WaRecycleView<FansGroupModel> groupList;

    public FansGroupInviteDialog(Context context, int type, FansGroupModel group) {
        super(context);
        this.type = type;
        this.group = group;
        setBackgroundColor(LayoutUtils.getColor(2131099782));

        searchBar = new SearchInputBar(context);
        searchBar.setHint("搜索圈子");
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        addView(searchBar);

        groupList = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                return new WaSelfFansGroupViewItem(getContext());
            }
        };
        addView(groupList);
    }

    public void setKeyword(String keyword) {
        searchBar.setText(keyword);
    }

    /** A blank text clears the list; an answer for a text since replaced is dropped. */
    private void search(final String text) {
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        searchBar.measure(widthMeasureSpec, 0);
        LayoutUtils.measure(groupList, width, height - searchBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(searchBar, 0, 0);
        LayoutUtils.layout(groupList, 0, searchBar.getMeasuredHeight());
    }
}
