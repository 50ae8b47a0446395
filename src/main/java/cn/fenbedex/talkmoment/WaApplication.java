package cn.fenbedex.talkmoment;

import android.app.Application;
import android.content.Context;

public class WaApplication extends Application {
    public static Context sContext;
    // The same application under the names other callers read.
    public static Context appContext;
    public static Context context;
    public static WaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        appContext = this;
        context = this;
        instance = this;
    }
}
