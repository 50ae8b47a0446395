/*
 * Shows a fixed-size round wait button inside a list card, and a click toggles the chat room
 * countdown. The inner icon view draws a ring plus one of two glyphs: two vertical bars that bob
 * in opposite directions, driven by a looping float animator, or a right-pointing triangle once
 * toggled on. Each click flips that flag, starts the shared ChatRoomController countdown or stops
 * and resets it, and repaints. The outer card takes the offered width and a fixed height, centers
 * the icon, and, as an Observer, shows or hides its checkbox mask when a ChatItemListener reports
 * an edit-mode change.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ui.DensityUtil;
import cn.fenbedex.corelib.core.ui.WaFloatAnimator;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomController;

import java.util.Observable;
import java.util.Observer;

import unnamed.LayoutUtils;

public class WaWaitCard extends WaChatBasicCard implements Observer {

    /**
     * A fixed 40dp icon; `playing` selects which glyph onDraw paints, and only this view's own
     * click listener flips it.
     */
    class WaitIconView extends FrameLayout {

        /**
         * Half a sine period spans this many positions in sineOffset, so a full wave covers 60.
         */
        private final int sampleCount = 30;

        private Paint ringPaint;
        private Paint linePaint, fillPaint;
        private int frameSize, iconSize;
        private int ringRadius, ringStroke, ringGap;
        private int arrowSize, arrowPadding;

        private int waveAmplitude;

        /**
         * 相位
         */
        private int phase;

        private boolean playing = false;

        private WaFloatAnimator animator;

        /**
         * Length in ms of one animator pass from 0 to 1; because the finish listener restarts the
         * animator, the bar motion repeats every 2000 ms.
         */
        private int animDuration = 2000;

        /**
         * With one cycle, getInterpolation(x) is sin(2πx), so an input of 0.25 gives 1 and 0.75
         * gives -1.
         */
        private CycleInterpolator cycleInterpolator = new CycleInterpolator(1);

        public WaitIconView(Context context) {
            super(context);

            // A FrameLayout skips onDraw by default; without this call the ring and glyphs would
            // not be painted.
            setWillNotDraw(false);

            frameSize = LayoutUtils.dp(40);
            iconSize = LayoutUtils.dp(40);
            ringRadius = LayoutUtils.dp(20);
            ringStroke = LayoutUtils.dp(1);
            ringGap = LayoutUtils.dp(2);

            // With the 40dp frame this makes the triangle side about 13.3dp, truncated to whole
            // pixels.
            arrowSize = frameSize / 3;
            arrowPadding = LayoutUtils.dp(6);

            waveAmplitude = LayoutUtils.dp(1);

            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setColor(0xFFB7BFC9);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringStroke);

            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 3));
            linePaint.setColor(0xFFB7BFC9);
            linePaint.setStyle(Paint.Style.STROKE);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(0xFFB7BFC9);
            fillPaint.setStyle(Paint.Style.FILL);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListBridge.onCardClick(WaWaitCard.this);

                    // The flag starts false, so the first click switches to the triangle and
                    // starts the countdown; the next click stops the countdown and resets the
                    // controller.
                    playing = !playing;

                    if (playing) {
                        ChatRoomController.getInstance().startCountdown();
                    } else {
                        ChatRoomController.getInstance().stopCountdown();
                        ChatRoomController.getInstance().reset();
                    }

                    // onDraw reads `playing`, so the view must repaint to swap the glyph.
                    postInvalidate();
                }
            });

            animator = new WaFloatAnimator();
            // Restarting from the finish callback keeps the 0-to-1 sweep looping, with no end
            // condition in this class; the first pass starts just below.
            animator.setOnFinishListener(new WaFloatAnimator.OnFinishListener() {
                @Override
                public void onFinish() {
                    animator.start(0.0f, 1.0f, animDuration);
                }
            });
            animator.start(0.0f, 1.0f, animDuration);
        }

        /* 获取波形上的位置 */
        private int sineOffset(int position) {
            // The -π/2 shift makes position 0 return -waveAmplitude, position 15 return 0 and
            // position 30 return +waveAmplitude, each rounded to whole pixels.
            double frequency = Math.PI / sampleCount;
            return (int) Math.round(waveAmplitude * Math.sin(position * frequency - Math.PI / 2));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's specs and always reports the fixed icon box, so the card's
            // measure(0, 0) call still yields 40dp by 40dp.
            setMeasuredDimension(iconSize, frameSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // 绘制外框
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, ringRadius - ringStroke / 2, ringPaint);

            // This is the triangle's left edge: in a 40px box at density 1 it is (40 - 4 - 6) / 2
            // = 15px, and topLineY is 40 / 3 = 13px.
            int topLineX = (getMeasuredWidth() - ringGap * 2 - arrowPadding) / 2;
            int topLineY = getMeasuredHeight() / 3;

            int waveOffset = sineOffset(phase);
            int bottomLineX = topLineX + ringGap * 2 + arrowPadding + sineOffset(phase) + waveAmplitude / 2;

            if (!playing) {

                float offset = DensityUtil.dp2px(getContext(), 1);
                float lineHeight = DensityUtil.dp2px(getContext(), 16);
                float s = 0;

                float centerX = getMeasuredWidth() / 2;
                // The top y of both 16dp bars at rest, chosen so the bars sit vertically centered.
                float bottomY = (getMeasuredHeight() - lineHeight) / 2;
                float halfGap = DensityUtil.dp2px(getContext(), 4);
                float leftX = centerX - halfGap;
                float rightX = centerX + halfGap;
                float startY;
                float wave = animator.getValue();
                // Only the first half of each pass moves the bars. An animator value of 0.125
                // becomes 0.25, sin gives 1, so the left bar drops 1dp, while the right bar, fed
                // 0.75, rises 1dp. From 0.5 onward s is 0 and both bars rest at bottomY.
                if (wave < 0.5) {
                    wave = wave * 2;
                    s = offset;
                } else {
                    s = 0;
                }
                startY = bottomY + s * cycleInterpolator.getInterpolation(wave);

                float otherStartY;
                otherStartY = bottomY + s * cycleInterpolator.getInterpolation(wave + 0.5f);

                canvas.drawLine(leftX, startY, leftX, startY + lineHeight, linePaint);

                canvas.drawLine(rightX, otherStartY, rightX, otherStartY + lineHeight, linePaint);

                // Requests the next frame only while the animator reports running, so in the bar
                // state onDraw drives its own redraw loop; the triangle branch schedules no
                // frames.
                invalidateWhileAnimating();
            } else {

                // 绘制向右的三角形
                Path triangleLiftDown = new Path();
                // The left side is vertical with length arrowSize, and the tip lies √3/2·arrowSize
                // to the right at mid height, forming an equilateral triangle that points right;
                // at density 1 the tip lands near x 26.3, y 19.
                triangleLiftDown.moveTo(topLineX, topLineY);
                triangleLiftDown.lineTo(topLineX, topLineY + arrowSize);
                triangleLiftDown.lineTo((float) (topLineX + Math.sqrt(3) * arrowSize / 2), topLineY + arrowSize / 2);
                triangleLiftDown.close();

                canvas.drawPath(triangleLiftDown, fillPaint);
            }
        }

        private void invalidateWhileAnimating() {
            if (animator.isRunning()) {
                postInvalidate();
            }
        }
    }

    private static final int CARD_HEIGHT = 36;
    private static final int CARD_WIDTH = 64;

    private WaitIconView mContent;

    public WaWaitCard(Context context) {
        super(context, "wait");

        // The icon's visibility follows ChatRoomController.isWaiting() only at construction;
        // nothing in this class changes it later.
        mContent = new WaitIconView(context);
        addView(mContent);

        setBackgroundColor(0x33FF0000);

        if (ChatRoomController.getInstance().isWaiting()) {
            mContent.setVisibility(VISIBLE);
        } else {
            mContent.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onModelChanged(CardModel model) {

    }

    @Override
    public void update(Observable o, Object arg) {

        if (o instanceof ChatItemListener) {

            ChatItemListener listener = (ChatItemListener) o;

            // Edit mode shows the checkbox mask, while the checkbox itself is hidden in either
            // mode.
            if (listener.editMode) {
                mCheckBoxMask.setVisibility(VISIBLE);
            } else {
                mCheckBoxMask.setVisibility(GONE);
            }

            mCheckBox.setVisibility(GONE);

        }

    }

    @Override
    public FrameLayout getContent() {
        return mContent;
    }

    @Override
    protected Drawable getContentRoundDrawable() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is a fixed 68dp whatever the spec says, while width takes the parent's offered
        // size.
        int height = DensityUtil.dp2px(getContext(), 68);

        // The icon view ignores its specs, so zero specs are enough to give it its fixed size
        // before onLayout centers it.
        mContent.measure(0, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers the icon: a card 360px wide and 68px tall places a 40px icon at (160, 14).
        int cx = (getMeasuredWidth() - mContent.getMeasuredWidth()) / 2;
        int cy = (getMeasuredHeight() - mContent.getMeasuredHeight()) / 2;
        LayoutUtils.layout(mContent, cx, cy);
    }
}
