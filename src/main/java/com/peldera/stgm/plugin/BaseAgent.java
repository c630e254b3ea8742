/*
 * Receives the game's activity lifecycle calls and fans them out to analytics, ads and SelfAgent.
 * It keeps currentActivity and a main-thread HANDLER for other code to read. The one-time app
 * setup in onCreate runs whenever the activity's Application differs from AppStart.mApp.
 */
package com.peldera.stgm.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.peldera.stgm.adboost.SelfAgent;
import com.peldera.stgm.data.analysis.PlatformManager;
import com.peldera.stgm.data.firebase.FirebaseSdkAgent;
import com.peldera.stgm.data.utils.AppInstallHelper;
import com.peldera.stgm.data.utils.CacheManager;
import com.peldera.stgm.data.utils.ForeBackgroundManager;
import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.utils.CrashHandler;
import com.peldera.stgm.utils.DLog;

/**
 * 游戏调用的生命周期入口
 */
public class BaseAgent {
    /**
     * Set on create and on resume, and cleared only when that same activity is destroyed. The
     * InMobi and Tapjoy adapters read it when loading.
     */
    public static Activity currentActivity;
    public static Handler HANDLER;

    public static void onCreate(Activity activity) {
        currentActivity = activity;
        if (HANDLER == null) {
            // Created once and bound to the main looper, so posted work runs on the UI thread
            // whichever thread calls onCreate.
            HANDLER = new Handler(Looper.getMainLooper());
        }
        // Runs on the first onCreate and again if the Application object changes. start comes
        // first because the calls after it take AppStart.mApp.
        if (AppStart.mApp != activity.getApplication()) {
            AppStart.getInstance().start(activity.getApplication());
            CrashHandler.getInstance().init(AppStart.mApp);
            CacheManager.init(AppStart.mApp);
            ForeBackgroundManager.getInstance().firstInit();
            AppInstallHelper.setAppInstallTimeAt();
            PlatformManager.initSDK();
            FirebaseSdkAgent.init();
        }
        PlatformManager.onCreate(activity);
        SelfAgent.onCreate(activity);
        if (DLog.isDebug()) {
            DLog.d("BaseAgent onCreate " + activity.getClass().getSimpleName());
        }
    }

    public static void onResume(Activity activity) {
        currentActivity = activity;
        PlatformManager.onResume(activity);
        AdManager.getInstance().onResume(activity);
        SelfAgent.onResume(activity);
        if (DLog.isDebug()) {
            DLog.d("BaseAgent onResume " + activity.getClass().getSimpleName());
        }
    }

    /**
     * onPause leaves currentActivity set.
     */
    public static void onPause(Activity activity) {
        PlatformManager.onPause(activity);
        AdManager.getInstance().onPause();
        if (DLog.isDebug()) {
            DLog.d("BaseAgent onPause " + activity.getClass().getSimpleName());
        }
    }

    public static void onDestroy(Activity activity) {
        PlatformManager.onExit(activity);
        AdManager.getInstance().onDestroy();
        SelfAgent.onDestroy(activity);
        // An older activity destroyed after a newer one resumed must not clear the newer
        // reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        if (DLog.isDebug()) {
            DLog.d("BaseAgent onDestroy " + activity.getClass().getSimpleName());
        }
    }
}
