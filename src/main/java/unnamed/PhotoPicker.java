package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import cn.fenbedex.talkmoment.WaPictureSelectActivity;

/**
 * Picks one picture through the picture picker (WaPictureSelectActivity), which posts it on
 * EventCenter under the request code the picker was started with.
 */
public class PhotoPicker {
    /** The request code of this picker's picks; the picker hands them on as a PictureEvent. */
    static final int REQUEST_PICK = 3;

    /** How the picker is opened: how many pictures may be chosen. */
    public static class Options {
        public int limit = 1;
    }

    private static PhotoPicker instance;

    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    public Options getDefaultOptions() {
        return new Options();
    }

    public void pick(final Context context, final PhotoPickCallback callback, Options options) {
        EventCenter.getInstance().register(new EventObserver() {
            @Override
            public void onEvent(Object event) {
                if (!(event instanceof PictureEvent) || ((PictureEvent) event).requestCode != REQUEST_PICK) {
                    return;
                }
                EventCenter.getInstance().unregister(this);
                String path = ((PictureEvent) event).source;
                if (!callback.needCrop()) {
                    callback.onPicked(path);
                    return;
                }
                String square = cropSquare(context, path);
                if (square == null) {
                    callback.onFailed("图片处理失败");
                } else {
                    callback.onPicked(square);
                }
            }
        });
        Intent intent = new Intent(context, WaPictureSelectActivity.class);
        intent.putExtra("type", REQUEST_PICK);
        intent.putExtra("limit", options.limit);
        ((Activity) context).startActivityForResult(intent, REQUEST_PICK);
    }

    /** The centred square of the picture, saved in the cache; null when it cannot be read or saved. */
    private static String cropSquare(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            return null;
        }
        return file.getPath();
    }
}
