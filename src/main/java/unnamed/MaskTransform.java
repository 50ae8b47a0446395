/*
 * Crops an image to fill the requested size and keeps it only where a mask drawable is opaque. The
 * centre crop is drawn into a pooled ARGB_8888 bitmap. The mask, stretched over the whole output,
 * is then drawn into a layer that is merged back with DST_IN. Equality, hash and disk cache key
 * come from the mask id alone, so results for the same mask share cache entries.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Fills the target size, cropping what overflows, and keeps only the part of the image that the
 * mask drawable covers; its transparent parts become transparent.
 */
public class MaskTransform extends BitmapTransformation {
    private static final String ID = "unnamed.MaskTransform";

    private final Context context;

    private final int maskId;

    public MaskTransform(Context context, int maskId) {
        // The application context is kept so that the transformation does not hold the screen it
        // was built with.
        this.context = context.getApplicationContext();
        this.maskId = maskId;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // A reused pool bitmap may be flagged opaque, and the alpha channel is needed for the
        // masked-out parts to show as transparent.
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(cropped, 0, 0, null);

        // The mask is drawn into a layer that is merged with DST_IN: the image stays where the
        // mask is opaque.
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // On restore the layer's mask pixels multiply the image's alpha: a mask pixel with alpha
        // 128 leaves that image pixel about half transparent.
        canvas.saveLayer(0, 0, outWidth, outHeight, paint);
        Drawable mask = ContextCompat.getDrawable(context, maskId);
        mask.setBounds(0, 0, outWidth, outHeight);
        mask.draw(canvas);
        canvas.restore();

        // centerCrop may hand back the input itself, so only a separate intermediate bitmap goes
        // back to the pool.
        if (cropped != toTransform) {
            pool.put(cropped);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MaskTransform && ((MaskTransform) o).maskId == maskId;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + maskId;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putInt(maskId).array());
    }
}
