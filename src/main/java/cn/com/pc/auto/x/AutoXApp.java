package cn.com.pc.auto.x;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.pc.auto.x.utils.OAIDUtils;

import com.idlefish.flutterboost.FlutterBoost;

public class AutoXApp extends Application {

    public static Context gContext;

    /** Set by "killApp": the process exits when MainActivity is next destroyed. */
    public static boolean isKillApp = false;

    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        gContext = this;
        mainHandler = new Handler(Looper.getMainLooper());
        FlutterBoost.instance().setup(this);
        OAIDUtils.loadLibrary();
    }

    /** Posts the runnable to the main thread, where Flutter results and events must be sent. */
    public static void runAsync(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
