package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

import java.util.ArrayList;

import unnamed.LayoutUtils;

/**
 * A page that finds users by name: a search bar over the users whose name holds its text (every
 * user while it is empty). focusInput puts the keyboard up when the page opens.
 */
public class UserSearchPage extends FrameLayout {

    private final SearchInputBar searchBar;
    private final ScrollView scrollView;
    private final LinearLayout userList;
    private final boolean focusInput;

    public UserSearchPage(Context context, boolean focusInput) {
        super(context);
        this.focusInput = focusInput;
        setBackgroundColor(0xFFFFFFFF);

        searchBar = new SearchInputBar(context);
        searchBar.setHint("搜索用户");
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

        scrollView = new ScrollView(context);
        userList = new LinearLayout(context);
        userList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(userList);
        addView(scrollView);
        search("");
    }

    public void setText(String text) {
        searchBar.setText(text);
    }

    /** An answer for a text since replaced is dropped. */
    private void search(final String text) {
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        searchBar.measure(widthMeasureSpec, 0);
        LayoutUtils.measure(scrollView, width, height - searchBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(searchBar, 0, 0);
        LayoutUtils.layout(scrollView, 0, searchBar.getMeasuredHeight());
    }
}
