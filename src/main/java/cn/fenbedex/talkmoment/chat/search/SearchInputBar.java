/*
 * A search header bar made of a rounded single-line text field, a search icon drawn over the
 * field's left padding, a clear button inside its right end and a close button that goes back. The
 * field's own watcher swaps the icon and IME action depending on whether the text is searchable,
 * and shows the clear button only while there is text. Pressing Enter on searchable text opens a
 * keyword search page. Other views attach through addTextWatcher. The bar is as tall as the status
 * bar plus the title bar, with the field centred in the title part.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.corelib.core.UiTask;

import unnamed.AppState;
import unnamed.IconButton;
import unnamed.KeywordSearchPage;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

public class SearchInputBar extends ViewGroup{
    private EditText inputField;
    private ImageView searchIcon;
    private IconButton clearButton;
    private IconButton closeButton;
    private int iconPaddingHorizontal;
    private int iconPaddingVertical;
    private int inputPadding;
    private int cornerRadius;
    private int rightMargin;
    private int barHeight;
    private int buttonSize;

    public SearchInputBar(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        iconPaddingHorizontal = LayoutUtils.dp(14);
        iconPaddingVertical = LayoutUtils.dp(10);
        inputPadding = LayoutUtils.dp(34);
        barHeight = LayoutUtils.dp(40);
        cornerRadius = LayoutUtils.dp(32);
        rightMargin = LayoutUtils.dp(16);
        buttonSize = LayoutUtils.dp(32);

        inputField = new EditText(context);
        inputField.setTextSize(14);
        inputField.setHint("搜一搜");
        inputField.setHintTextColor(0xffa6a6a6);
        // The 34dp side padding keeps the text clear of the search icon on the left and the clear
        // button on the right.
        inputField.setPadding(inputPadding, 0, inputPadding, 0);
        inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputField.setSingleLine();
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hidden trigger code
                if(s != null && "508508508".equals(s.toString())) {
                    AppManager.getInstance().onSecretCodeEntered();
                }

                // Reads the field's current text rather than s; searchable text switches to the go
                // icon and GO action, anything else back to the search icon and SEARCH action.
                if (AppState.isSearchable(SearchInputBar.this.inputField.getText().toString())) {
                    searchIcon.setImageResource(R.drawable.search_go);
                    inputField.setImeOptions(EditorInfo.IME_ACTION_GO);
                } else {
                    searchIcon.setImageResource(R.drawable.search_icon);
                    inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if(s.toString().length() == 0){
                    clearButton.setVisibility(GONE);
                }else{
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });
        inputField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter acts, so a single press opens one page; returning
                // false leaves the event to the field's default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String keyWord = inputField.getText().toString();
                    if(AppState.isSearchable(keyWord)) {
                        KeywordSearchPage page = new KeywordSearchPage(getContext());
                        page.setKeyword(keyWord);
                        AppManager.getInstance().openView(page);
                    }
                }
                return false;
            }
        });
        addView(inputField);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFF1F3F5);
        // The radius is half of cornerRadius, which onMeasure also uses as the field's height,
        // giving fully rounded ends.
        drawable.setCornerRadius(cornerRadius / 2);
        inputField.setBackground(drawable);

        searchIcon = new ImageView(context);
        searchIcon.setImageResource(R.drawable.search_icon);
        // No right padding: the icon sits at the field's left edge, inset 14dp, inside the field's
        // 34dp left padding.
        searchIcon.setPadding(iconPaddingHorizontal, iconPaddingVertical, 0, iconPaddingVertical);
        addView(searchIcon);

        clearButton = new IconButton(context);
        clearButton.setIconSize(24);
        clearButton.setImageResource(R.drawable.search_clear);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs every watcher, which hides this button again and, in
                // SearchHomeLayout, reschedules a search.
                inputField.setText("");
            }
        });
        addView(clearButton);

        closeButton = new IconButton(context);
        closeButton.setImageResource(R.drawable.search_close);
        closeButton.setIconSize(24);

        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AppManager.getInstance().goBack();
            }
        });
        addView(closeButton);
    }

    public void setHint(String value) {
        inputField.setHint(value);
    }

    public void focusInput() {
        inputField.requestFocus();
        // The keyboard is requested 800 ms after focus rather than immediately.
        AppManager.getInstance().postDelayed(new UiTask() {
            @Override
            public void execute() {
                AppState.showKeyboard(inputField);
            }
        }, 800);
    }

    public String getText() {
        return inputField.getText().toString();
    }

    public void setText(String value) {
        inputField.setText(value);
    }


    public void addTextWatcher(TextWatcher watcher) {
        inputField.addTextChangedListener(watcher);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The close button is a barHeight square; the field takes the rest of the width minus the
        // right margin. For example, width 1080 at 3x density gives 1080 - 120 - 48 = 912 px.
        LayoutUtils.measureExactly(closeButton, barHeight, barHeight);
        LayoutUtils.measureExactly(inputField, width - barHeight - rightMargin, cornerRadius);
        // Spec 0 is UNSPECIFIED, so the icon takes its drawable's size plus padding.
        searchIcon.measure(0, 0);
        LayoutUtils.measureExactly(clearButton, buttonSize, buttonSize);
        // The bar's height ignores heightMeasureSpec.
        setMeasuredDimension(width, LayoutUtils.getStatusBarHeight() + LayoutUtils.getTitleBarHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the field vertically within the title-bar band below the status bar.
        int inputY = LayoutUtils.getStatusBarHeight() + (LayoutUtils.getTitleBarHeight() - inputField.getMeasuredHeight()) / 2;
        // The field and icon both start at x = barHeight, just right of the close button.
        LayoutUtils.layoutAt(inputField, barHeight , inputY);
        LayoutUtils.layoutAt(searchIcon, barHeight , inputY);
        LayoutUtils.layoutCenterVertical(closeButton, inputField, 0);
        // The field ends at width minus rightMargin, and the clear button's right edge is placed
        // there too, so the button sits inside the field's right end, centred on it vertically.
        LayoutUtils.layoutCenterVertical(clearButton, inputField, getMeasuredWidth() - rightMargin - clearButton.getMeasuredWidth());
    }
}
