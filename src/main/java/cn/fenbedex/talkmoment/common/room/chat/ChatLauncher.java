/*
 * Opens a one-to-one chat and keeps it in step with the server. launch pushes a ChatPage onto the
 * app's page stack; the page builds its views in its constructor, then fetches the whole
 * conversation in one request and replaces the adapter's models with the returned JSON objects. A
 * send posts the trimmed text and, on success, appends the message the server returns. MessageRow
 * binds each JSON message and places it by comparing its sender with the signed-in uid. onMeasure
 * gives the message list the height the head and input bar leave, and onLayout stacks the views
 * top to bottom in that order.
 */
package cn.fenbedex.talkmoment.common.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.ContentListPage;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.StateLayout;

/**
 * Opens the private chat with a user as a page of the page stack: titled with the user's name,
 * with whom the chat is with (avatar and name) at its head, the messages between the signed-in
 * user and that user under it, oldest first, and an input with a send button at the bottom.
 */
public class ChatLauncher {

    private static ChatLauncher instance;

    /**
     * Created on first use and reused for every later launch; it holds no state of its own.
     */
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
        /**
         * The query ends in "uid=", so load appends the signed-in user's uid directly, then the
         * other user's uid as "with".
         */
        private static final String LIST_URL = "https://chatbot.api.app.example/chat/app/message/list?uid=";
        private static final String SEND_URL = "https://chatbot.api.app.example/chat/app/message/send";

        /**
         * The other user, not the signed-in one: it is sent as "with" and "to", and getUid returns
         * it.
         */
        private final int uid;
        private final TitleBar titleBar;
        private final ImageView avatarView;
        private final TextView nameView;
        private final StateLayout stateLayout;
        private final WaRecycleView<JSONObject> listView;
        private final LinearLayout inputBar;
        private final EditText inputView;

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

            listView = new WaRecycleView<JSONObject>(context) {
                @Override
                protected WaBaseRecycleItem<JSONObject> getItemView(ViewGroup parent, int viewType) {
                    // Every row is a MessageRow, whatever view type the list asks for.
                    return new MessageRow(getContext());
                }
            };
            stateLayout = new StateLayout(context);
            stateLayout.setContent(listView);
            stateLayout.setConfig(ContentListPage.emptyConfig("还没有消息"));
            // The retry in the error state runs the same full load again.
            stateLayout.setOnRetryListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    load();
                }
            });
            addView(stateLayout);

            inputBar = new LinearLayout(context);
            inputBar.setGravity(Gravity.CENTER_VERTICAL);
            inputBar.setPadding(LayoutUtils.dp(12), 0, LayoutUtils.dp(12), 0);
            inputView = new EditText(context);
            inputView.setTextSize(15);
            inputView.setHint("说点什么");
            inputView.setSingleLine();
            inputBar.addView(inputView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView sendView = new TextView(context);
            sendView.setText("发送");
            sendView.setTextSize(15);
            sendView.setTextColor(0xFF117BFD);
            sendView.setPadding(LayoutUtils.dp(12), LayoutUtils.dp(8), 0, LayoutUtils.dp(8));
            sendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
            inputBar.addView(sendView);
            addView(inputBar);
            // Runs last, once stateLayout and listView exist, because the load's callback uses
            // both.
            load();
        }

        /** Loads the messages with the user, oldest first, and shows the last. */
        private void load() {
            stateLayout.showLoading();
            HttpClient.get(LIST_URL + UserSession.getUid() + "&with=" + uid, JsonResponseCallback.resultOf(new ResultCallback2<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    // A null result counts as a failed load and shows the error state instead of
                    // an empty list.
                    if (result == null) {
                        stateLayout.showError();
                        return;
                    }
                    JSONArray list = result.optJSONArray("list");
                    ArrayList<JSONObject> messages = new ArrayList<>();
                    // A missing "list" array gives no messages rather than a failure.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        messages.add(list.optJSONObject(i));
                    }
                    listView.getAdapter().replaceWith(messages);
                    // True only for an empty conversation, so the empty config set in the
                    // constructor can be shown instead of the list.
                    stateLayout.finishLoading(messages.isEmpty());
                    listView.scrollToPosition(messages.size() - 1);
                }
            }));
        }

        /** Sends the typed text (a blank one not), adds it at the end, and has the talk tab show it. */
        private void send() {
            String text = inputView.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            JSONObject body = new JSONObject();
            try {
                // "from" carries the signed-in uid, which is what MessageRow compares against to
                // put a message on the right.
                body.put("from", UserSession.getUid()).put("to", uid).put("text", text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The text stays in the input until the server answers, so a failed send leaves it
            // there to try again.
            HttpClient.post(SEND_URL, body.toString(), JsonResponseCallback.resultOf(new ResultCallback2<JSONObject>() {
                @Override
                public void onResult(JSONObject message) {
                    if (message == null) {
                        AppManager.getInstance().showToast("发送失败");
                        return;
                    }
                    // Cleared only after success; on a null result the method returns before this.
                    inputView.setText("");
                    // The object the server returns is appended, not the local body, so the row
                    // shows the message as the server stored it.
                    listView.getAdapter().add(message);
                    // Switches a chat that showed the empty state over to the list now that it
                    // holds a message.
                    stateLayout.finishLoading(false);
                    listView.scrollToPosition(listView.getAdapter().size() - 1);
                    AppManager.getInstance().getMainView().refreshTalk();
                }
            }));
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
            LayoutUtils.measure(inputBar, width, LayoutUtils.dp(52));
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The 40 dp are the gaps used in onLayout: 24 above the avatar, 8 below it and 8 below
            // the name.
            int head = titleBar.getMeasuredHeight() + avatarView.getMeasuredHeight() + nameView.getMeasuredHeight() + LayoutUtils.dp(40);
            // For example, if the avatar and name come out at the 64 dp and 24 dp asked for, the
            // list gets the full height minus the title bar, 64 + 24 + 40 dp of head and 52 dp of
            // input bar, that is minus the title bar and 180 dp.
            LayoutUtils.measure(stateLayout, width, height - head - inputBar.getMeasuredHeight());
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layout(titleBar, 0, 0);
            LayoutUtils.layoutCenterHorizontal(avatarView, this, titleBar.getBottom() + LayoutUtils.dp(24));
            LayoutUtils.layoutCenterHorizontal(nameView, this, avatarView.getBottom() + LayoutUtils.dp(8));
            // The list starts 8 dp below the name, the last of the gaps counted in onMeasure.
            LayoutUtils.layout(stateLayout, 0, nameView.getBottom() + LayoutUtils.dp(8));
            // Placed directly under the list, so the input bar reaches the bottom only because
            // onMeasure gave the list exactly the remaining height.
            LayoutUtils.layout(inputBar, 0, stateLayout.getBottom());
        }
    }

    /** One message, on the right when the signed-in user sent it, else on the left. */
    private static class MessageRow extends WaBaseRecycleItem<JSONObject> {
        private final TextView textView;

        MessageRow(Context context) {
            super(context);
            // Full row width, so that end gravity can move the text to the right edge.
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setPadding(LayoutUtils.dp(16), LayoutUtils.dp(6), LayoutUtils.dp(16), LayoutUtils.dp(6));
            textView = new TextView(context);
            textView.setTextSize(15);
            textView.setPadding(LayoutUtils.dp(12), LayoutUtils.dp(8), LayoutUtils.dp(12), LayoutUtils.dp(8));
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onModelChanged(JSONObject model) {
            // optInt gives 0 when "from" is missing, so such a message counts as the signed-in
            // user's only if that uid is 0.
            boolean mine = model.optInt("from") == UserSession.getUid();
            textView.setText(model.optString("text"));
            // Colors and gravity are set on every bind, because a recycled row may last have shown
            // a message from the other side.
            textView.setTextColor(mine ? Color.WHITE : 0xFF333333);
            textView.setBackgroundColor(mine ? 0xFF117BFD : 0xFFF2F2F2);
            // The row is a FrameLayout, so these are FrameLayout params, and their gravity places
            // the text inside the row.
            LayoutParams params = (LayoutParams) textView.getLayoutParams();
            params.gravity = mine ? Gravity.END : Gravity.START;
            textView.setLayoutParams(params);
        }
    }
}
