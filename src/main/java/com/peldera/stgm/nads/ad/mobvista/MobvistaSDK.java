/*
 * Performs the one-time, process-wide SDK setup shared by the adapters in this package. It passes
 * the privacy consent choice, reads the app id and key from AdConfigService, and initializes the
 * SDK with the application context. The public static initialized flag records that setup went
 * ahead, so later calls return at once.
 */
package com.peldera.stgm.nads.ad.mobvista;

import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.nads.service.AdConfigService;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.DLog;

import java.util.Map;

public class MobvistaSDK {

    public static boolean initialized = false;

    public static void initAd() {
        if (initialized) return;
        try {
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            // Consent maps to 1 when agreed and 0 otherwise, and is set before the credential
            // check, so it applies even when init is skipped.
            if (Constant.agreePolicy) {
                sdk.setUserPrivateInfoType(AppStart.mApp, "authority_all_info", 1);
            } else {
                sdk.setUserPrivateInfoType(AppStart.mApp, "authority_all_info", 0);
            }

            String mobvistaAppId = AdConfigService.getInstance().mobvistaAppId;
            String mobvistaAppKey = AdConfigService.getInstance().mobvistaAppKey;
            if (DLog.isDebug()) {
                DLog.d("MobvistaSDK", "initAd", "mobvista", null, null, "mobvistaAppId =  " + mobvistaAppId + " mobvistaAppKey = " + mobvistaAppKey);
            }
            // A missing id or key returns without setting initialized, so the next adapter load
            // tries again.
            if (TextUtils.isEmpty(mobvistaAppId) || TextUtils.isEmpty(mobvistaAppKey))
                return;
            Map<String, String> map = sdk.getMTGConfigurationMap(mobvistaAppId, mobvistaAppKey);
            // The flag is set before init runs; any exception reports an error through the
            // AdManager listener and resets it to false.
            initialized = true;
            sdk.init(map, AppStart.mApp);
            if (DLog.isDebug()) {
                DLog.d("MobVistaSDK", "onAdInit", "mobvista", null, null, "init ad");
            }
        } catch (Exception e) {
            AdManager.getInstance().adsListener.onAdError(new AdBase("mobvista", "app_id"),"mobvista sdk not found,if not use mobvista, please ignore!",e);
            initialized = false;
        }
    }
}
