/*
 * Used builder-style: with makes a fresh instance, load, targetDir and listener fill its fields,
 * and launch starts the job. The listener must be set before launch, which calls onStart at once
 * on the calling thread. One shared background thread runs jobs in turn. Each job reads the
 * picture's size alone, picks a power-of-two sample factor, decodes a scaled-down bitmap and
 * writes it as a JPEG at quality 80, then posts onSuccess or onError to the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes a smaller JPEG copy of a picture before it is uploaded: at most 1280 px on its longer
 * side, written to the target folder. The work runs on a background thread.
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1280;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String source;
    private File targetDir;
    private CompressListener listener;

    /**
     * The context is not used; each call returns a new compressor with no settings.
     */
    public static ImageCompressor with(Context context) {
        return new ImageCompressor();
    }

    public ImageCompressor load(String source) {
        this.source = source;
        return this;
    }

    public ImageCompressor targetDir(File targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor listener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are loaded; on a decode error the width is -1.
                    BitmapFactory.decodeFile(source, bounds);
                    final int width = bounds.outWidth;
                    final int height = bounds.outHeight;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // Doubles the factor until the longer side divided by it is at most 1280. For
                    // 4000 by 3000, 4000 then 2000 are too big and 1000 is not, so the factor is 4
                    // and the decode is about 1000 by 750. A side of -1 from a failed bounds read
                    // keeps the factor at 1.
                    while (Math.max(width, height) / options.inSampleSize > MAX_SIDE) {
                        options.inSampleSize *= 2;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(source, options);
                    // decodeFile gives null for an unreadable or non-picture file; throwing here
                    // sends that case to onError.
                    if (bitmap == null) {
                        throw new IOException("not a picture: " + source);
                    }
                    // Named after the current time in milliseconds, inside targetDir.
                    final File file = new File(targetDir, System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    bitmap.recycle();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reports the picture's size from the bounds read, not the scaled
                            // bitmap's.
                            listener.onSuccess(file, width, height);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }
}
