/*
 * Runs with native graphics so drawing produces real pixels. After launching, it forces its own
 * full measure and layout of the window and saves the result at full PNG quality.
 */
package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part. It starts the stand-in server, launches the
 * manifest's launcher (InviteCodeActivity) and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        TestEnv.startServer();
        Activity activity = Robolectric.setupActivity(InviteCodeActivity.class);
        TestEnv.await(() -> true);
        // The sleep between two awaits, whose condition already holds, gives delayed launch work
        // time to run before drawing.
        Thread.sleep(1500);
        TestEnv.await(() -> true);
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640dp screen at the xhdpi factor of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
