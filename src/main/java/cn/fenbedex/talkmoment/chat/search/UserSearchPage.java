package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

import java.util.ArrayList;

/**
 * A page that finds users by name: a search bar over the users whose name holds its text (every
 * user while it is empty). focusInput puts the keyboard up when the page opens.
 */
public class UserSearchPage extends SearchBarPage {

    private final LinearLayout userList;
    private final boolean focusInput;

    public UserSearchPage(Context context, boolean focusInput) {
        super(context, "搜索用户");
        this.focusInput = focusInput;
        setBackgroundColor(Color.WHITE);

        ScrollView scrollView = new ScrollView(context);
        userList = new LinearLayout(context);
        userList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(userList);
        setContent(scrollView);
        search("");
    }

    public void setText(String text) {
        searchBar.setText(text);
    }

    /** An answer for a text since replaced is dropped. */
    @Override
    protected void search(final String text) {
        SearchApi.searchUsers(text, 20, new ResultCallback2<ArrayList<WaUserInfoModel>>() {
            @Override
            public void onResult(ArrayList<WaUserInfoModel> users) {
                if (users == null || !text.equals(searchBar.getText())) {
                    return;
                }
                userList.removeAllViews();
                for (WaUserInfoModel user : users) {
                    WaUserItemView itemView = new WaUserItemView(getContext());
                    itemView.setUserInfoModel(user);
                    userList.addView(itemView);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (focusInput) {
            searchBar.focusInput();
        }
    }
}
