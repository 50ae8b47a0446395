/*
 * A list row holding one square text button, centered horizontally, whose label depends on the
 * bound model's status. A click logs an analytics event chosen by the current label, then hands
 * that status to the action bridge, so the label and the bridge call always follow the latest
 * binding.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.auditor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.Analytics;
import unnamed.DimensionHelper;
import unnamed.SafeClickListener;

public class WaActionItemView extends WaBaseRecycleItem<AuditorItemModel> {
    private ActionBridge mBridge;

    private TextView mActionBtn;

    /**
     * Edge of the square button in pixels, from 44dp. It is also the smallest height the row will
     * take.
     */
    private int mActionBtnSize;

    public WaActionItemView(@NonNull final Context context, ActionBridge bridge) {
        super(context);
        mBridge = bridge;

        mActionBtnSize = DimensionHelper.dpToPx(context, 44);

        mActionBtn = new TextView(context);
        mActionBtn.setTextSize(14);
        mActionBtn.setTextColor(0xff6f78fc);
        mActionBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The event is picked from the label text that onModelChanged set, so status 1
                // logs the first event and any other status logs the second. Renaming a label
                // there changes which event fires.
                if(mActionBtn.getText().toString().equals("抢位")) {
                    Analytics.getInstance().onEvent(context, "fanquan_detail_admin_success");
                }else {
                    Analytics.getInstance().onEvent(context, "fanquan_detail_admin_wait");
                }
                // The bridge always gets item id 0, so it can tell the two states apart only by
                // the status value passed.
                mBridge.onAction(0, mModel.status);
            }
        });
        mActionBtn.setGravity(Gravity.CENTER);
        mActionBtn.setBackgroundResource(R.drawable.fan_action_item_bg);
        addView(mActionBtn);
    }

    @Override
    protected void onModelChanged(AuditorItemModel model) {
        // Only status 1 gets the first label. Every other value, including 0 and negatives, gets
        // the second.
        if(model.status == 1) {
            mActionBtn.setText("抢位");
        }else {
            mActionBtn.setText("等位");
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        DimensionHelper.measureView(mActionBtn, mActionBtnSize, mActionBtnSize);

        // Takes the offered height but never less than the button. For example, an offered height
        // of 0 gives a row 44dp tall.
        setMeasuredDimension(w, Math.max(h, mActionBtnSize));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centered horizontally and pinned to the top, so a row taller than 44dp leaves its extra
        // space below the button.
        DimensionHelper.layoutView(mActionBtn, (getMeasuredWidth() - mActionBtn.getMeasuredWidth()) / 2, 0);
    }
}
