/*
 * Connects the Tapjoy SDK with the user's GDPR consent, then has AdManager cache a Tapjoy adapter
 * for each configured ad type. The static initializing flag makes repeat calls return at once. It
 * is reset on a missing app key, a connect failure or an exception, but not after a successful
 * connect or when the SDK is already connected. Ad adapters call initAd when they find Tapjoy
 * unconnected.
 */
package com.peldera.stgm.nads.ad.tapjoy;

import android.text.TextUtils;

import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.nads.service.AdConfigService;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.DLog;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Tapjoy SDK 初始化管理类
 */
public class TapjoySDK {

    /**
     * Set while a connection is pending or established. Cleared only on the failure paths, so
     * after success every later call returns at the first line.
     */
    protected static boolean initializing;

    public static void initAd() {
        if (initializing) return;
        initializing = true;

        boolean gdprFlag = false;
        String gdprConsent = "0";
        // Consent is sent as "1" with GDPR applying only when the user has both agreed to the
        // policy and confirmed GDPR. Otherwise "0" is sent and the GDPR flag is false.
        if (Constant.agreePolicy && Constant.confirm_gdpr) {
            gdprConsent = "1";
            gdprFlag = true;
        }

        try {
            // Pass the GDPR consent state to Tapjoy before connecting
            Tapjoy.setUserConsent(gdprConsent);
            Tapjoy.subjectToGDPR(gdprFlag);

            // Without an app key no connection is tried, and the flag is cleared so a later call
            // can retry once a key is configured.
            if (TextUtils.isEmpty(AdConfigService.getInstance().tapjoyAppKey)) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_TapjoySDK tapjoyAppKey is null!");
                }
                initializing = false;
                return;
            }

            // Already connected: returns with initializing still true, so later calls also return
            // early.
            if (Tapjoy.isConnected()) return;

            Hashtable<String, Object> connectFlags = new Hashtable<>();
            // Tapjoy's own logging follows this app's debug setting.
            if (DLog.isDebug()) {
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            } else {
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
            }
            Tapjoy.connect(BaseAgent.currentActivity, AdConfigService.getInstance().tapjoyAppKey, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_TapjoySDK onConnectSuccess --");
                    }

                    //执行完成后，告诉AdManager，缓存tapjoy广告类
                    cacheTapjoyAdapters();
                }

                @Override
                public void onConnectFailure() {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_TapjoySDK onConnectFailure --");
                    }
                    // Clearing the flag lets the next adapter load call initAd and try connecting
                    // again.
                    initializing = false;
                }
            });

            if (DLog.isDebug()) {
                DLog.d("NGAds_TapjoySDK start init");
            }
        } catch (Exception e) {
            DLog.e(e);
            initializing = false;
        }
    }

    /**
     * 执行完成后，告诉AdManager，缓存tapjoy广告类
     */
    private static void cacheTapjoyAdapters() {
        // Each ad list in the config is scanned for Tapjoy entries that AdManager can build an
        // adapter for.
        if (AdConfigService.getInstance().allAdDatas != null) {
            int length = AdConfigService.getInstance().allAdDatas.size();
            if (length <= 0) return;

            for (int i = 0; i < length; i++) {
                ArrayList<AdsData> list = AdConfigService.getInstance().allAdDatas.valueAt(i);
                if (list != null) {
                    int listsize = list.size();
                    if (listsize <= 0) continue;
                    for (int j = 0; j < listsize; j++) {
                        AdsData data = list.get(j);
                        // Comparing from the literal side keeps a null name from throwing. The
                        // break stops at the first match, so each list leads to at most one cache
                        // call. For example, two lists that each contain a Tapjoy entry cause two
                        // cache calls, one per list, each with its own entry's type.
                        if ("tapjoy".equals(data.name)
                                && AdManager.getInstance().getCreatedAdAdapter(data) != null) {
                            AdManager.getInstance().cache(data.type, "tapjoy");
                            break;
                        }
                    }
                }
            }
        }
    }

}
