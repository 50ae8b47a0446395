/*
 * Lists the signed-in user's comments through ContentListPage. The constructor sets the title and
 * empty text, then pages the comments endpoint, and bindRow fills each row from one JSON item.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.UserSession;

/**
 * 我评论的: the user's comments, the latest first, each over the post it is on.
 */
public class MyCommentsPage extends ContentListPage {

    public MyCommentsPage(Context context) {
        super(context);
        setTitle("我评论的");
        setEmptyText("还没有评论");
        // The uid is read once, here, so this page keeps the uid it was built with.
        loadPages("https://chatbot.api.app.example/user/app/get/comments?uid=" + UserSession.getUid());
    }

    @Override
    protected void bindRow(Row row, JSONObject model) {
        row.setImage(model.optString("thumb"), false);
        row.titleView.setText(model.optString("comment"));
        // The title holds the comment itself and the subtitle holds the text of the post it is on.
        row.subtitleView.setText("原帖：" + model.optString("text"));
    }
}
