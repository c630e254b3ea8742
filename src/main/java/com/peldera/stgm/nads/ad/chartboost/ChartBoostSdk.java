// chartboost is not in this build (no SDK): only what AdConfigService calls.
package com.peldera.stgm.nads.ad.chartboost;

public class ChartBoostSdk {

    /**
     * 广告ID appId_location 里的 location
     */
    public static String getPlacement(String adId) {
        return adId.substring(adId.indexOf('_') + 1);
    }
}
