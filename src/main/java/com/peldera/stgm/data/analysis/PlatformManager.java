/*
 * Detects at startup which analytics SDKs are bundled by probing for their entry classes through
 * reflection, keeps the results in static flags, and starts the platforms that are present.
 * initSDK must run before onCreate and initGaAnalySwitch, because both read gameAnalyticsEnabled,
 * which stays false until initSDK sets it. Facebook analytics is started from initSDK, while
 * GameAnalytics is started from onCreate, which needs an Activity.
 */
package com.peldera.stgm.data.analysis;

import android.app.Activity;
import android.content.Context;

import com.peldera.stgm.data.analysis.platform.FacebookPla;
import com.peldera.stgm.data.analysis.platform.GameAnalyticsPla;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.SystemUtils;

public class PlatformManager {
    /**友盟開關*/
    protected static boolean umengSwitch = true;
    /**
     * These flags stay false until initSDK sets them from class presence; being protected, other
     * classes in this package can read them.
     */
    protected static boolean umengEnabled = false;
    protected static boolean umengGameEnabled = false;
    protected static boolean gameAnalyticsEnabled = false;
    /**
     * Public so callers outside the package can tell whether initSDK found the Adjust class.
     */
    public static boolean mHasAjAnalySdk = false;

    public static String getAdjustAdId(){
        return "";
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onExit(Context context) {
    }

    private static void prepareContext(Context context) {
    }

    public static void initSDK() {
        mHasAjAnalySdk = isSdkAvailable("adjust");
        umengEnabled = isSdkAvailable("umeng");
        umengGameEnabled = isSdkAvailable("umeng_game");
        gameAnalyticsEnabled = isSdkAvailable("game_analytics");

        // Read from manifest meta-data after the presence checks, so umengSwitch's initial true
        // only holds before initSDK runs.
        umengSwitch = SystemUtils.getMetaDataBoolean("UMENG_SWITCH");
        if(umengSwitch && umengEnabled) {
        }

        // Facebook presence is not stored in a flag; it is probed again here, and FacebookPla then
        // checks its own manifest switch.
        if (isSdkAvailable("facebook_analytics")){
            FacebookPla.applicationOnCreate();
        }

        if (mHasAjAnalySdk){
        }

    }

    public static void initGaAnalySwitch(boolean isOpen){
        // When the GameAnalytics class was not found, GameAnalyticsPla.analySwitch is left
        // unchanged.
        if(gameAnalyticsEnabled){
            GameAnalyticsPla.analySwitch = isOpen;
        }
    }

    public static void onCreate(Context context) {
        prepareContext(context);
        if (gameAnalyticsEnabled){
            // GameAnalytics init takes an Activity, so a non-Activity context falls back to
            // BaseAgent.currentActivity; if that is null, GameAnalyticsPla logs and returns.
            if (context instanceof Activity){
                GameAnalyticsPla.initSDK((Activity) context);
            }else{
                GameAnalyticsPla.initSDK(BaseAgent.currentActivity);
            }
        }
    }

    /** Checks whether the SDK of the given platform is bundled with the app. */
    private static boolean isSdkAvailable(String sdkName){
        // Any name not listed here returns false, so that platform counts as absent.
        switch (sdkName){
            case "adjust":
                return isClassPresent("com.adjust.sdk.Adjust");
            case "umeng":
                return isClassPresent("com.umeng.analytics.MobclickAgent");
            case "umeng_game":
                return isClassPresent("com.umeng.analytics.game.UMGameAgent");
            case "facebook_analytics":
                return isClassPresent("com.facebook.appevents.AppEventsLogger");
            case "game_analytics":
                return isClassPresent("com.gameanalytics.sdk.GameAnalytics");
            default:
                return false;
        }
    }

    /**
     * Class.forName also initializes the class; only ClassNotFoundException is caught, so linkage
     * or initializer errors propagate to initSDK.
     */
    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
