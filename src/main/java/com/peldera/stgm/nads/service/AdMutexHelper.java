/*
 * A singleton that decides whether an ad type may show next to others. AdManager's listener adds a
 * type to showing on show and removes it on close, and the conflicting types come from
 * AdConfigService condition values for the type and page.
 */
package com.peldera.stgm.nads.service;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 广告互斥（close_mutex）：条件成立的项的值列出与该广告类型冲突的广告类型
 */
public class AdMutexHelper {
    /** 正在展示（已展示、未关闭）的广告类型 */
    public HashSet<String> showing = new HashSet<>(2);

    private AdMutexHelper() {
    }

    public static AdMutexHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdMutexHelper instance = new AdMutexHelper();
    }

    /**
     * @return true 与它冲突的广告类型都没有在展示，可以展示
     */
    public boolean checkAdMutex(String adType, String page) {
        // Example: if video lists interstitial and interstitial is showing, this returns false; an
        // empty list gives true.
        for (String type : mutexTypes(adType, page)) {
            if (showing.contains(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true adType 与 baseAdType 不冲突
     */
    public boolean unMutex(String adType, String baseAdType, String page) {
        // Reads only the config, not which types are showing.
        return !mutexTypes(adType, page).contains(baseAdType);
    }

    private ArrayList<String> mutexTypes(String adType, String page) {
        AdConfigService service = AdConfigService.getInstance();
        return service.getAdConditionVaules(service.adMutexConditionList, adType, page);
    }
}
