package cn.fenbedex.talkmoment;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/** Where the app keeps its files. */
public class AppContext {
    /** The folder for images the app makes itself (compressed picks and the like). */
    public static File getImageCache() {
        File folder = new File(WaApplication.sContext.getCacheDir(), "images");
        folder.mkdirs();
        return folder;
    }

    /** The store of saved server answers that CacheLoaders read first. */
    public static SharedPreferences getCacheStore() {
        return WaApplication.sContext.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }
}
