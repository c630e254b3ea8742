package com.peldera.stgm.nads.ad.sen;

import android.text.TextUtils;

import com.peldera.stgm.nads.service.AdConfigService;

/**
 * Sen SDK 初始化和广告ID
 */
public class SenSDK {
    public static boolean isInitAd = false;

    /**
     * 用广告配置里的 Sen appKey 初始化
     */
    public static void initAd() {
        // Counts as initialised only when senAppkey is set. An empty or null key leaves isInitAd
        // false.
        isInitAd = !TextUtils.isEmpty(AdConfigService.getInstance().senAppkey);
    }

    /**
     * Sen 广告ID appKey_x_placement 里的 placement，取不到时为 null
     */
    public static String getSenPlacementId(String adId) {
        String[] parts = TextUtils.isEmpty(adId) ? new String[0] : adId.split("_");
        // Example: "k_x_p" gives "p" and "a_b_c_d" gives "c". An empty id or fewer than three
        // parts gives null.
        return parts.length >= 3 ? parts[2] : null;
    }
}
