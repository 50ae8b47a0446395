/*
 * Shows a blurred copy of a bitmap. loadBlurredBitmap shrinks the source to a tenth of its size,
 * blurs the small copy with RenderScript's ScriptIntrinsicBlur, and displays the result under an
 * image matrix that scales it back up tenfold and shifts it by the current offsets. setOffsetX and
 * setOffsetY rebuild that matrix, and the displayed bitmap is recycled when the view leaves its
 * window.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

/**
 * 图片的模糊效果
 */

public class BlurredImageView extends ImageView {

    /**
     * Shrinking before the blur means the 2.5 radius covers about ten times as many source pixels
     * once the result is scaled back up.
     */
    private final float scale = 0.1f;

    private int offsetX = 0;

    private int offsetY = 0;

    public BlurredImageView(Context context) {
        super(context);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        applyMatrix();
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        applyMatrix();
    }

    public void applyMatrix() {
        Matrix matrix = new Matrix();
        matrix.postScale(10, 10);
        // The translation is applied after the scale, so offsets are in full-size pixels: offset
        // (50, 0) puts source column 50 at the view's left edge.
        matrix.postTranslate(-offsetX, -offsetY);
        setImageMatrix(matrix);
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        loadBlurredBitmap(sourceBitmap, 0, 0);
    }


    public void loadBlurredBitmap(Bitmap sourceBitmap, int offsetX, int offsetY) {
        // Sizes are truncated: a 1085 × 725 source gives 108 × 72, which the tenfold matrix shows
        // as 1080 × 720; a side under 10 pixels gives 0, which Bitmap.createBitmap rejects.
        int scaledWidth = (int) (sourceBitmap.getWidth() * scale);
        int scaledHeight = (int) (sourceBitmap.getHeight() * scale);
        Bitmap sourceScaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceScaledBitmap);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(sourceBitmap, matrix, new Paint());

        Bitmap blurredBitmap = blurBitmap(sourceScaledBitmap, 2.5f, getContext());

        if (sourceScaledBitmap != sourceBitmap) {
            sourceScaledBitmap.recycle();
        }

        this.setImageBitmap(blurredBitmap);
        this.setScaleType(ScaleType.MATRIX);
        this.setOffsetX(offsetX);
        this.setOffsetY(offsetY);
    }

    /*
     * 模糊处理图片
     * param bitmap - 原始图片
     * param radius - 模糊度
     * return 模糊之后的图片
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        //下面这几步是关键
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // U8_4 matches the four bytes per pixel of the ARGB_8888 input and output bitmaps.
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(outBitmap);
        //recycle用完记得回收
        rs.destroy();
        return outBitmap;
    }

    @Override protected void onDetachedFromWindow() {
        if(getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)getDrawable()).getBitmap() != null) {
            ((BitmapDrawable)getDrawable()).getBitmap().recycle();
            // Clearing the drawable after recycling keeps the view from drawing the recycled
            // bitmap; setSourceBitmap must be called again to show an image.
            this.setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }
}
