package cn.fenbedex.talkmoment.home.user;

import android.content.Context;

import cn.fenbedex.talkmoment.UserSession;

/**
 * 我收藏的: the posts the user keeps as favorites, the latest first.
 */
public class MyFavoritesPage extends ContentListPage {

    public MyFavoritesPage(Context context) {
        super(context);
        setTitle("我收藏的");
        setEmptyText("还没有收藏");
        loadPages("https://chatbot.api.app.example/user/app/get/favorites?uid=" + UserSession.getUid());
    }
}
