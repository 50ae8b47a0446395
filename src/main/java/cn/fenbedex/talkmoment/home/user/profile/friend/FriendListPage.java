package cn.fenbedex.talkmoment.home.user.profile.friend;

import android.content.Context;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.home.user.ContentListPage;

/**
 * A user's friends (the list comes with setModels), each with avatar, name and signature.
 */
public class FriendListPage extends ContentListPage {

    public FriendListPage(Context context, int uid) {
        super(context);
    }

    @Override
    protected void bindRow(Row row, JSONObject model) {
        row.setImage(model.optString("avatar"), true);
        row.titleView.setText(model.optString("name"));
        row.subtitleView.setText(model.optString("signature"));
    }
}
