/*
 * Lazily built singleton that gives native ad layouts their clickable-area setting per platform
 * and ad type.
 */
package com.peldera.stgm.ads.common;

/**
 * 原生广告的可点击区域
 */
public class AdClick {

    private AdClick() {
    }

    public static AdClick getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdClick instance = new AdClick();
    }

    /**
     * 配置里没有可点击区域的设置，用默认的 4：广告视图、图标、大图和按钮
     */
    public int clickCtrl(String platformName, String adType) {
        // Both arguments are ignored, so no platform or ad type gets a different value here.
        return 4;
    }
}
