/*
 * Full-screen panel for joining and leaving chat rooms, with close and done buttons at the top
 * corners, a bold title, a two-column grid of rooms and a hint bar fixed to the bottom. The
 * constructor builds the children and asks ChatRoomManager for the room list, which it hands to
 * the grid's adapter once it arrives. Each grid cell toggles its room through ChatRoomManager's
 * add or delete call and shows a loading indicator until the reply comes. The cell changes its
 * border and selected flag only when the reply's err_no is 0. Measuring and layout are done by
 * hand from pixel sizes converted from dp in the constructor.
 */
package cn.fenbedex.talkmoment.home.channel;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback2;
import unnamed.LayoutUtils;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DimensionHelper;
import unnamed.HttpClient;

public class WaAddChannelView extends FrameLayout {

    /**
     * Pixel sizes set once in the constructor; padding is also read by the grid cells.
     */
    private int buttonSize;
    private int titleHeight;
    private int bottomHeight;
    private int padding;

    private TextView leftButton;
    private TextView rightButton;

    private TextView titleView;
    private TextView bottomView;

    private WaRecycleView<ChatRoomModel> channelRecycleView;

    /**
     * Package-private so the grid view can return it as its model list; it starts empty.
     */
    ArrayList<ChatRoomModel> channelModels;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are taken as given, whatever the measure mode, so the panel always fills what
        // its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        LayoutUtils.measureExactly(leftButton, buttonSize, buttonSize);
        LayoutUtils.measureExactly(rightButton, buttonSize, buttonSize);

        // The title gets the full width minus padding on each side, matching its left edge at
        // padding in onLayout.
        LayoutUtils.measureExactly(titleView, width - padding * 2, titleHeight);

        // The list fills the space left below the status bar, buttons and title, above the bottom bar
        LayoutUtils.measureExactly(channelRecycleView, width, height - buttonSize - titleHeight - padding - bottomHeight - DimensionHelper.getStatusBarHeight(getContext()));

        LayoutUtils.measureExactly(bottomView, width, bottomHeight);
        setMeasuredDimension(width, height);
    }

    /**
     * Children are stacked from the top below the status bar, except the hint bar, which is
     * anchored to the bottom edge.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int leftPadding = padding;
        int topPadding = DimensionHelper.getStatusBarHeight(getContext());

        LayoutUtils.layoutView(leftButton, leftPadding, topPadding);
        // The right button's x is width minus padding minus its size; with width 1080, padding 48
        // and button 96 it starts at 936.
        leftPadding = getMeasuredWidth() - padding - buttonSize;
        LayoutUtils.layoutView(rightButton, leftPadding, topPadding);

        leftPadding = padding;
        topPadding += buttonSize;
        LayoutUtils.layoutView(titleView, leftPadding, topPadding);
        // The grid starts at statusBar + buttonSize + titleHeight + padding. The onMeasure height
        // subtracts exactly these plus bottomHeight, so the grid ends where the hint bar begins.
        topPadding += titleHeight + padding;
        LayoutUtils.layoutView(channelRecycleView, 0, topPadding);

        topPadding = getMeasuredHeight() - bottomHeight;
        LayoutUtils.layoutView(bottomView, 0, topPadding);

    }


    public WaAddChannelView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        // With a density of 3, these give 96, 132, 144 and 48 pixels.
        buttonSize = LayoutUtils.dpToPx(context, 32);
        titleHeight = LayoutUtils.dpToPx(context, 44);
        bottomHeight = LayoutUtils.dpToPx(context, 48);
        padding = LayoutUtils.dpToPx(context, 16);
        // Created before the grid, because the grid's getModelList returns this list.
        channelModels = new ArrayList<>();

        // Both corner buttons close the panel; each tap on a cell has already been applied.
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().goBack();
            }
        };
        leftButton = new TextView(context);
        leftButton.setText("×");
        leftButton.setTextSize(22);
        leftButton.setTextColor(0xff34414f);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setOnClickListener(close);
        addView(leftButton);

        rightButton = new TextView(context);
        rightButton.setText("完成");
        rightButton.setTextSize(14);
        rightButton.setTextColor(0xff34414f);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setOnClickListener(close);
        addView(rightButton);

        titleView = new TextView(context);
        titleView.setText("添加频道");
        titleView.setTextSize(22);
        titleView.setTextColor(0xff1f314a);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView);

        channelRecycleView = new ChannelGridRecycleView(this, context);
        // Two columns; each cell then sizes itself to a fixed square.
        channelRecycleView.setLayoutManager(new GridLayoutManager(context, 2));
        addView(channelRecycleView);

        bottomView = new TextView(context);
        bottomView.setText("点一下频道加入，再点一下退出");
        bottomView.setTextSize(13);
        bottomView.setTextColor(0xff858d95);
        bottomView.setGravity(Gravity.CENTER);
        bottomView.setBackgroundColor(0xfff1f3f5);
        addView(bottomView);

        ChatRoomManager.getInstance().loadChatRooms(new ResultCallback2<ArrayList<ChatRoomModel>>() {
            @Override
            public void onResult(ArrayList<ChatRoomModel> rooms) {
                // A null result means the load failed; a toast is shown and the grid keeps
                // whatever it had.
                if (rooms == null) {
                    AppManager.getInstance().showToast("可能网络不好");
                    return;
                }
                channelRecycleView.getAdapter().replaceWith(rooms);
            }
        });
    }

    /**
     * One grid cell for a chat room: a fixed square with an inset border that marks a joined room,
     * plus an icon, a name and a description.
     */
    class WaChannelGridItemView extends WaBaseRecycleItem<ChatRoomModel> {
        /**
         * Sizes in dp, converted to pixels in the constructor.
         */
        private static final int SIZE = 176;
        private static final int ICON_VIEW_WIDTH = 80;
        private static final int ICON_VIEW_HEIGHT = 60;
        private static final int NAME_HEIGHT = 24;
        private static final int DES_HEIGHT = 20;


        private View mBagkgroudView;
        private View mBorderView;

        private ImageView mIconView;
        private TextView mName;
        private TextView mDes;

        private int mSize;

        private int mIconWidth;
        private int mIconHeight;
        private int mNameHeight;
        private int mDesHeight;

        /**
         * Decides whether a tap leaves or joins; it is set from the model on bind and after each
         * confirmed reply.
         */
        private boolean isSelected = false;


        public WaChannelGridItemView(@NonNull Context context) {
            super(context);

            mSize = LayoutUtils.dpToPx(context, SIZE);
            mIconWidth = LayoutUtils.dpToPx(context, ICON_VIEW_WIDTH);
            mIconHeight = LayoutUtils.dpToPx(context, ICON_VIEW_HEIGHT);

            mNameHeight = LayoutUtils.dpToPx(context, NAME_HEIGHT);
            mDesHeight = LayoutUtils.dpToPx(context, DES_HEIGHT);
            initView(context);
        }

        private void initView(Context context) {
            // Added first so it is drawn beneath the background and the other children.
            mBorderView = new View(context);
            addView(mBorderView);

            mBagkgroudView = new View(context);
            mBagkgroudView.setBackgroundResource(R.drawable.channel_grid_item_bg);
            addView(mBagkgroudView);

            mIconView = new ImageView(context);
            mIconView.setBackgroundColor(Color.RED);
            addView(mIconView);

            mName = new TextView(context);
            mName.setTextSize(16);
            mName.setTextColor(0xff34414f);
            mName.setGravity(Gravity.CENTER);
            addView(mName);

            mDes = new TextView(context);
            mDes.setTextSize(12);
            mDes.setTextColor(0xff858d95);
            mDes.setGravity(Gravity.CENTER);
            addView(mDes);

            // A click toggles membership of the chat room
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelected) {
                        // mModel is read at tap time, so the request targets whichever room is
                        // bound to the cell now.
                        delChatRoom(mModel);
                    } else {
                        addChatrRoom(mModel);
                    }
                }
            });
        }

        private void addChatrRoom(ChatRoomModel model) {
            // Every response path hides the indicator first, so it never stays up after a reply.
            AppManager.getInstance().showLoading();

            ChatRoomManager.getInstance().addChatRoom(model.getId(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception error, String data) {
                    AppManager.getInstance().hideLoading();
                    Logger.debug("getChatRoom loadData=" + data);
                    // On an error or an empty body, a toast is shown and the selection is left
                    // unchanged.
                    if (error != null || TextUtils.isEmpty(data)) {
                        AppManager.getInstance().showToast("可能网络不好");
                        return;
                    }

                    try {
                        JSONObject result = new JSONObject(data);
                        // Only err_no 0 changes the state; other codes leave it silently. A
                        // missing or non-numeric err_no throws, and the catch leaves the state
                        // unchanged too.
                        if (result.getInt("err_no") == 0) {
                            mBorderView.setBackgroundResource(R.drawable.channel_grid_item_border);
                            isSelected = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        private void delChatRoom(ChatRoomModel model) {
            AppManager.getInstance().showLoading();

            ChatRoomManager.getInstance().deleteChatRoom(model.getId(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception error, String data) {
                    AppManager.getInstance().hideLoading();
                    Logger.debug("getChatRoom loadData=" + data);
                    if (error != null || TextUtils.isEmpty(data)) {
                        AppManager.getInstance().showToast("可能网络不好");
                        return;
                    }

                    try {
                        JSONObject result = new JSONObject(data);
                        if (result.getInt("err_no") == 0) {
                            // Removing the background hides the border drawable, the only sign of
                            // membership.
                            mBorderView.setBackgroundDrawable(null);
                            isSelected = false;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        protected void onModelChanged(ChatRoomModel model) {
            mName.setText(mModel.getName());
            mDes.setText(mModel.getDescription());

            // The cell shows the membership last confirmed, which the model keeps.
            isSelected = model.isJoined();
            // Resource 0 clears the border, so a reused cell never keeps a previous room's mark.
            mBorderView.setBackgroundResource(isSelected ? R.drawable.channel_grid_item_border : 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // The cell ignores the given specs and is always the fixed square; at density 3 that
            // is 528 pixels.
            int w = mSize;
            int h = mSize;

            // The border is inset 6dp on each side; at density 3 that gives 528 − 2 × 18 = 492
            // pixels.
            LayoutUtils.measureExactly(mBorderView, w - LayoutUtils.dpToPx(getContext(), 6) * 2, h - LayoutUtils.dpToPx(getContext(), 6) * 2);

            LayoutUtils.measureExactly(mBagkgroudView, w, h);

            LayoutUtils.measureExactly(mIconView, mIconWidth, mIconHeight);

            // The text width uses the panel's padding, not a padding of the cell's own.
            LayoutUtils.measureExactly(mName, w - padding * 2, mNameHeight);
            LayoutUtils.measureExactly(mDes, w - padding * 2, mDesHeight);

            setMeasuredDimension(w, h);

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // Centers the icon horizontally; with 528 and 240 pixels it starts at x = 144.
            int iconLeft = (mSize - mIconWidth) / 2;
            int iconTop = padding;
            LayoutUtils.layoutView(mBagkgroudView, 0, 0);

            LayoutUtils.layoutView(mBorderView, LayoutUtils.dpToPx(getContext(), 6), LayoutUtils.dpToPx(getContext(), 6));

            LayoutUtils.layoutView(mIconView, iconLeft, iconTop);

            int leftPadding = padding;
            // The description sits padding above the cell's bottom, and the name is stacked
            // directly on top of it.
            int topPadding = mSize - padding - mDesHeight;

            LayoutUtils.layoutView(mDes, leftPadding, topPadding);

            topPadding -= mNameHeight;
            LayoutUtils.layoutView(mName, leftPadding, topPadding);

        }
    }
}
