/*
 * Tells whether an ad platform's SDK is packaged by looking up one known class of each listed
 * platform.
 */
package com.peldera.stgm.nads;

import com.peldera.stgm.utils.SystemUtils;

/**
 * 广告平台
 */
public class AdPlatform {
    /** 自有广告（fineadboost）适配器在 AdManager.allAdApters 里的键 */
    public static final int NAME_ADBOOST_HASH = "fineadboost".hashCode();

    /** 本包里有适配器的平台和它们 SDK 的一个类 */
    private static final String[][] SDK_CLASSES = {
            {"inmobi", "com.inmobi.ads.InMobiInterstitial"},
            {"tapjoy", "com.tapjoy.Tapjoy"},
            {"mobvista", "com.mintegral.msdk.MIntegralSDK"},
            {"sen", "com.sen.sdk.sen.SEN"}};

    /**
     * 该平台的 SDK 是否打包在应用里
     */
    public static boolean isPlatformSdkIn(String platformName) {
        for (String[] sdk : SDK_CLASSES) {
            if (sdk[0].equals(platformName)) {
                // The first matching name decides, by whether SystemUtils finds that SDK class.
                return SystemUtils.checkClass(sdk[1]);
            }
        }
        // Names not in the table, including "fineadboost", give false.
        return false;
    }
}
