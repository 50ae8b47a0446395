/*
 * Lays out a title bar, a text field, a three-column grid of picked pictures and a publish button,
 * and sends the composed post to the server. A tap on the button runs publish, which checks
 * sign-in and content. Then upload sends the pictures one at a time, and send posts the text, the
 * type and the uploaded addresses. These steps share the publishing flag, which holds off a second
 * publish until one ends. On success the post is announced on the event bus and the app goes back
 * a page.
 */
package cn.fenbedex.talkmoment.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.AppState;
import unnamed.EventHub;
import unnamed.DialogCallbacks;
import unnamed.HttpClient;
import unnamed.ImageUploader;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

/**
 * The post editor: a post to one group, its text and, unless the content type is "text", its
 * pictures (file paths, uploaded when the post goes out). "发布" publishes the post and closes the
 * editor; whoever opened it hears of the close through setOnRemoveViewCallback.
 */
public class WaEditUGCView extends LinearLayout {

    private static final String PUBLISH_URL = "https://chatbot.api.app.example/converse/group/ugc/session/publish";

    /** Posted on the event bus with the post (as the server gives it back) once a post went out. */
    public static final String EVENT_PUBLISHED = "ugc_published";

    private final FansGroupModel groupModel;
    private final EditText inputView;
    private final WaRecycleView<String> imageArea;
    /**
     * Sent as the post's type unless setPostType replaces it.
     */
    private String postType = "post_group_text";
    /**
     * Any value but "text" keeps the pictures: they are shown and uploaded.
     */
    private String contentType = "image";
    private UiTask onRemoveViewCallback;
    /**
     * True from the start of a publish until an upload fails, the body can't be built or the
     * server answers; taps on the button meanwhile are ignored.
     */
    private boolean publishing;

    public WaEditUGCView(Context context, FansGroupModel groupModel) {
        super(context);
        this.groupModel = groupModel;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // A clickable root takes the touches that land on its empty space, so they do not reach
        // what lies under the editor.
        setClickable(true);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(groupModel == null ? "发帖" : "发帖到" + groupModel.name);
        addView(titleBar);

        inputView = new EditText(context);
        inputView.setHint("说点什么吧");
        inputView.setTextSize(16);
        inputView.setGravity(Gravity.TOP);
        inputView.setBackground(null);
        inputView.setMinLines(5);
        int padding = LayoutUtils.dp(16);
        inputView.setPadding(padding, padding, padding, padding);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        imageArea = new WaRecycleView<String>(context) {
            @Override
            protected WaBaseRecycleItem<String> getItemView(ViewGroup parent, int viewType) {
                return new ImageCell(getContext());
            }
        };
        imageArea.setLayoutManager(new GridLayoutManager(context, 3));
        imageArea.setPadding(padding, 0, padding, 0);
        // Zero height with weight 1 lets the grid fill the space between the text field and the
        // button, keeping the button at the bottom.
        addView(imageArea, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        addView(footButton(context, "发布", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                publish();
            }
        }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(48)));
    }

    /** The blue button at the foot of an editor, white text on it. */
    public static TextView footButton(Context context, String text, SafeClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xFF54C1FF);
        button.setOnClickListener(listener);
        return button;
    }

    public void setDefaultText(String text) {
        inputView.setText(text);
        // Puts the cursor after the given text so typing continues it.
        inputView.setSelection(inputView.length());
    }

    /** "text" for a post of text alone: the picture area goes. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
        // Only hides the grid; pictures already set stay in the adapter, and publish skips them
        // for "text".
        imageArea.setVisibility("text".equals(contentType) ? GONE : VISIBLE);
    }

    /** The kind of post the server is told, such as "post_group_image" for an album's photos. */
    public void setPostType(String postType) {
        this.postType = postType;
    }

    /** The pictures of the post, as file paths. */
    public void setImageAreaData(List<String> images) {
        imageArea.getAdapter().replaceWith(images);
    }

    /** Run once the editor has left the page stack. */
    public void setOnRemoveViewCallback(UiTask callback) {
        onRemoveViewCallback = callback;
    }

    /** What the page stack tells the editor: its close runs the remove callback. */
    public DialogCallbacks.PageListener getUGCViewCallback() {
        return new DialogCallbacks.PageListenerAdapter() {
            @Override
            public void onDismissed() {
                if (onRemoveViewCallback != null) {
                    onRemoveViewCallback.run();
                }
            }
        };
    }

    private void publish() {
        if (publishing || AppState.needsLogin(getContext())) {
            return;
        }
        // The pictures are copied into a new list, so the upload works from what was in the grid
        // at the tap.
        ArrayList<String> images = "text".equals(contentType) ? new ArrayList<String>() : new ArrayList<>(imageArea.getAdapter().subList(0, imageArea.getAdapter().size()));
        // Whitespace alone counts as empty: text of only spaces with no pictures is refused, while
        // pictures with no text go out.
        if (TextUtils.isEmpty(inputView.getText().toString().trim()) && images.isEmpty()) {
            AppManager.getInstance().showToast("请输入内容");
            return;
        }
        publishing = true;
        upload(images, new JSONArray());
    }

    /** Uploads the pictures one after the other, then sends the post with their addresses. */
    private void upload(final ArrayList<String> images, final JSONArray urls) {
        // The count of addresses gathered is the index of the next picture. With three pictures,
        // indices 0, 1 and 2 are uploaded and the fourth call sends; with none, the first call
        // sends at once.
        if (urls.length() == images.size()) {
            send(urls);
            return;
        }
        ImageUploader.getInstance().upload(images.get(urls.length()), new ImageUploader.UploadCallback() {
            @Override
            public void onProgress(double percent, String name) {
            }

            @Override
            public void onFailure() {
                // A failed upload ends the chain; the addresses gathered so far are dropped, and
                // the next publish starts again from the first picture.
                publishing = false;
                AppManager.getInstance().showToast("图片上传失败");
            }

            @Override
            public void onSuccess(String url) {
                urls.put(url);
                upload(images, urls);
            }
        });
    }

    private void send(JSONArray urls) {
        String body;
        try {
            body = new JSONObject()
                    .put("uid", UserSession.getUid())
                    .put("group_id", groupModel.id)
                    .put("type", postType)
                    .put("text", inputView.getText().toString().trim())
                    .put("images", urls)
                    .toString();
        } catch (Exception e) {
            // JSONObject.put throws a checked exception; if it fails, the flag is cleared so the
            // button works again, and nothing is sent.
            publishing = false;
            return;
        }
        HttpClient.post(PUBLISH_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                // Cleared first, so the flag is down whatever the answer says.
                publishing = false;
                JSONObject json = AppState.parseJson(body);
                if (json != null && json.optInt("err_no", -1) == 0) {
                    AppManager.getInstance().showToast("发布成功");
                    // Listeners get the result object of the answer, not the request body.
                    EventHub.getInstance().post(EVENT_PUBLISHED, json.optJSONObject("result"));
                    AppManager.getInstance().goBack();
                } else {
                    // Shows the server's err_msg, or "发布失败" when the answer has none or could not
                    // be parsed.
                    AppManager.getInstance().showToast(json == null ? "发布失败" : json.optString("err_msg", "发布失败"));
                }
            }

            @Override
            protected void onFail() {
                publishing = false;
                AppManager.getInstance().showToast("发布失败，请稍后重试");
            }
        });
    }

    /** A picked picture, square. */
    private class ImageCell extends WaBaseRecycleItem<String> {

        private final ImageView imageView;

        ImageCell(Context context) {
            super(context);
            imageView = new ImageView(context);
            addView(imageView);
            int gap = LayoutUtils.dp(2);
            // 2dp on every side of each cell makes 4dp between neighbouring pictures.
            setPadding(gap, gap, gap, gap);
        }

        @Override
        protected void onModelChanged(String path) {
            // Center-crop fills the square cell, trimming the longer side of the picture.
            Glide.with(getContext()).load(new File(path)).apply(RequestOptions.centerCropTransform()).into(imageView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring with the width spec for both sides makes each cell as tall as its column
            // is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
