/*
 * setHadImpressions copies the count stored in AppStart.cache into current_impressions, and
 * addImpression increments that count and writes it back. Both skip entries without
 * current_impressions.
 */
package com.peldera.stgm.nads.util;

import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.plugin.AppStart;

/**
 * 广告位已展示次数，保存在缓存里，重启后还在
 */
public class AdImpressionsUtil {

    public static void setHadImpressions(AdsData data) {
        if (data.current_impressions != null) {
            data.current_impressions.had_impressions = AppStart.cache.getInt(key(data));
        }
    }

    /**
     * 展示一次：次数加一并保存
     */
    public static void addImpression(AdsData data) {
        // Call setHadImpressions first; otherwise the increment starts from whatever count the
        // entry already holds.
        if (data.current_impressions != null) {
            data.current_impressions.had_impressions++;
            AppStart.cache.putInt(key(data), data.current_impressions.had_impressions);
        }
    }

    private static String key(AdsData data) {
        // The key is built from the hash of type_name_adId, which may be negative and then gives a
        // minus sign in the key. Entries equal in all three parts share one count.
        return "ad_impressions_" + (data.type + "_" + data.name + "_" + data.adId).hashCode();
    }
}
