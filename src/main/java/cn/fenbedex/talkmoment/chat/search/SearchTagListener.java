package cn.fenbedex.talkmoment.chat.search;

import unnamed.SearchTagModel;

/**
 * Told of the tag picked in the tag list.
 */
public interface SearchTagListener {
    void onTagSelected(SearchTagModel tag);
}
