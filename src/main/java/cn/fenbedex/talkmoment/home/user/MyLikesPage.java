package cn.fenbedex.talkmoment.home.user;

import android.content.Context;

import cn.fenbedex.talkmoment.UserSession;

/**
 * 我赞过的: the posts the user liked, the latest like first.
 */
public class MyLikesPage extends ContentListPage {

    public MyLikesPage(Context context) {
        super(context);
        setTitle("我赞过的");
        setEmptyText("还没有赞过的帖子");
        loadPages("https://chatbot.api.app.example/user/app/get/likes?uid=" + UserSession.getUid());
    }
}
