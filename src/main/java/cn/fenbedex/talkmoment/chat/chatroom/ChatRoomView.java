/*
 * Builds a white page for a chat room from its model: the room's name goes into a title bar and
 * its description into grey text below it. onMeasure sizes the bar first, and onLayout then places
 * the text at the bar's measured height, so the layout relies on that measure pass.
 */
package cn.fenbedex.talkmoment.chat.chatroom;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.LayoutUtils;

/**
 * A chat room's page: its name in the title bar and what the room is about below it.
 */
public class ChatRoomView extends FrameLayout {

    private final TitleBar titleBar;
    private final TextView descriptionView;

    public ChatRoomView(Context context, ChatRoomModel room) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        titleBar.setTitle(room.getName());
        addView(titleBar);

        descriptionView = new TextView(context);
        descriptionView.setTextSize(14);
        descriptionView.setTextColor(0xff8c95a2);
        descriptionView.setText(room.getDescription());
        int margin = LayoutUtils.getMargin();
        descriptionView.setPadding(margin, margin, margin, margin);
        addView(descriptionView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutUtils.measure(titleBar, width, 0);
        // An exact width makes the text wrap to the page's width, and the unspecified height lets
        // it grow as tall as its lines need.
        descriptionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        // The page takes the full size it is offered, whatever its children need.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(titleBar, 0, 0);
        LayoutUtils.layout(descriptionView, 0, titleBar.getMeasuredHeight());
    }
}
