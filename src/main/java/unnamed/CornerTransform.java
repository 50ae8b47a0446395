/*
 * A Glide bitmap transformation that first centre-crops to the requested size and then rounds the
 * chosen corners. The constructor packs the builder's four flags into a bit mask. transform uses
 * the library's uniform rounding when all four bits are set, and otherwise draws the crop through
 * a path with a radius for each corner. equals, hashCode and updateDiskCacheKey all derive from
 * the radius and the mask, so Glide's memory and disk caches treat transforms with equal settings
 * as one and transforms with different settings as distinct.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Fills the target size, cropping what overflows, and rounds the corners by builder.radius px
 * (only those of the four corners that the builder leaves set).
 */
public class CornerTransform extends BitmapTransformation {
    public static class Builder {
        public int radius;
        public boolean topLeft = true;
        public boolean topRight = true;
        public boolean bottomRight = true;
        public boolean bottomLeft = true;
    }

    private static final String ID = "unnamed.CornerTransform";

    private final int radius;
    /** Bit 0 top left, 1 top right, 2 bottom right, 3 bottom left: the corners rounded. */
    private final int corners;

    public CornerTransform(Context context, Builder builder) {
        radius = builder.radius;
        // Only top left and bottom right give 1 | 4 = 5; all four give 15.
        corners = (builder.topLeft ? 1 : 0) | (builder.topRight ? 2 : 0) | (builder.bottomRight ? 4 : 0)
                | (builder.bottomLeft ? 8 : 0);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // 15 means all four bits are set, so the library's uniform rounded corners already give
        // the result.
        if (corners == 15) {
            return TransformationUtils.roundedCorners(pool, cropped, radius);
        }
        // Otherwise the crop is painted as a shader fill of a path into a fresh bitmap from the
        // pool; it needs alpha so the cut corners stay transparent.
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            // radii holds an x and a y radius per corner in the order top left, top right, bottom
            // right, bottom left, which matches the bit order; corners 5 with radius 10 gives
            // {10,10,0,0,10,10,0,0}.
            radii[i * 2] = radii[i * 2 + 1] = (corners & (1 << i)) != 0 ? radius : 0;
        }
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radii, Path.Direction.CW);
        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        // Detaches the canvas from the result bitmap before that bitmap is handed back.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && ((CornerTransform) o).radius == radius && ((CornerTransform) o).corners == corners;
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + radius) * 31 + corners;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Radius and mask are written as two 4-byte ints, so any change in either changes the disk
        // cache key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(corners).array());
    }
}
