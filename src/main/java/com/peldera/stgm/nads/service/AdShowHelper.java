/*
 * Answers whether an ad platform may show for an ad type and page, through one shared instance: a
 * platform is allowed unless AdConfigService's close_show conditions for that type and page list
 * it.
 */
package com.peldera.stgm.nads.service;

/**
 * 广告展示控制（close_show）：条件成立的项的值列出关闭展示的平台
 */
public class AdShowHelper {
    private AdShowHelper() {
    }

    public static AdShowHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdShowHelper instance = new AdShowHelper();
    }

    /**
     * @return true 该平台在此类型和页面可以展示
     */
    public boolean checkShow(String adType, String page, String platformName) {
        AdConfigService service = AdConfigService.getInstance();
        return !service.getAdConditionVaules(service.adShowConditionList, adType, page).contains(platformName);
    }
}
