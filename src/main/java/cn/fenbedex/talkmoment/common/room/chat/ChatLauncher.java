package cn.fenbedex.talkmoment.common.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.LayoutUtils;

/**
 * Opens the private chat with a user as a page of the page stack: titled with the user's name,
 * with whom the chat is with (avatar and name) at its head.
 */
public class ChatLauncher {

    private static ChatLauncher instance;

    public static ChatLauncher get() {
        if (instance == null) {
            instance = new ChatLauncher();
        }
        return instance;
    }

    public void launch(Context context, int uid, String nickname, String avatar) {
        AppManager.getInstance().pushPage(new ChatPage(context, uid, nickname, avatar), null);
    }

    /** The private chat with one user. */
    public static class ChatPage extends ViewGroup {
        private final int uid;
        private final TitleBar titleBar;
        private final ImageView avatarView;
        private final TextView nameView;

        ChatPage(Context context, int uid, String nickname, String avatar) {
            super(context);
            this.uid = uid;
            setBackgroundColor(Color.WHITE);

            titleBar = new TitleBar(context);
            titleBar.setTitle(nickname);
            addView(titleBar);

            avatarView = new ImageView(context);
            Glide.with(context).load(avatar)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_avatar_default))
                    .into(avatarView);
            addView(avatarView);

            nameView = new TextView(context);
            nameView.setText(nickname);
            nameView.setTextSize(16);
            nameView.setTextColor(0xFF333333);
            nameView.setGravity(Gravity.CENTER);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(nameView);
        }

        /** The user the chat is with. */
        public int getUid() {
            return uid;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutUtils.measure(titleBar, width, 0);
            LayoutUtils.measureSquare(avatarView, LayoutUtils.dp(64));
            LayoutUtils.measure(nameView, width - LayoutUtils.dp(32), LayoutUtils.dp(24));
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layout(titleBar, 0, 0);
            LayoutUtils.layoutCenterHorizontal(avatarView, this, titleBar.getBottom() + LayoutUtils.dp(24));
            LayoutUtils.layoutCenterHorizontal(nameView, this, avatarView.getBottom() + LayoutUtils.dp(8));
        }
    }
}
