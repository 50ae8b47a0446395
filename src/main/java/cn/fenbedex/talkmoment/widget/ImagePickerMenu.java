/*
 * Fills a vertical LinearLayout inside a PromptBar with one centred, 48dp-tall text row per
 * string. A tap on a row first closes the menu and then reports that row's index and text to the
 * listener, if one is set. Calling setList again removes the old rows before adding the new ones.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LayoutUtils;
import unnamed.PromptBar;

/**
 * A menu of picture actions (change an avatar, an album cover...), one row each above 取消. Picking
 * a row closes the menu and tells the listener the row's index and text.
 */
public class ImagePickerMenu extends PromptBar {

    public interface SelectListener {
        void onSelect(int index, String text);
    }

    private final LinearLayout listView;

    private SelectListener listener;

    public ImagePickerMenu(Context context) {
        super(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        setContentView(listView);
        setCancelText("取消");
    }

    public void setList(String[] items) {
        listView.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            // Each pass captures its own final index and text, so every click listener reports its
            // own row; with {"A", "B"}, a tap on the second row reports 1 and "B".
            final int index = i;
            final String item = items[i];
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setTextSize(16);
            row.setTextColor(0xff424242);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the listener runs; without a listener, a tap only
                    // closes it.
                    dismiss();
                    // The listener is read at click time, so setSelectListener works whether it is
                    // called before or after setList.
                    if (listener != null) {
                        listener.onSelect(index, item);
                    }
                }
            });
            listView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutUtils.dp(48)));
        }
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }
}
