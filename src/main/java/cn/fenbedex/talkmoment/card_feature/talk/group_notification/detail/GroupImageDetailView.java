/*
 * Shows one album post of a group, built from the session messages of its LegoModel, and lets the
 * album owner pin or delete it. Callers set the group model and the optional bridge, then call
 * initViews before setTitleText or loadData, which use the views initViews creates. Pin and delete
 * post to the server through Answer, which runs the success step only on err_no 0 and otherwise
 * toasts a failure text. On success, pin and delete tell the previous page's list through the
 * bridge.
 */
package cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.ChatMessage;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.base_model.ImageListParser;
import cn.fenbedex.talkmoment.group.StreamEventListener;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.LegoModel;
import unnamed.SafeClickListener;

/**
 * A post of a group's album in full: its text and every picture. The album's owner can pin it
 * ("置顶", stream event 22 to the last page's bridge) or delete it ("删除", event 28, and the page
 * closes).
 */
public class GroupImageDetailView extends LinearLayout {

    private static final String TOP_URL = "https://api.app.example/group/app/top/post";
    private static final String DELETE_URL = "https://chatbot.api.app.example/converse/group/ugc/session/delete";

    private final LegoModel legoModel;
    /**
     * Fixed at construction; it decides whether initViews adds the pin and delete row.
     */
    private final boolean isOwner;
    private FansGroupModel groupModel;
    private StreamEventListener lastPageListBridge;
    private TitleBar titleBar;
    private LinearLayout contentView;

    public GroupImageDetailView(Context context, LegoModel legoModel, boolean isOwner) {
        super(context);
        this.legoModel = legoModel;
        this.isOwner = isOwner;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Clickable, so touches that reach this page are consumed here.
        setClickable(true);
    }

    /**
     * Must be set before pin, which reads groupModel.id; delete does not use it.
     */
    public void setGroupModel(FansGroupModel groupModel) {
        this.groupModel = groupModel;
    }

    /**
     * Optional: when it is null, pin and delete still reach the server but no list is told.
     */
    public void setLastPageListBridge(StreamEventListener bridge) {
        lastPageListBridge = bridge;
    }

    /** Builds the title bar, the owner's actions and the (still empty) content. */
    public void initViews() {
        titleBar = new TitleBar(getContext());
        addView(titleBar);

        // The two buttons share the row equally, each with width 0 and weight 1, 44 dp high.
        if (isOwner) {
            LinearLayout actions = new LinearLayout(getContext());
            actions.addView(actionButton("置顶", new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    pin();
                }
            }), new LayoutParams(0, LayoutUtils.dp(44), 1));
            actions.addView(actionButton("删除", new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    delete();
                }
            }), new LayoutParams(0, LayoutUtils.dp(44), 1));
            addView(actions);
        }

        ScrollView scrollView = new ScrollView(getContext());
        contentView = new LinearLayout(getContext());
        contentView.setOrientation(VERTICAL);
        scrollView.addView(contentView);
        // Height 0 with weight 1 gives the scroll view all the height left after the title bar and
        // the action row.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    /** Shows the post's messages: text as text, each picture full width. */
    public void loadData() {
        // Cleared first, so a second loadData call rebuilds the content instead of appending to
        // it.
        contentView.removeAllViews();
        int padding = LayoutUtils.dp(16);
        for (ChatMessage message : legoModel.session.messages) {
            // Only text, image and multi_image messages are shown. One image message can hold
            // several pictures, and each becomes its own full-width ImageView with a 4 dp gap
            // below.
            if ("text".equals(message.getType())) {
                TextView text = new TextView(getContext());
                text.setText(message.getData());
                text.setTextSize(16);
                text.setTextColor(0xFF424242);
                text.setPadding(padding, padding, padding, padding);
                contentView.addView(text);
            } else if ("image".equals(message.getType()) || "multi_image".equals(message.getType())) {
                ImageListParser images = new ImageListParser(message.getData());
                for (int i = 0; i < images.size(); i++) {
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Glide starts only on a valid context; otherwise the ImageView is still added
                    // but stays blank.
                    if (!AppState.isContextInvalid(getContext())) {
                        Glide.with(getContext()).load(images.getSrc(i)).into(image);
                    }
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = LayoutUtils.dp(4);
                    contentView.addView(image, params);
                }
            }
        }
    }

    private TextView actionButton(String text, SafeClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(14);
        button.setTextColor(0xFF54C1FF);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    private void pin() {
        // The group id is quoted as a JSON string, while the uid and post id are written as bare
        // values.
        String body = "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupModel.id)
                + ",\"post_id\":" + legoModel.legoId + ",\"top\":true}";
        HttpClient.post(TOP_URL, body, new Answer("置顶失败") {
            @Override
            void onDone() {
                AppManager.getInstance().showToast("已置顶");
                if (lastPageListBridge != null) {
                    // Event 22 carries only the post id, whereas delete's event 28 carries the
                    // whole LegoModel.
                    lastPageListBridge.onEvent(22, legoModel.legoId);
                }
            }
        });
    }

    private void delete() {
        String body = "{\"uid\":" + UserSession.getUid() + ",\"post_id\":" + legoModel.legoId + "}";
        HttpClient.post(DELETE_URL, body, new Answer("删除失败") {
            @Override
            void onDone() {
                // The bridge is told before goBack closes this page.
                if (lastPageListBridge != null) {
                    lastPageListBridge.onEvent(28, legoModel);
                }
                AppManager.getInstance().goBack();
            }
        });
    }

    /** A server answer: onDone when it reports success, else the failure text as a toast. */
    private abstract static class Answer extends JsonResponseCallback {

        private final String failure;

        Answer(String failure) {
            this.failure = failure;
        }

        abstract void onDone();

        @Override
        public void onSuccess(String body) {
            JSONObject json = AppState.parseJson(body);
            // A missing err_no reads as -1, so a null parse or any nonzero code goes to onFail and
            // shows the failure text.
            if (json != null && json.optInt("err_no", -1) == 0) {
                onDone();
            } else {
                onFail();
            }
        }

        @Override
        protected void onFail() {
            AppManager.getInstance().showToast(failure);
        }
    }
}
