/*
 * Renders a fixed-size gift card in the chat list whose JSON model data carries a numeric id,
 * shows whether that gift was already received, and opens a gift dialog when tapped. setModel
 * parses the id and calls changeSelectState, which picks the label text and box height and
 * requests a layout; the inner content view's onMeasure and onLayout then apply that height. The
 * inner view assigns the outer card's mGiftBox and mDesc, so it must be built, as the constructor
 * does, before any setModel or changeSelectState call.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import unnamed.ActionDispatcher;
import unnamed.DimensionHelper;
import unnamed.EventLogger;
import unnamed.GiftDialog;
import unnamed.GiftManager;
import unnamed.KeyboardUtils;

public class WaGiftCard extends WaChatBasicCard {
    public WaGiftCard(Context context) {
        super(context, "gift");
        mGiftContentView = new GiftContentView(context);
    }

    private GiftContentView mGiftContentView;

    private ImageView mGiftBox;
    private TextView mDesc;
    private long mId;

    @Override
    public ViewGroup getContent() {
        return mGiftContentView;
    }

    @Override
    public void setModel(CardModel model) {
        super.setModel(model);
        // A JSONException is only printed, so mId keeps its previous value (0 on a fresh card) and
        // the label is not updated.
        try {
            JSONObject jo = new JSONObject(model.getData());
            mId = jo.optLong("id", 0);
            changeSelectState();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Set only by changeSelectState and read in onMeasure; it stays 0 until the first successful
     * setModel.
     */
    private int mBoxHeight;

    public void changeSelectState() {
        if (GiftManager.getInstance().isGiftReceived(mId)) {
            mDesc.setText(R.string.gift_received);
            // A received gift gets a 46 dp box and an unreceived one 40 dp. Because onLayout pins
            // the box to the bottom edge, the taller box grows upward: on the 80 dp card its top
            // sits at 34 dp instead of 40 dp.
            mBoxHeight = DimensionHelper.dp(getContext(), 46);
        } else {
            mDesc.setText(R.string.gift_unreceive);
            mBoxHeight = DimensionHelper.dp(getContext(), 40);
        }
        // Needed because the new height only reaches mGiftBox in onMeasure.
        mGiftContentView.requestLayout();
    }

    @Override
    protected Drawable getContentRoundDrawable() {
        return null;
    }

    class GiftContentView extends FrameLayout {

        int mWidth = getSize(R.dimen.gift_card_width), mHeight;
        int mBoxWidth, mPadding;

        public GiftContentView(@NonNull Context context) {
            super(context);
            mHeight = DimensionHelper.dp(context, 80);
            mBoxWidth = DimensionHelper.dp(context, 64);
            mPadding = DimensionHelper.dp(context, 12);


            mGiftBox = new ImageView(context);
            addView(mGiftBox);

            mDesc = new TextView(context);
            mDesc.setTextSize(12);
            mDesc.setGravity(Gravity.CENTER_HORIZONTAL);
            mDesc.setTextColor(Color.WHITE);
            mDesc.setPadding(0, 0, 0, 0);
            addView(mDesc);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KeyboardUtils.isFastClick()) {
                        return;
                    }
                    if (GiftManager.getInstance().isGiftReceived(mId)) {//已领取过
                        AppManager.getInstance().showToast(R.string.gift_card_have_received);
                        return;
                    }
                    long timeStamp = System.currentTimeMillis();
                    long giftId = GiftManager.getInstance().getCurrentGiftId();
                    // mId is treated as a time in milliseconds. The gift counts as expired unless
                    // it is the manager's current gift and no more than LOSE_TIME (18,000,000 ms,
                    // five hours) has passed since that value.
                    if (mId != giftId || timeStamp - mId > LOSE_TIME) {
                        AppManager.getInstance().showToast(R.string.gift_early_lose);
                        return;
                    }
                    EventLogger.log("gyy:gift:" + mModel.getData());
                    AppManager.getInstance().showDialog(new GiftDialog(getContext(), mModel), new ActionDispatcher.DefaultAction() {
                        @Override
                        public boolean handle() {
                            return true;
                        }
                    });
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            DimensionHelper.setSize(mGiftBox, mBoxWidth, mBoxHeight);
            // A zero spec is UNSPECIFIED, so the label takes its natural text width, which
            // onLayout uses to centre it.
            mDesc.measure(0, 0);
            // The card ignores the parent's specs and is always gift_card_width by 80 dp.
            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = (getMeasuredWidth() - mBoxWidth) / 2;
            int y = getMeasuredHeight() - mGiftBox.getMeasuredHeight();
            DimensionHelper.setPosition(mGiftBox, x, y);

            int centerX = (getMeasuredWidth() - mDesc.getMeasuredWidth()) / 2;
            DimensionHelper.setPosition(mDesc, centerX, mPadding);
        }
    }

    private static final long LOSE_TIME = 5 * 60 * 60 * 1000;
}
