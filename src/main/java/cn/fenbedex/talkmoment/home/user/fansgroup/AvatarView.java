package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import unnamed.LayoutUtils;

/**
 * A group's round avatar with its ring and, when the group has one, its decoration label.
 */
public class AvatarView extends cn.fenbedex.corelib.core.ui.AvatarView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int ringWidth;
    private String decorationText;

    public AvatarView(Context context) {
        this(context, 0);
    }

    /** ringDp: the width of the ring round the avatar, in dp. */
    public AvatarView(Context context, int ringDp) {
        super(context);
        ringWidth = LayoutUtils.dp(ringDp);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
        labelTextPaint.setTextSize(LayoutUtils.dp(9));
        labelPaint.setColor(0xffff6f61);
    }

    public void setAvatar(String url, int size) {
        Glide.with(getContext()).load(url).apply(new RequestOptions().circleCrop().override(size, size)).into(this);
    }

    public void setBorder(int color, int width) {
        ringPaint.setColor(color);
        ringWidth = width;
        invalidate();
    }

    /** The theme's colours: the ring in the accent, the label behind the text in the background. */
    public void applyThemeColors(int backgroundColor, int accentColor) {
        ringPaint.setColor(accentColor);
        labelPaint.setColor(backgroundColor);
        invalidate();
    }

    /** A decoration of any type shows its value as a small label at the avatar's foot. */
    public void setDecoration(String type, String value) {
        decorationText = TextUtils.isEmpty(type) ? null : value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = Math.min(getWidth(), getHeight()) / 2f;
        if (ringWidth > 0) {
            ringPaint.setStrokeWidth(ringWidth);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, half - ringWidth / 2f, ringPaint);
        }
        if (!TextUtils.isEmpty(decorationText)) {
            float textHeight = labelTextPaint.getTextSize();
            float top = getHeight() - textHeight - LayoutUtils.dp(4);
            canvas.drawRoundRect(getWidth() / 2f - half * 0.7f, top, getWidth() / 2f + half * 0.7f, getHeight(), textHeight, textHeight, labelPaint);
            canvas.drawText(decorationText, getWidth() / 2f, getHeight() - LayoutUtils.dp(3), labelTextPaint);
        }
    }
}
