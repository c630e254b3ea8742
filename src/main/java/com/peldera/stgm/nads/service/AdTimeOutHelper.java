/*
 * Singleton that decides whether a loaded ad can still be shown, and resets the adapter when the
 * load is too old.
 */
package com.peldera.stgm.nads.service;

import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.nads.ad.AdAdapter;
import com.peldera.stgm.utils.DLog;

/**
 * 加载好的广告是否还有效：适配器就绪，且加载后未超过 ad_timeout 秒（没有加载时间的不算过期）
 */
public class AdTimeOutHelper {
    private AdTimeOutHelper() {
    }

    public static AdTimeOutHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdTimeOutHelper instance = new AdTimeOutHelper();
    }

    public boolean isAdEffective(AdBase adData, AdAdapter adAdapter, String adType) {
        if (!adAdapter.isReady()) {
            return false;
        }
        // ad_timeout is in seconds. For example, 3600 expires an ad once 3,600,000 ms have passed
        // since adLoadedTime. The 1000L keeps the product in long arithmetic.
        if (adData.adLoadedTime > 0 && System.currentTimeMillis() - adData.adLoadedTime >= AdConfigService.ad_timeout * 1000L) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdTimeOutHelper_expired: " + adType + "_" + adData.name + "_" + adData.adId);
            }
            // Zeroing adLoadedTime means a later check no longer treats this load as expired.
            adAdapter.reset();
            adData.adLoadedTime = 0;
            return false;
        }
        return true;
    }
}
