/*
 * Keeps every ad adapter in a two-level registry, first by the ad type's hashCode and then by the
 * ad name's hashCode (or NAME_ADBOOST_HASH for the self ads), and drives loading with one
 * repeating cache task per type on BaseAgent.HANDLER. initDataConfig posts the setup onto that
 * handler: it loads the config, starts platform SDKs, creates and registers adapters, then asks
 * for an immediate cache of each type. Each cache run loads what AdCacheManager allows given the
 * type's failed list, retries a self ad that is not ready, and reschedules itself after the type's
 * gap. Adapter callbacks arrive at adsListener, which records load and failure times, tracks
 * showing types for AdMutexHelper, and on a failure or close starts a new cache at once.
 */
package com.peldera.stgm.nads;

import android.app.Activity;
import android.util.SparseArray;

import com.peldera.stgm.adboost.SelfAgent;
import com.peldera.stgm.ads.common.AdSize;
import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.nads.ad.AdAdapter;
import com.peldera.stgm.nads.ad.AdAdapterFactory;
import com.peldera.stgm.nads.ad.inmobi.InMoBiAdSdk;
import com.peldera.stgm.nads.ad.mobvista.MobvistaSDK;
import com.peldera.stgm.nads.ad.self.SelfBanner;
import com.peldera.stgm.nads.ad.self.SelfInterstitial;
import com.peldera.stgm.nads.ad.self.SelfNative;
import com.peldera.stgm.nads.ad.sen.SenSDK;
import com.peldera.stgm.nads.ad.tapjoy.TapjoySDK;
import com.peldera.stgm.nads.listener.AdsListener;
import com.peldera.stgm.nads.manager.PlayIconManager;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.nads.service.AdCacheManager;
import com.peldera.stgm.nads.service.AdConfigService;
import com.peldera.stgm.nads.service.AdCtrlManager;
import com.peldera.stgm.nads.service.AdMutexHelper;
import com.peldera.stgm.nads.util.AdImpressionsUtil;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告管理：按广告配置创建各平台的适配器，缓存（加载）广告，并记下适配器回调里的状态
 */
public class AdManager {

    /**
     * 自有广告模块：有没有任务墙
     */
    public interface AdBoostModule {
        boolean hasOffer();
    }

    /** 自有广告模块，不在时为 null */
    public static AdBoostModule sAdBoostModule;

    /** 广告类型的 hashCode -> (getAdapterSparseArrayKey -> 适配器) */
    public SparseArray<SparseArray<AdAdapter>> allAdApters = new SparseArray<>(6);
    /** 广告类型的 hashCode -> 加载失败的广告 */
    private final SparseArray<List<AdBase>> failedAds = new SparseArray<>(6);
    /** 广告类型的 hashCode -> 缓存任务 */
    private final SparseArray<Runnable> cacheTasks = new SparseArray<>(6);

    /**
     * Shared by every adapter, because put sets it on each one before storing it.
     */
    public AdsListener adsListener = new AdsListener() {
        @Override
        public void onAdLoadSucceeded(AdBase ad) {
            log("onAdLoadSucceeded", ad);
            ad.adLoadedTime = System.currentTimeMillis();
            // Clearing the failure time to 0 makes the elapsed-time test in cache pass, so a self
            // ad that later stops being ready is reloaded without waiting for the gap.
            ad.lastLoadFailedTime = 0;
        }

        @Override
        public void onAdNoFound(AdBase ad) {
            loadFailed("onAdNoFound", ad);
        }

        @Override
        public void onAdError(AdBase ad, String message, Exception e) {
            loadFailed("onAdError " + message, ad);
        }

        @Override
        public void onAdShow(AdBase ad) {
            log("onAdShow", ad);
            // Only AdsData ads update the show time, impression count, frequency and showing set;
            // other AdBase ads are only logged.
            if (ad instanceof AdsData) {
                AdConfigService.getInstance().adLastShowTimeMap.put(ad.type, System.currentTimeMillis());
                AdImpressionsUtil.addImpression((AdsData) ad);
                AdCtrlManager.getInstance().resetShowFrequency(ad.type, ad.page);
                // AdMutexHelper.checkAdMutex reads this set, and the entry stays until onAdClosed
                // removes it.
                AdMutexHelper.getInstance().showing.add(ad.type);
            }
        }

        @Override
        public void onAdClicked(AdBase ad) {
            log("onAdClicked", ad);
        }

        @Override
        public void onAdClosed(AdBase ad) {
            log("onAdClosed", ad);
            AdMutexHelper.getInstance().showing.remove(ad.type);
            // A delay of 0 replaces any pending cache run for this type, so the closed ad's slot
            // is refilled at once.
            cacheLater(ad.type, 0);
        }

        @Override
        public void onRewarded(AdBase ad) {
            log("onRewarded", ad);
        }
    };

    private AdManager() {
    }

    /**
     * The holder class is initialised on the first call, so the JVM's class initialisation creates
     * exactly one instance.
     */
    public static AdManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdManager instance = new AdManager();
    }

    /**
     * Within one type, ads with the same name share a slot, so each platform name gets one adapter
     * per type.
     */
    public int getAdapterSparseArrayKey(AdBase ad) {
        return ad.name.hashCode();
    }

    /**
     * 已创建的适配器，没有时为 null
     */
    public AdAdapter getCreatedAdAdapter(AdBase ad) {
        SparseArray<AdAdapter> adapters = allAdApters.get(ad.type.hashCode());
        return adapters == null ? null : adapters.get(getAdapterSparseArrayKey(ad));
    }

    /**
     * 该广告的适配器，没有时创建（平台 SDK 不在时为 null）
     */
    public AdAdapter getAd(AdBase ad) {
        // A null result from the factory is not stored, so the next call asks the factory again.
        AdAdapter adapter = getCreatedAdAdapter(ad);
        if (adapter == null) {
            adapter = AdAdapterFactory.createAdAdapter(ad);
            if (adapter != null) {
                put(ad.type, getAdapterSparseArrayKey(ad), adapter);
            }
        }
        return adapter;
    }

    /**
     * 加载该类型现在可以加载的广告；下一次在 AdConfigService.getGapByType 秒后
     */
    public void cache(String adType, String platformName) {
        // The type's failed list is the same list object each time, so failures recorded since the
        // last run are passed in. A null result skips the loop.
        List<AdsData> ads = AdCacheManager.getInstance().getAbleAds(adType, failedList(adType));
        for (int i = 0; ads != null && i < ads.size(); i++) {
            AdAdapter adapter = getAd(ads.get(i));
            if (adapter != null) {
                log("cache", ads.get(i));
                adapter.loadAd(ads.get(i));
            }
        }
        // 没准备好的自有广告再加载（上次失败的过了间隔）
        SparseArray<AdAdapter> adapters = allAdApters.get(adType.hashCode());
        AdAdapter self = adapters == null ? null : adapters.get(AdPlatform.NAME_ADBOOST_HASH);
        // Example: with a gap of 30 s the limit is 30000 ms, so a self ad that failed at time t is
        // retried only once the clock reaches t + 30000.
        if (self != null && !self.isReady() && System.currentTimeMillis() - self.getAdData().lastLoadFailedTime
                >= AdConfigService.getInstance().getGapByType(adType) * 1000L) {
            self.loadAd(self.getAdData());
        }
        // Rescheduling through cacheLater cancels any run already pending for this type, so there
        // is only one timer per type.
        cacheLater(adType, AdConfigService.getInstance().getGapByType(adType) * 1000L);
    }

    /**
     * 广告配置（远程的或内置的）就绪：解析，初始化平台 SDK，创建适配器，开始缓存。可在任何线程调用
     */
    public void initDataConfig() {
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // loadLocalConfig runs before getAdPlatformList, so the list reflects the config
                // that was just loaded.
                AdConfigService service = AdConfigService.getInstance();
                service.loadLocalConfig();
                AdSize.init(AppStart.mApp);
                for (AdsData data : service.getAdPlatformList()) {
                    // checkInit decides only whether the SDK starts and the adapter is created;
                    // cacheLater below still runs for every entry.
                    if (AdCtrlManager.getInstance().checkInit(data.type, data.name)) {
                        initSdk(data.name);
                        AdAdapter adapter = getAd(data);
                        if (adapter != null && adapter.getAdData() != null) {
                            // The adapter keeps whatever replaceAd returns in place of its current
                            // ad data.
                            adapter.setAdData(service.replaceAd(adapter.getAdData()));
                        }
                    }
                    // Several entries of one type repost the same task, so they collapse into a
                    // single pending run.
                    cacheLater(data.type, 0);
                }
                // 自有广告：banner、插屏、原生各一个，键 NAME_ADBOOST_HASH；任务墙问 SelfAgent
                for (AdAdapter self : new AdAdapter[] {SelfBanner.getInstance(), SelfInterstitial.getInstance(), SelfNative.getInstance()}) {
                    // The fixed key puts each self adapter in one slot under its own type,
                    // separate from the name-keyed platform adapters.
                    put(self.getAdData().type, AdPlatform.NAME_ADBOOST_HASH, self);
                    if (!self.isReady()) {
                        self.loadAd(self.getAdData());
                    }
                    cacheLater(self.getAdData().type, 0);
                }
                // Assigned last, so sAdBoostModule stays null until this runnable has finished.
                sAdBoostModule = new AdBoostModule() {
                    @Override
                    public boolean hasOffer() {
                        return SelfAgent.hasOffer();
                    }
                };
            }
        });
    }

    /**
     * 该页面现在有可展示的视频
     */
    public boolean hasVideo(String ext) {
        // True only when AdCtrlManager returns an adapter for the "video" type on this page.
        return AdCtrlManager.getInstance().getAdAdapter("video", ext) != null;
    }

    public void onResume(Activity activity) {
        // The play icon layer is attached before the adapters resume, and attach does nothing if
        // this activity already has it.
        PlayIconManager.getInstance().attach(activity);
        for (AdAdapter adapter : adapters()) {
            adapter.onResume();
        }
    }

    public void onPause() {
        for (AdAdapter adapter : adapters()) {
            adapter.onPause();
        }
    }

    public void onDestroy() {
        for (AdAdapter adapter : adapters()) {
            adapter.onDestroy();
        }
        // detach clears the layer only if it belongs to BaseAgent.currentActivity.
        PlayIconManager.getInstance().detach(BaseAgent.currentActivity);
    }

    /**
     * Flattens both levels of the registry into a new list, in SparseArray key order.
     */
    private List<AdAdapter> adapters() {
        List<AdAdapter> list = new ArrayList<>();
        for (int i = 0; i < allAdApters.size(); i++) {
            for (int j = 0; j < allAdApters.valueAt(i).size(); j++) {
                list.add(allAdApters.valueAt(i).valueAt(j));
            }
        }
        return list;
    }

    /**
     * Names other than these four start no SDK here.
     */
    private void initSdk(String platformName) {
        if ("tapjoy".equals(platformName)) {
            TapjoySDK.initAd();
        } else if ("mobvista".equals(platformName)) {
            MobvistaSDK.initAd();
        } else if ("inmobi".equals(platformName)) {
            InMoBiAdSdk.initAd();
        } else if ("sen".equals(platformName)) {
            SenSDK.initAd();
        }
    }

    /**
     * 登记适配器（类型下的键），回调交给 adsListener
     */
    private void put(String adType, int key, AdAdapter adapter) {
        // An adapter already stored under the same type and key is replaced.
        adapter.setAdsListener(adsListener);
        SparseArray<AdAdapter> adapters = allAdApters.get(adType.hashCode());
        if (adapters == null) {
            adapters = new SparseArray<>(4);
            allAdApters.put(adType.hashCode(), adapters);
        }
        adapters.put(key, adapter);
    }

    /**
     * Created on first use and kept afterwards, so callers can add to the returned list and the
     * registry sees the change.
     */
    private List<AdBase> failedList(String adType) {
        List<AdBase> list = failedAds.get(adType.hashCode());
        if (list == null) {
            list = new ArrayList<>(2);
            failedAds.put(adType.hashCode(), list);
        }
        return list;
    }

    /**
     * 加载失败：记下时间，放进失败列表（过一段时间再加载），加载下一个
     */
    private void loadFailed(String what, AdBase ad) {
        log(what, ad);
        if (ad instanceof AdsData) {
            ad.lastLoadFailedTime = System.currentTimeMillis();
            List<AdBase> failed = failedList(ad.type);
            // hasThis stops the same ad from being listed twice when it fails again.
            if (!AdCacheManager.getInstance().hasThis(failed, ad)) {
                failed.add(ad);
            }
            // Caching at once lets the next ad of this type load in place of the one that failed.
            cacheLater(ad.type, 0);
        }
    }

    /**
     * 过 delayMillis 缓存该类型（取代还没到时间的那一次）
     */
    private void cacheLater(final String adType, long delayMillis) {
        // One Runnable is kept per type, so removeCallbacks can find and cancel the pending run.
        // Example: if a 30000 ms run is pending and an ad closes, cacheLater(type, 0) cancels it
        // and runs now, and that run then schedules a new 30000 ms one.
        Runnable task = cacheTasks.get(adType.hashCode());
        if (task == null) {
            task = new Runnable() {
                @Override
                public void run() {
                    cache(adType, null);
                }
            };
            cacheTasks.put(adType.hashCode(), task);
        }
        BaseAgent.HANDLER.removeCallbacks(task);
        BaseAgent.HANDLER.postDelayed(task, delayMillis);
    }

    private static void log(String what, AdBase ad) {
        // Builds the message only in debug mode.
        if (DLog.isDebug()) {
            DLog.d("NGAds_AdManager_" + what + ": " + ad.type + "_" + ad.name + "_" + ad.adId);
        }
    }
}
