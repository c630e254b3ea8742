// Stand-in for the Mintegral SDK (an ad network, not rebuilt): SDK set-up; keeps the app's ids and the consent.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private Map<String, String> config;
    private int privateInfo;

    public void setUserPrivateInfoType(Context context, String key, int status) {
        privateInfo = status;
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = config;
    }
}
