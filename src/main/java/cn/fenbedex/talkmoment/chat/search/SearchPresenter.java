package cn.fenbedex.talkmoment.chat.search;

import android.net.Uri;

/**
 * Searches the tags whose names hold a keyword. When no tag is named exactly the keyword, the
 * server leads the answer with an entry of id -1 for it, so the list can offer it as a new tag.
 */
public class SearchPresenter extends TagPresenter {

    private static final String SEARCH_URL = "https://chatbot.api.example/group/tags/search?keyword=";

    public void search(String keyword) {
        request(SEARCH_URL + Uri.encode(keyword));
    }
}
