/*
 * Decides which configured ad entries of one ad type should be loaded next into the cache,
 * returning a short prefix of a sorted candidate list or null. getAbleAds reads the type's entries
 * from AdConfigService.allAdDatas. chooseAds then sorts them into loading, loaded and failed lists
 * by asking each created adapter for its state. collectCacheableAds keeps entries that pass the
 * init, load, condition and impression checks and are in none of those lists. The candidates are
 * ordered with the shared adsSort comparator, cut to one per network name, and capped by the
 * type's max fill minus what is already loading or loaded.
 */
package com.peldera.stgm.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.nads.ad.AdAdapter;
import com.peldera.stgm.nads.ad.BiddingAdapter;
import com.peldera.stgm.nads.ad.tapjoy.TapjoySDK;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.nads.model.AdsSort;
import com.peldera.stgm.nads.model.BidResponseAdBean;
import com.peldera.stgm.nads.util.SparseArrayUtils;
import com.peldera.stgm.utils.ConditionUtils;
import com.peldera.stgm.utils.DLog;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告缓存管理类（管理缓存中的广告，广告缓存的选择与缓存控制）
 */

public class AdCacheManager {
    /**
     * Comparator shared with AdCtrlManager.selectPlatformAd, so the cache path and the show path
     * rank entries in the same order.
     */
    public AdsSort adsSort = new AdsSort();

    private AdCacheManager() {

    }

    public static AdCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class defers creating the single instance until getInstance first runs, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final AdCacheManager instance = new AdCacheManager();
    }

    /**
     * 根据广告类型获取可用的广告数据
     *
     * @param adType
     * @return
     */
    public List<AdsData> getAbleAds(String adType, List<AdBase> loadFailedAds) {
        // Returns null, never an empty list, whenever nothing should be loaded: an empty type, no
        // config for the type, no candidates, or no free slot and nothing better than what is
        // loaded; callers must null-check.
        if (TextUtils.isEmpty(adType)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_allAdDatas adType is empty!!!");
            }
            return null;
        }
        // The config map, the adapter map in chooseAds and getMaxFill are all keyed by
        // adType.hashCode(), so the same key must be used everywhere.
        int adTypeHashCode = adType.hashCode();
        if (AdConfigService.getInstance().allAdDatas != null && SparseArrayUtils.containsKey(AdConfigService.getInstance().allAdDatas, adTypeHashCode)) {
        } else {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_allAdDatas is null or has not " + adType);
            }
            return null;
        }
        ArrayList<AdsData> allAds = AdConfigService.getInstance().allAdDatas.get(adTypeHashCode);
        if (allAds == null || allAds.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_" + adType + " ads are null!");
            }
            return null;
        }
        ArrayList<AdBase> onLoadingAds = new ArrayList<AdBase>(4); // 正在加载的广告
        ArrayList<AdBase> successAds = new ArrayList<AdBase>(4); // 已加载成功的广告
        // A caller-supplied list carries state between calls, because chooseAds adds timed-out
        // loads to it and drops entries that failed more than 60 s ago. Passing the same list each
        // time keeps that back-off working, while null starts from an empty list on every call.
        List<AdBase> failedAds = loadFailedAds == null ? new ArrayList<AdBase>(4) : loadFailedAds; //  加载失败的广告
        chooseAds(adType, allAds, onLoadingAds, successAds, failedAds);

        ArrayList<AdBase> removeAds = null;
        // Bidding entries (name fbidding) are taken out of both state lists so they do not use up
        // the fill quota computed below; collectCacheableAds also never offers them as candidates.
        for (AdBase ad : onLoadingAds) {
            if (isFbiddingAd(ad)) {
                if (removeAds == null) {
                    removeAds = new ArrayList<>(1);
                }
                removeAds.add(ad);
            }
        }
        if (removeAds != null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from onLoadingAds");
            }
            onLoadingAds.removeAll(removeAds);
        }


        removeAds = null;
        for (AdBase ad : successAds) {
            if (isFbiddingAd(ad)) {
                if (removeAds == null) {
                    removeAds = new ArrayList<>(1);
                }
                removeAds.add(ad);
            }
        }
        if (removeAds != null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from successAds");
            }
            successAds.removeAll(removeAds);
        }

        // Example: a max fill of 2 with one entry loading and one loaded gives cacheSize 2 and
        // needCacheNum 0, which leads to the replace-only-if-better path below; a max fill of 3
        // would give 1 and return at most one candidate.
        int maxNum = getMaxFill(adType);
        int allSize = allAds.size();
        int cacheSize = onLoadingAds.size() + successAds.size();
        int failSize = failedAds.size();
        int needCacheNum = maxNum - cacheSize;
        if (DLog.isDebug()) {
            DLog.d("NGAds_AdCacheManager_ableAds_Max_Filled：" + maxNum + "_needCacheNum: " + needCacheNum + "_type: " + adType + "_allSize: " + allSize + "_cacheSize: " + cacheSize + "_successSize: " + successAds.size() + "_failSize: " + failSize);
        }
        // Holding more than the max fill, say 3 against 2, gives -1; clamping it to 0 sends that
        // case down the same better-score path.
        if (needCacheNum <= 0) {
            needCacheNum = 0;
        }

        //收集可缓存的广告
        ArrayList<AdsData> canCacheAds = collectCacheableAds(adType, allAds, onLoadingAds, successAds, failedAds);

        int canCacheSize = canCacheAds.size();
        if (canCacheSize < 1) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_adType: " + adType + "_canCacheSize: " + canCacheSize);
            }
            return null;
        }
        // Sorting happens before the same-name pass, so the entry kept for each name is the first
        // one in adsSort order.
        Collections.sort(canCacheAds, adsSort);

        // 排除同名ID(一个ID为由申请的的两个或多个广告位ID当前都可用时，只能有一个广告退出缓存排队)
        if (canCacheSize > 1) {
            // For every pair with the same network name the later one is marked, and removeAll
            // then keeps only the first of each name; for example [A#1, B#1, A#2] becomes [A#1,
            // B#1].
            ArrayList<AdsData> removeList = new ArrayList<AdsData>(3);
            for (int i = 0; i < canCacheSize; i++) {
                AdsData nameAd1 = canCacheAds.get(i);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_canCacheAds_sort -> " + nameAd1.name + "_" + nameAd1.type + "_" + nameAd1.adId);
                }
                for (int j = i + 1; j < canCacheSize; j++) {
                    AdsData nameAd2 = canCacheAds.get(j);
                    if (nameAd1.name.equals(nameAd2.name)) {
                        removeList.add(nameAd2);
                    }
                }
            }
            canCacheAds.removeAll(removeList);
        }

        // 先算出现有的最大分值（依据：已加载成功的广告）
        if (needCacheNum == 0) {
            // With no free slot, a candidate is returned only if it outranks every loaded ad. Rank
            // is current_priority * 10000 + score, so priority dominates unless score reaches
            // 10000. If nothing is loaded (all slots loading), maxScore stays 0 and any candidate
            // ranked above 0 passes.
            double maxScore = 0;
            double score;
            for (AdBase nameAd : successAds) {
                // The cast holds because chooseAds fills successAds only from the AdsData config
                // list.
                AdsData adData = (AdsData) nameAd;

                score = adData.current_priority * 10000 + adData.score;

                if (score > maxScore) {
                    maxScore = score;
                }

            }
            // 再筛除不大于最大分数的广告
            ArrayList<AdsData> removeList = new ArrayList<>(3);
            for (AdsData adData : canCacheAds) {
                score = adData.current_priority * 10000 + adData.score;

                // Ties count as not better. Example: a loaded entry with priority 2 and score 50
                // ranks 20050, so a candidate with priority 3 and score 0 (30000) survives, while
                // one with priority 2 and score 40 (20040) is dropped.
                if (maxScore >= score) { // 去掉加载分值不大于最大分值的广告ID

                    removeList.add(adData);

                }

            }

            canCacheAds.removeAll(removeList);
            // 如果筛选后还有广告ID可加载
            if (canCacheAds.size() > 0) {
                // Only the single best remaining candidate is returned, as a subList view backed
                // by canCacheAds.
                List<AdsData> adsDatas = canCacheAds.subList(0, 1);

                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_hasLarger score than the succsee maxscore: " + maxScore
                            + "_" + adsDatas.get(0).name + "_" + adsDatas.get(0).adId + "_" + adsDatas.get(0).type);
                }

                return adsDatas;
            } else { // 没有广告种子可加载

                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_has not larger score than the succsee maxscore: " + maxScore);
                }

                return null;
            }
        }


        // With free slots, up to needCacheNum candidates are returned in sort order; for example,
        // 5 candidates and 2 free slots yield the first 2.
        if (needCacheNum > 0 && canCacheAds.size() > needCacheNum) {
            return canCacheAds.subList(0, needCacheNum);
        } else if (needCacheNum > 0 && canCacheAds.size() <= needCacheNum) {
            return canCacheAds;
        } else {
            return null;
        }
    }

    /**
     * An entry qualifies when its SDK is connected, it is not a bidding entry, the init and load
     * checks pass, its condition matches adType, it has impressions left, and it is in none of the
     * three state lists. Entries whose name matches an ad already loading are also skipped, so a
     * network gets no second load while one is running.
     */
    private ArrayList<AdsData> collectCacheableAds(String adType, ArrayList<AdsData> allAds, ArrayList<AdBase> onLoadingAds, ArrayList<AdBase> successAds, List<AdBase> failedAds) {
        int size = allAds.size();
        ArrayList<AdsData> canCacheAds = new ArrayList<AdsData>(2);
        AdsData adData;
        boolean canCache;
        for (int i = 0; i < size; i++) {
            adData = allAds.get(i);
            if (checkSdkReady(adData) && !isFbiddingAd(adData)) { //排除fbid广告
                // 可缓存是否：
                // 1.没有初始化(初始化失败)
                // 2.正在加载
                // 3.广告位已经全部填充
                // 4.已经广告已经加载成功
                // 5.已加载失败且时间未超指定范围

                boolean canCache_init = AdCtrlManager.getInstance().checkInit(adData.type, adData.name);
                // checkInit is true unless the network name is in the config's init-restriction
                // list; checkLoad passes the ad ID on to AdLoadHelper.
                boolean canCache_load = AdCtrlManager.getInstance().checkLoad(adData.type, adData.name, adData.adId);
                // Impressions must stay strictly below the maximum, so an entry with
                // max_impressions 0 never qualifies.
                int impressions_max = adData.current_impressions.max_impressions;
                int impressions_had = adData.current_impressions.had_impressions;
                canCache = canCache_init && canCache_load
                        && ConditionUtils.appByAdType(adData.condition, adType)
                        && impressions_max > impressions_had
                        && !hasThis(onLoadingAds, adData)
                        && !hasThis(successAds, adData)
                        && !hasThis(failedAds, adData);

                if (canCache) {
                    int size1 = onLoadingAds.size();
                    boolean hasSame = false;
                    AdBase temp;
                    for (int j = 0; j < size1; j++) {
                        temp = onLoadingAds.get(j);
                        if (adData.name.equals(temp.name)) {
                            hasSame = true;
                            break;
                        }
                    }
                    // 收集同名ID中得分最高的一个
                    if (!hasSame) {
                        // current_priority is written onto the shared config object here, from its
                        // priorityList for this type. The sort and the rank comparison in
                        // getAbleAds read this value, and for loaded ads they use whatever an
                        // earlier call stored.
                        adData.current_priority = AdPriorityHelper.getInstance().getPriority(adType, adData.priorityList);
                        canCacheAds.add(adData);
                    }
                }
            }
        }
        return canCacheAds;
    }

    // vungle 与 tapjoy 网络交互初始化
    private boolean checkSdkReady(AdsData currentAds) {
        // vungle 是否初始化
        boolean sdkInit = true;

        boolean isVungle = "vungle".equals(currentAds.name);
        if (isVungle && !sdkInit) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getCanCacheAds: Vungle is not Initialized!!!");
            }

            AdManager.getInstance().getAd(currentAds);
            return false;
        }

        // Tapjoy 是否初始化
        if ("tapjoy".equals(currentAds.name) && !Tapjoy.isConnected()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getCanCacheAds: Tapjoy is not Initialized!!!");
            }

            // When Tapjoy is not connected, its init is started, AdManager.getAd is called for the
            // entry, and the entry is left out of this pass; it can qualify on a later call once
            // Tapjoy is connected.
            TapjoySDK.initAd();

            AdManager.getInstance().getAd(currentAds);
            return false;
        }

        return true;
    }

    /**
     * 广告分类
     *
     * @param adType
     * @param allAds         所有可用的广告
     * @param onLoadingAds   正在加载的广告
     * @param successAds     已加载的广告
     * @param failedAds      加载失败的广告
     */
    public void chooseAds(String adType, List<AdsData> allAds, List<AdBase> onLoadingAds,
                          List<AdBase> successAds, List<AdBase> failedAds) {
        // When the config list is empty or the type has no adapters, nothing is cleared, so the
        // caller's lists keep their previous contents.
        if (allAds != null && !allAds.isEmpty()) {
        } else {
            return;
        }
        SparseArray<AdAdapter> allAdAdapters = AdManager.getInstance().allAdApters.get(adType.hashCode());
        if (SparseArrayUtils.isEmpty(allAdAdapters)) {
            return;
        }

        // The loading and loaded lists are rebuilt on each call, but failedAds is not cleared: it
        // builds up across calls and only the expiry pass at the end removes entries.
        successAds.clear();
        onLoadingAds.clear();
        //所有配置广告分类
        int len = allAds.size();
        AdsData currentAds;
        AdAdapter currentAdAdapter;
        for (int i = 0; i < len; i++) {
            currentAds = allAds.get(i);
            currentAdAdapter = AdManager.getInstance().getCreatedAdAdapter(currentAds);
            if (currentAdAdapter != null) {//对应sdk可以初始化
                // For these networks the adapter's data need not match the entry, so one adapter
                // can serve several entries. Every other entry is skipped unless isSameOne matches
                // it to the adapter's current data, and selectPlatformAd applies the same rule.
                boolean twoKey = "unityads".equals(currentAds.name)
                        || ("video".equals(currentAds.type) && "ironsrc".equals(currentAds.name))
                        || "vungle".equals(currentAds.name);
                if (!twoKey) {
                    if (!currentAds.isSameOne(currentAdAdapter.getAdData())) {//和adapter属性不同则直接过滤
                        continue;
                    }
                }

                boolean isReady = false;
                // Bidding adapters are never asked isReady, so they can reach neither the loaded
                // list nor the timeout check; they are listed as loading only while their best bid
                // has no ad.
                if (!"fbidding".equals(currentAdAdapter.getName())) {
                    isReady = AdCtrlManager.getInstance().isReady(currentAds, currentAdAdapter, adType);
                }

                boolean isImpressions = currentAds.current_impressions.max_impressions > currentAds.current_impressions.had_impressions;
                boolean isLoading = currentAdAdapter.loading;
                boolean hasAdData = currentAdAdapter.getAdData() != null;

                if ("fbidding".equals(currentAdAdapter.getName()) && !hasThis(onLoadingAds, currentAds)) {
                    BidResponseAdBean bidResponseAdBean = ((BiddingAdapter) currentAdAdapter).getMaxBidResponseAdBean();
                    if (bidResponseAdBean != null && bidResponseAdBean.ad == null) {// 竞价结果还没有广告
                        onLoadingAds.add(currentAds);
                        continue;
                    }
                }

                // An adapter still loading for this ad ID after 30000 ms moves the entry to
                // failedAds. A loading adapter that is already ready falls through to the loaded
                // check instead.
                if (isLoading && !isReady) {//正在加载AD
                    boolean isTimeOut = !"fbidding".equals(currentAdAdapter.getName()) && currentAdAdapter.isLoadingTimeOut(currentAds.adId, 30000);

                    if (isTimeOut) {
                        if (DLog.isDebug()) {
                            DLog.d("NGAds_AdCacheManager_isLoadingTimeOut: " + currentAds.type + "_" + currentAds.name + "_" + currentAds.adId);
                        }
                        failedAds.add(currentAds);
                    } else {
                        if (!hasThis(onLoadingAds, currentAds)) {
                            onLoadingAds.add(currentAds);
                        }
                    }
                } else if (hasAdData) {//成功加载AD
                    // A loaded ad counts only if isReady passes and impressions remain; otherwise
                    // it lands in no list and may be offered again as a candidate.
                    if (isReady && isImpressions) {
                        if (!hasThis(successAds, currentAds)) {
                            successAds.add(currentAds);
                        }
                    }
                }
            }
        }


        //加载失败分类
        ArrayList<AdBase> tmpLoadFailedAds = null;
        for (int i = 0; i < failedAds.size(); i++) {
            AdBase adBase = failedAds.get(i);
            currentAdAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
            // Failed entries expire after 60000 ms. One that failed 61 s ago has
            // lastLoadFailedTime reset to 0 and is removed, so the next call can pick it again;
            // one that failed 30 s ago stays and keeps blocking it.
            if ((System.currentTimeMillis() - adBase.lastLoadFailedTime) > 60000L) {
                if (tmpLoadFailedAds == null) {
                    tmpLoadFailedAds = new ArrayList<AdBase>();
                }

                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_isFailedTimeOut: " + adBase.type + "_" + adBase.name + "_" + adBase.adId + "_lastLoadFailedTime: " + adBase.lastLoadFailedTime);
                }
                adBase.lastLoadFailedTime = 0;
                tmpLoadFailedAds.add(adBase);
            }
        }
        if (tmpLoadFailedAds != null) {
            failedAds.removeAll(tmpLoadFailedAds);
        }
    }

    /**
     * ADS 的移除是根据 type & name & adId
     *
     * @param ads
     * @param child
     * @return
     */
    public boolean hasThis(List<AdBase> ads, AdBase child) {
        // A match is by identity or by equal type, name and adId, so a different object with the
        // same three keys counts as present. A null list or a null child gives false.
        if (ads == null || child == null) {
            return false;
        }
        boolean has = false;
        int size = ads.size();
        for (int i = 0; i < size; i++) {
            AdBase ad = ads.get(i);
            if (ad == child
                    || (ad != null && child.type.equals(ad.type) && child.name.equals(ad.name) && child.adId.equals(ad.adId))) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * 获取最大填充数量
     *
     * @param adType
     * @return
     */
    private int getMaxFill(String adType) {
        // Defaults to 1 when the type is empty or has no entry in adMaxFillMap. A configured 0
        // makes needCacheNum 0, so only better-ranked replacements are returned.
        if (TextUtils.isEmpty(adType)) {
            return 1;
        } else {
            int adTypeHashCode = adType.hashCode();
            int index = AdConfigService.getInstance().adMaxFillMap.indexOfKey(adTypeHashCode);
            if (index > -1) {
                return AdConfigService.getInstance().adMaxFillMap.get(adTypeHashCode);
            } else {
                return 1;
            }
        }
    }

    // 是否fb ads
    private boolean isFbiddingAd(AdBase ad) {
        return "fbidding".equals(ad.name);
    }

}
