/*
 * Centre-crops an image to a fixed square and rounds its corners. The result is always size by
 * size px with corners of radius px, whatever size Glide asks for; size 100 with radius 50 gives a
 * circle of diameter 100. Equality, hash and disk cache key all combine both numbers, so instances
 * with the same size and radius share cached results.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Crops an image to a size x size square and rounds its corners by radius px; a radius of half
 * the size gives a circle.
 */
public class RoundedCornerTransformation extends BitmapTransformation {
    private static final String ID = "unnamed.RoundedCornerTransformation";

    private final int size;

    private final int radius;

    public RoundedCornerTransformation(Context context, int size, int radius) {
        this.size = size;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap square = TransformationUtils.centerCrop(pool, toTransform, size, size);
        return TransformationUtils.roundedCorners(pool, square, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransformation
                && ((RoundedCornerTransformation) o).size == size
                && ((RoundedCornerTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + size) * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes, size then radius as big-endian ints: size 100 and radius 50 add 00 00 00 64
        // 00 00 00 32.
        messageDigest.update(ByteBuffer.allocate(8).putInt(size).putInt(radius).array());
    }
}
