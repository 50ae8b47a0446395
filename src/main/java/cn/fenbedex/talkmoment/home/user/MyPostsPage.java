/*
 * ContentListPage subclass: the constructor sets the title and empty text, then pages the posts
 * endpoint for the uid read at that moment.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;

import cn.fenbedex.talkmoment.UserSession;

/**
 * 我投稿的: the user's own posts, newest first.
 */
public class MyPostsPage extends ContentListPage {

    public MyPostsPage(Context context) {
        super(context);
        setTitle("我投稿的");
        setEmptyText("还没有投稿");
        loadPages("https://chatbot.api.app.example/user/app/get/posts?uid=" + UserSession.getUid());
    }
}
