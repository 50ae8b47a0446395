/*
 * Lays out a search input over one content view and hands each edit of the input's text to the
 * subclass's search. The bar is measured first, the content gets the height left below it, and
 * layout then puts the content right at the bar's measured bottom. onMeasure and onLayout both use
 * the view from setContent, so a subclass sets it in its constructor, as the group search page
 * does.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.LayoutUtils;

/**
 * A search bar over a list: each change of the bar's text is handed to search. The list, given
 * with setContent, takes the height under the bar.
 */
abstract class SearchBarPage extends FrameLayout {

    protected final SearchInputBar searchBar;
    private View content;

    SearchBarPage(Context context, String hint) {
        super(context);
        searchBar = new SearchInputBar(context);
        searchBar.setHint(hint);
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called once per change with the whole text as it now stands, including an empty
                // one.
                search(s.toString());
            }
        });
        addView(searchBar);
    }

    protected void setContent(View view) {
        content = view;
        addView(view);
    }

    protected abstract void search(String text);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        searchBar.measure(widthMeasureSpec, 0);
        // For example, with 1000 pixels of height and a 120-pixel bar, the content is given 880.
        LayoutUtils.measure(content, width, height - searchBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(searchBar, 0, 0);
        LayoutUtils.layout(content, 0, searchBar.getMeasuredHeight());
    }
}
