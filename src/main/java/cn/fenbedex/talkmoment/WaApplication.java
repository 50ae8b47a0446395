package cn.fenbedex.talkmoment;

import android.app.Application;
import android.content.Context;

public class WaApplication extends Application {
    public static Context sContext;
    public static WaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        instance = this;
    }
}
