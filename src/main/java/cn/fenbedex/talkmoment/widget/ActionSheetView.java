/*
 * Lays out the action sheet used by ActionSheetDialog as a full-screen view with two children: a
 * block holding an optional title and the options, separated by 1 dp dividers, and a separate
 * cancel button below it. The constructor builds both from ActionSheetParams, sends option taps to
 * params.listener and sends cancel taps to every callback added through addCancelCallback.
 * onMeasure sizes both children to the width minus the side margins and sizes the view itself to
 * the full screen height. onLayout then stacks the children up from the bottom edge.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.R;

import unnamed.AppState;
import unnamed.LayoutUtils;

/**
 * 对话框
 */

public class ActionSheetView extends ViewGroup {

    /**
     * addCancelCallback fills this list and skips a listener that is already present; the cancel
     * button calls the listeners in insertion order.
     */
    private ArrayList<OnCancelListener> cancelCallbacks = new ArrayList<>();

    private int padding = LayoutUtils.dip(16);

    private int itemSpacing = LayoutUtils.dip(8);

    private int horizontalMargin = LayoutUtils.dip(10);

    private int bottomMargin = LayoutUtils.dip(12);

    private LinearLayout contentLayout;

    private TextView cancelView;

    private TextView titleView;

    public static interface OnCancelListener {

        public void onCancel();
    }


    public ActionSheetView(Context context, final ActionSheetDialog.ActionSheetParams params) {
        super(context);

        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setGravity(Gravity.CENTER);
        this.contentLayout.setBackgroundResource(R.drawable.bg_action_sheet_item);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        titleView = new TextView(context);
        titleView.setText(params.title);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(LayoutUtils.color(R.color.black_30));
        titleView.setPadding(LayoutUtils.dip(4), LayoutUtils.dip(18), LayoutUtils.dip(4), LayoutUtils.dip(18));
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (params.title != null && !"".equals(params.title)) {
            this.contentLayout.addView(titleView);
            this.contentLayout.addView(createDivider());
        }

        // Example: title "T" with options A, B, C produces title, divider, A, divider, B, divider,
        // C, with no divider after the last option.
        for (int i = 0; i < params.options.size(); i++) {
            TextView optionView = createOptionView(params.options.get(i));
            if (params.options.get(i) != null && params.options.get(i).equals(params.selected)) {
                optionView.setTextColor(0xffff4e4e);
            }

            // When the title is the empty string, the first option gets no click listener; a null
            // title does not trigger this.
            if (!(i == 0 && "".equals(params.title))) {
                final int id = i;
                optionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppState.isFastClick()) {
                            return;
                        }
                        if (params.listener != null) {
                            // The text is read back from the tapped view, and the captured index i
                            // is passed as both position and id.
                            params.listener.onItemClick(((TextView) view).getText().toString(), id, id);
                        }
                    }
                });
            }

            this.contentLayout.addView(optionView);

            if (i != params.options.size() - 1) {
                this.contentLayout.addView(createDivider());
            }
        }

        this.addView(this.contentLayout);

        cancelView = new TextView(getContext());
        cancelView.setBackgroundResource(R.drawable.bg_action_sheet_item);
        cancelView.setTextColor(LayoutUtils.color(R.color.black_50));
        cancelView.setText("取消");
        cancelView.setTextSize(16);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cancelView.setPadding(padding, padding, padding, padding);

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.isFastClick()) {
                    return;
                }
                for (OnCancelListener callback : cancelCallbacks) {
                    callback.onCancel();
                }
            }
        });

        this.addView(cancelView);

        // With dismissOnTouch false, an empty click listener makes the whole screen-sized view
        // clickable, so taps outside the two children are consumed here and do nothing.
        if (!params.dismissOnTouch) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }


    public void addCancelCallback(OnCancelListener callback) {
        if (!this.cancelCallbacks.contains(callback)) {
            this.cancelCallbacks.add(callback);
        }
    }

    private TextView createOptionView(String option) {
        TextView optionView = new TextView(getContext());
        optionView.setText(option);
        optionView.setGravity(Gravity.CENTER);
        optionView.setTextColor(LayoutUtils.color(R.color.black_50));
        optionView.setTextSize(15);
        optionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        optionView.setPadding(padding, padding, padding, padding);
        return optionView;
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(0xffEDEDED);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dip(1)));
        return divider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWith = width - horizontalMargin * 2;
        // A height spec of 0 is UNSPECIFIED, so both children take their wrap-content heights at
        // the exact width; for example, a 1080 px screen at a density where horizontalMargin is 30
        // px gives children 1020 px wide.
        this.contentLayout.measure(MeasureSpec.makeMeasureSpec(contentWith, MeasureSpec.EXACTLY), 0);
        this.cancelView.measure(MeasureSpec.makeMeasureSpec(contentWith, MeasureSpec.EXACTLY), 0);

        int usedHeight = 0;

        for (int i = 0; i < this.getChildCount(); i++) {
            usedHeight += this.getChildAt(i).getMeasuredHeight();
        }
        usedHeight += this.cancelView.getMaxHeight();
        usedHeight += this.itemSpacing;
        usedHeight += this.padding;

        // The view claims the full screen height whatever its children need, which lets onLayout
        // anchor them to the bottom.
        this.setMeasuredDimension(width, LayoutUtils.screenHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout works from the bottom up: with a 1920 px height, a 150 px cancel button and a 36
        // px bottomMargin, the button's top is 1734; a 600 px content block with 24 px itemSpacing
        // then starts at 1110.
        int tempBottom = this.getMeasuredHeight();
        int top = tempBottom - (this.cancelView.getMeasuredHeight() + this.bottomMargin);
        LayoutUtils.layout(this.cancelView, this.horizontalMargin, top);
        tempBottom = top;

        top = tempBottom - (this.contentLayout.getMeasuredHeight() + this.itemSpacing);
        LayoutUtils.layout(this.contentLayout, this.horizontalMargin, top);
    }
}
