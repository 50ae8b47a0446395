/*
 * Builds the card's view tree once in the constructor and rebinds it to each post in
 * onModelChanged, so a card reused by the list shows whichever model was set last. Taps on the
 * card body, the collect text and the report text all go through report, which forwards them only
 * while a listener is set and enabled. setStreamListBridge has to be called after construction:
 * until then the action row stays visible, but no tap is sent.
 */
package cn.fenbedex.talkmoment.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ImageRecycler;
import unnamed.LayoutUtils;
import unnamed.PostModel;

/**
 * The post card: the group's avatar and name with the author under them, the post's text, up to
 * three of its pictures, and a row with its likes and the collect and report actions. A tap on
 * the card opens the post. Taps go to the stream listener as events (1 open, 24 collect, 21
 * report); while the listener is not enabled the card shows no actions and reports nothing.
 */
public class WaGroupStreamCombinationCard extends WaBaseRecycleItem<GroupStreamCombinationModel> {

    /**
     * The number of picture cells, built once in the constructor. A post with more thumbs shows
     * only its first three; one with fewer leaves the other cells invisible.
     */
    private static final int MAX_IMAGES = 3;

    private final ImageView avatarView;
    private final TextView groupNameView;
    private final TextView userNameView;
    private final TextView textView;
    private final LinearLayout imageRow;
    private final ImageView[] imageViews = new ImageView[MAX_IMAGES];
    private final LinearLayout actionRow;
    private final TextView likeView;
    private final TextView collectView;

    /**
     * Null until setStreamListBridge is called; while it is null, report drops every tap.
     */
    private StreamEventListener listener;

    public WaGroupStreamCombinationCard(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // There is no bottom padding: the 40dp action row ends the content, and the 8dp gap
        // follows it directly.
        content.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(12), LayoutUtils.dp(16), 0);
        card.addView(content);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(header);

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable avatarBackground = new GradientDrawable();
        avatarBackground.setShape(GradientDrawable.OVAL);
        avatarBackground.setColor(0xffeeeeee);
        avatarView.setBackground(avatarBackground);
        header.addView(avatarView, new LinearLayout.LayoutParams(LayoutUtils.dp(36), LayoutUtils.dp(36)));

        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 gives the names all the header width left after the 36dp
        // avatar and the 10dp margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = LayoutUtils.dp(10);
        header.addView(names, params);

        groupNameView = new TextView(context);
        groupNameView.setTextSize(15);
        groupNameView.setTextColor(0xff424242);
        groupNameView.getPaint().setFakeBoldText(true);
        groupNameView.setSingleLine(true);
        names.addView(groupNameView);

        userNameView = new TextView(context);
        userNameView.setTextSize(12);
        userNameView.setTextColor(0xff808080);
        userNameView.setSingleLine(true);
        names.addView(userNameView);

        textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(0xff424242);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = LayoutUtils.dp(10);
        content.addView(textView, params);

        imageRow = new LinearLayout(context);
        // The row has a fixed height of 100dp, and each cell matches it, so every picture is
        // cropped to that height.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutUtils.dp(100));
        params.topMargin = LayoutUtils.dp(10);
        content.addView(imageRow, params);
        for (int i = 0; i < MAX_IMAGES; i++) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews[i].setBackgroundColor(0xffeeeeee);
            // Each cell gets an equal share of the row less the 4dp gaps; with a row W wide, each
            // cell is (W - 8dp) / 3. The last cell has no right margin, so the row ends flush with
            // the content padding.
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.rightMargin = i < MAX_IMAGES - 1 ? LayoutUtils.dp(4) : 0;
            imageRow.addView(imageViews[i], params);
        }

        actionRow = new LinearLayout(context);
        actionRow.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(actionRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutUtils.dp(40)));

        likeView = actionText("");
        // Weight 1 makes the like count take the free width, pushing the collect and report texts
        // to the right end.
        actionRow.addView(likeView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        collectView = actionText("");
        collectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole PostModel is sent, because the listener flips its collected status in
                // place. This card's collect text is set only in onModelChanged, so it shows the
                // status as of the last bind.
                report(24, mModel.post);
            }
        });
        actionRow.addView(collectView);

        TextView reportView = actionText("举报");
        reportView.setPadding(LayoutUtils.dp(16), 0, 0, 0);
        reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is sent for a report; PostStreamListener casts the payload for 21 to
                // Long.
                report(21, mModel.post.id);
            }
        });
        actionRow.addView(reportView);

        // The gap that parts this card from the next one.
        View gap = new View(context);
        gap.setBackgroundColor(0xfff5f5f5);
        card.addView(gap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutUtils.dp(8)));

        // A tap on the card body opens the post. The collect and report texts have their own click
        // listeners, so they take their own taps instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(1, mModel.post);
            }
        });
    }

    private TextView actionText(String text) {
        TextView view = new TextView(getContext());
        view.setTextSize(13);
        view.setTextColor(0xff808080);
        view.setText(text);
        return view;
    }

    public void setStreamListBridge(StreamEventListener listener) {
        this.listener = listener;
        // enabled is read only here for the visibility, while report reads it on every tap.
        // Changing the listener's flag later changes what is sent, but not whether the row shows,
        // until this is called again.
        actionRow.setVisibility(listener != null && listener.enabled ? VISIBLE : GONE);
    }

    /**
     * The single gate for all three tap events.
     */
    private void report(int type, Object object) {
        if (listener != null && listener.enabled && mModel != null) {
            listener.onEvent(type, object);
        }
    }

    @Override
    protected void onModelChanged(GroupStreamCombinationModel model) {
        PostModel post = model.post;
        groupNameView.setText(post.groupName);
        userNameView.setText(post.userName);
        textView.setText(post.text);
        Glide.with(getContext()).load(post.groupAvatar).apply(RequestOptions.circleCropTransform()).into(avatarView);

        // GONE also drops the row's 10dp top margin, so a post without pictures leaves no blank
        // band.
        imageRow.setVisibility(post.thumbs.isEmpty() ? GONE : VISIBLE);
        for (int i = 0; i < MAX_IMAGES; i++) {
            if (i < post.thumbs.size()) {
                imageViews[i].setVisibility(VISIBLE);
                Glide.with(getContext()).load(post.thumbs.get(i)).into(imageViews[i]);
            } else {
                // An empty cell keeps the shown pictures at a third of the width each.
                imageViews[i].setVisibility(INVISIBLE);
                // Clearing cancels any load from an earlier bind, so a reused card does not show a
                // previous post's picture in this cell.
                Glide.with(getContext()).clear(imageViews[i]);
            }
        }

        // For example, a likeCount of 12 shows "赞 12".
        likeView.setText("赞 " + post.likeCount);
        // Shows whether the post is collected at bind time; this is the same status that the 24
        // event toggles.
        collectView.setText(post.status.isCollected() ? "已收藏" : "收藏");
    }

    @Override
    public void release() {
        ImageRecycler.recycle(this);
    }
}
