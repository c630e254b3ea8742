/*
 * Singleton that blocks an ad slot when its platform name or its ad ID is listed for its ad type.
 */
package com.peldera.stgm.nads.service;

/**
 * 广告加载控制（close_load）：条件成立的项的值列出不加载的平台或广告ID
 */
public class AdLoadHelper {
    private AdLoadHelper() {
    }

    public static AdLoadHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdLoadHelper instance = new AdLoadHelper();
    }

    /**
     * @return true 该广告位可以加载
     */
    public boolean checkLoad(String adType, String platformName, String adId) {
        AdConfigService service = AdConfigService.getInstance();
        // This call must run before the lookup, because adLoadValueList is read right after it for
        // this adType. Matching is exact list containment, so a partial name does not block.
        service.loadAdLoadData(adType);
        return !service.adLoadValueList.contains(platformName) && !service.adLoadValueList.contains(adId);
    }
}
