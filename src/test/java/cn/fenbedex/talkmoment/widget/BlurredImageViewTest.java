/*
 * Checks that BlurredImageView shows a 200x100 source as a 20x10 copy and, once laid out at
 * 200x100, maps that copy's corner (20, 10) to (200, 100) through its image matrix, a tenfold
 * scale back to full size. NATIVE graphics mode supplies real bitmaps for the sizes read here.
 */
package cn.fenbedex.talkmoment.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The blur itself is RenderScript's, which Robolectric does not run: only the sizes are checked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurredImageViewTest {
    @Test
    public void showsACopyAtATenthOfTheSizeDrawnBackToFullSize() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        BlurredImageView view = new BlurredImageView(RuntimeEnvironment.getApplication());
        view.setSourceBitmap(source);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals("20x10", shown.getWidth() + "x" + shown.getHeight());
        view.layout(0, 0, 200, 100);
        float[] corner = {20, 10};
        view.getImageMatrix().mapPoints(corner);
        // A tolerance of 0 demands the mapped corner exactly.
        assertArrayEquals(new float[]{200, 100}, corner, 0);
    }
}
