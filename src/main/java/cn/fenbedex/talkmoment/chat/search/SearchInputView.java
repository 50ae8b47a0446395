package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;

/**
 * SearchInputBar under the name the tag list uses.
 */
public class SearchInputView extends SearchInputBar {

    public SearchInputView(Context context) {
        super(context);
    }
}
