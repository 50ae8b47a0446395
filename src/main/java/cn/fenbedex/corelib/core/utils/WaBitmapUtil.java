package cn.fenbedex.corelib.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Bitmaps cropped, rounded and sampled for avatars and covers. Each result is a new bitmap. */
public class WaBitmapUtil {
    /** The average colour of the bitmap, from at most about 100 x 100 sampled pixels. */
    public static int getAvgColor(Bitmap bitmap) {
        int stepX = Math.max(1, bitmap.getWidth() / 100);
        int stepY = Math.max(1, bitmap.getHeight() / 100);
        long red = 0, green = 0, blue = 0, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        if (count == 0) {
            return Color.BLACK;
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /** The bitmap scaled to cover width x height and cropped to it, centred. */
    public static Bitmap getSuitCoverBitmap(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2, (height - source.getHeight() * scale) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** The bitmap with its corners rounded to the radius. */
    public static Bitmap createRoundCornerBitmap(Bitmap source, int radius) {
        return round(source, source.getWidth(), source.getHeight(), radius, Color.TRANSPARENT);
    }

    /**
     * The bitmap scaled to a size x size square with the corners rounded to the radius, drawn
     * over the background colour (0: none).
     */
    public static Bitmap createRoundCornerIcon(Bitmap source, int size, int radius, int backgroundColor) {
        return round(source, size, size, radius, backgroundColor);
    }

    private static Bitmap round(Bitmap source, int width, int height, int radius, int backgroundColor) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF bounds = new RectF(0, 0, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (backgroundColor != Color.TRANSPARENT) {
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / source.getWidth(), (float) height / source.getHeight());
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        return result;
    }
}
