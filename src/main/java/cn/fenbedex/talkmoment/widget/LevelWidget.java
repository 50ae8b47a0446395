package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A level bar: the points gained in the level filled in over the level's whole span (gained plus
 * still missing), with "gained/span" written on it. update takes new numbers, refresh shows them.
 */
public class LevelWidget extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private boolean round;
    private int bgColor = 0x33000000;
    private int barWidth;
    private int score;
    private int delta;

    public LevelWidget(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIsRound(boolean round) {
        this.round = round;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /** The bar's width; the rest of the view stays empty. */
    public void setWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void update(int score, int delta) {
        this.score = score;
        this.delta = delta;
    }

    public void refresh() {
        setContentDescription(score + "/" + (score + delta));
        invalidate();
    }

    public void reset(int score, int delta) {
        update(score, delta);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = barWidth > 0 ? Math.min(barWidth, getWidth()) : getWidth();
        float height = getHeight();
        float radius = round ? height / 2 : 0;

        paint.setColor(bgColor);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        int span = score + delta;
        if (span > 0 && score > 0) {
            paint.setColor(0xffffb300);
            rect.set(0, 0, width * Math.min(score, span) / span, height);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setTextSize(height * 0.8f);
        canvas.drawText(score + "/" + span, width / 2, height * 0.8f, paint);
    }
}
