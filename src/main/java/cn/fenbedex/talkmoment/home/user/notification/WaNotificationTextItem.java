/*
 * Notification row whose content area shows the model's data string as text: getContent lazily
 * builds a TextContentView, which the base constructor adds beneath the shared header, and each
 * bind sets the text after the base class has refreshed the header.
 */
package cn.fenbedex.talkmoment.home.user.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import unnamed.DimensionHelper;

public class WaNotificationTextItem extends WaNotificationItemBaseView {
    /**
     * No initializer, so the view created during the base constructor's call to getContent is
     * kept.
     */
    private TextContentView mTextContentView;


    public WaNotificationTextItem(@NonNull Context context) {
        super(context);
    }

    @Override
    protected FrameLayout getContent() {
        if (mTextContentView == null) {
            mTextContentView = new TextContentView(getContext());
        }

        return mTextContentView;
    }

    @Override
    protected void onModelChanged(WaNotificationModel model) {
        super.onModelChanged(model);
        // The data string is shown exactly as stored, with no parsing.
        mTextContentView.textView.setText(model.mData);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private class TextContentView extends FrameLayout {
        public TextView textView;

        public TextContentView(@NonNull Context context) {
            super(context);
            textView = new TextView(context);
            textView.setTextColor(DimensionHelper.getColor(getContext(), R.color.color_color));
            textView.setTextSize(14);
            addView(textView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width is capped at the spec's size so long text wraps, the height is left
            // unspecified, and the container then takes the full width and the text's height.
            textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);
            setMeasuredDimension(width, textView.getMeasuredHeight());
        }
    }
}
