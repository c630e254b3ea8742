/*
 * Initializes GameAnalytics for an Activity after three guards, each of which returns early and
 * logs only in debug builds: analySwitch must be on, the activity must be non-null, and GA_KEY and
 * GA_SECRET meta-data must be non-empty.
 */
package com.peldera.stgm.data.analysis.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.gameanalytics.sdk.GameAnalytics;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.DeviceUtil;
import com.peldera.stgm.utils.SystemUtils;

public class GameAnalyticsPla {
    /**
     * Defaults to true; PlatformManager.initGaAnalySwitch can change it, which only has an effect
     * if it runs before initSDK here.
     */
    public static boolean analySwitch = true;
    public static void initSDK(Activity activity) {
        if (!analySwitch){
            if (DLog.isDebug()){
                DLog.d("GameAnalytics can not init, beacause switch is off!");
            }
            return;
        }
        if(activity == null){
            if (DLog.isDebug()){
                DLog.e("GameAnalytics init error, activity is null");
            }
            return;
        }
        String key = SystemUtils.getMetaDataInApp("GA_KEY");
        String secret = SystemUtils.getMetaDataInApp("GA_SECRET");
        // TextUtils.isEmpty treats null and "" alike, so a missing meta-data entry also stops
        // initialization.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            if (DLog.isDebug()){
                DLog.e("GameAnalytics init error, key or sectet is null");
            }
            return;
        }
        // Any exception from configuring or initializing the SDK is logged and not rethrown to the
        // caller.
        try {
            if (DLog.isDebug()){
                // enable SDK logs in debug mode
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
            }
            // build is set to the app's version name before init
            GameAnalytics.configureBuild(DeviceUtil.getVersionName(AppStart.mApp));
            GameAnalytics.initializeWithGameKey(activity, key, secret);
        } catch (Exception e) {
            DLog.e(e);
        }
    }
}
