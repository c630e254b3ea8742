/*
 * Marks InMobi as initialised when the ad config holds a non-empty InMobi account ID. getErrorMsg
 * renders a request status as text, and gives "null" for a null status.
 */
package com.peldera.stgm.nads.ad.inmobi;

import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.peldera.stgm.nads.service.AdConfigService;

/**
 * InMobi SDK 初始化
 */
public class InMoBiAdSdk {
    public static boolean init = false;

    /**
     * 用广告配置里的 InMobi 账号ID初始化
     */
    public static void initAd() {
        init = !TextUtils.isEmpty(AdConfigService.getInstance().inmboiAppCountId);
    }

    public static String getErrorMsg(InMobiAdRequestStatus status) {
        return String.valueOf(status);
    }
}
