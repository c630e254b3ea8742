/*
 * Picks the adapter to show for an ad type on a page, and holds the per-type show rules used by
 * the cache and show code. getAdAdapter refuses during the cold-start delay, when ad control
 * blocks the request, or (for types other than native) on a mutex clash. checkAdAdapter then tries
 * platform ads and the self-ad adapter in an order set by AdConfigService. selectPlatformAd walks
 * a sorted copy of the type's entries and returns the first ready adapter, after pointing it at
 * that entry. The other methods answer frequency, gap, mutex, init and load questions, mostly by
 * calling helper singletons that read state kept in AdConfigService.
 */
package com.peldera.stgm.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.nads.AdPlatform;
import com.peldera.stgm.nads.ad.AdAdapter;
import com.peldera.stgm.nads.model.AdCondition;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.nads.util.SparseArrayUtils;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.ConditionUtils;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 广告展示管理类（展示间隔时间，最大展示量，广告控制，广告互斥）
 */

public class AdCtrlManager {

    private AdCtrlManager(){

    }

    public static AdCtrlManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder{
        private static final AdCtrlManager instance = new AdCtrlManager();
    }

    /**
     * 根据广告类型获取广适配器
     *
     * @param adType 广告类型
     * @param page
     * @return
     */
    public AdAdapter getAdAdapter(String adType, String page) {


        // 冷启动延迟期间不展示广告
        if(AppStart.getInstance().isDelay()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_isDelay:" + adType);
            }
            return null;
        }else if(ConditionUtils.adCtrl(adType, page, null)){
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_AdCtrl:" + adType);
            }
            return null;
        }else if(!"native".equals(adType)
                && !AdMutexHelper.getInstance().checkAdMutex(adType, page)){
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_AdMutex:" + adType);
            }
            return null;
        }

        // Reached only after all three gates pass; the native type skips only the mutex gate.
        return checkAdAdapter(adType, page);
    }

    /**
     * When isShowAd is true, platform ads are tried first and the self ad is the fallback. When it
     * is false, the self ad is tried first and platform ads are the fallback, still under
     * canShowSelfAd. If both canShowSelfAd and isShowAd are false, null is returned without trying
     * anything.
     */
    public AdAdapter checkAdAdapter(String adType, String page){
        int adTypeHashCode = adType.hashCode();
        AdAdapter adAdapter = null;

        boolean isShowPlatform = AdConfigService.getInstance().isShowAd(adType, page);
        if (isShowPlatform) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_Platform Ad:" + adType);
            }
            adAdapter = selectPlatformAd(adType, page);
            if (adAdapter != null) {
                return adAdapter;
            }
        }

        // 是否展示自有广告
        if(AdConfigService.getInstance().canShowSelfAd(adType, page)) {

            SparseArray<AdAdapter> allAdapters = AdManager.getInstance().allAdApters.get(adTypeHashCode);
            if (allAdapters != null) {
                // The self-ad adapter is stored in the type's adapter map under the fixed key
                // NAME_ADBOOST_HASH and is checked against its own ad data.
                adAdapter = allAdapters.get(AdPlatform.NAME_ADBOOST_HASH);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad:" + adType);
                }
                if (adAdapter != null && isReady(adAdapter.getAdData(), adAdapter, adType)) {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad: is ready!!!!" + adType);
                    }
                    return adAdapter;
                }
            }

            // 自有无填充，就去跑平台
            if(!isShowPlatform) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad is not filled, do paltform ads: " + adType);
                }

                // Runs only when platform ads were not tried above, so selectPlatformAd is called
                // at most once per request.
                adAdapter = selectPlatformAd(adType, page);
                return adAdapter;
            }
        }

        if (DLog.isDebug()) {
            DLog.d("NGAds_AdCtrlManager_getAdAdapter_no able ad!!!!" + adType);
        }
        return null;
    }

    // 展示平台广告
    private AdAdapter selectPlatformAd(String adType, String page){
        AdAdapter adAdapter;
        int[] weight = AdConfigService.getInstance().getAdWeightArray(adType, page);

        // A missing weight array, or a weight[0] below 1, turns platform ads off for this type and
        // page.
        if(weight != null && weight[0] >= 1){

        } else{
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_selectPlatformAd_Platform Ad is closed " + adType);
            }
            return null;
        }

        int adTypeHashCode = adType.hashCode();

        // Both the config list and the adapter map must exist for the type; if either is missing,
        // the method returns null.
        if (!SparseArrayUtils.containsKey(AdConfigService.getInstance().allAdDatas, adTypeHashCode) ||
                !SparseArrayUtils.containsKey(AdManager.getInstance().allAdApters, adTypeHashCode)) {
            return null;
        }

        SparseArray<AdAdapter> allAdapters = AdManager.getInstance().allAdApters.get(adTypeHashCode);
        // The entries are copied before sorting, so the shared config list keeps its order. Using
        // the same adsSort as the cache path means the first ready entry in cache priority wins.
        ArrayList<AdsData> allAdDatas = new ArrayList<AdsData>(7);
        allAdDatas.addAll(AdConfigService.getInstance().allAdDatas.get(adTypeHashCode));
        Collections.sort(allAdDatas, AdCacheManager.getInstance().adsSort);

        int listSize = allAdDatas.size();
        AdsData adsData;
        boolean isMaxShow;
        for(int i = 0; i < listSize; i++) {
            adsData = allAdDatas.get(i);
            // An entry is skipped once had_impressions reaches max_impressions, for example max 3
            // and had 3.
            isMaxShow = adsData.current_impressions.max_impressions <= adsData.current_impressions.had_impressions;
            if (isMaxShow) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_isMaxShow: true_name: "+adsData.name+"_type: "+adsData.type);
                }
            } else if(AdShowHelper.getInstance().checkShow(adType, page, adsData.name)){
                // The lookup key comes from getAdapterSparseArrayKey, so several entries may
                // resolve to one adapter; a missing adapter just moves on to the next entry.
                adAdapter = allAdapters.get(AdManager.getInstance().getAdapterSparseArrayKey(adsData));
                if (adAdapter == null) {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCtrlManager_getAdAdapter_adAdapter is null: _name: "+adsData.name+"_type: "+adsData.type+"_adid: "+adsData.adId);
                    }
                    continue;
                }

                // 与cache模块对 IS 广告ID优先级的要求相匹配
                boolean twoKey = "unityads".equals(adsData.name)
                        || ("video".equals(adsData.type) && "ironsrc".equals(adsData.name))
                        || "vungle".equals(adsData.name);
                // Same matching rule as chooseAds: except for the listed networks, an adapter
                // whose current data is a different entry is skipped.
                if (!twoKey) {
                    if (!adsData.isSameOne(adAdapter.getAdData())) {
                        continue;
                    }
                }

                if (isReady(adsData, adAdapter, adType)) {// 如果完全有效
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCtrlManager_getAdAdapter_Platform Ad: " + adType+"_"+adsData.name + " is ready !!!!");
                    }

                    // The adapter is pointed at the chosen entry before it is returned, which also
                    // changes what isSameOne compares against in chooseAds.
                    adAdapter.setAdData(adsData);

                    return adAdapter;
                }
            }
        }

        return null;
    }

    /**
     * 广告展示次数检查
     *
     * @param adType   广告类型
     * @param page
     * @param isReport 是否检查是累加广告展示次数
     * @return true 已满足最大展示次数
     */
    public boolean check(String adType, String page, boolean isReport) {
        boolean isMaxNum = false;

        // Only the first frequency condition matching type and page applies; when none matches,
        // the result is false and the show is not limited.
        int index = ConditionUtils.ad(AdConfigService.getInstance().frequencyConditionList, adType, page, null);
        if(index != -1){
            AdCondition adCondition = AdConfigService.getInstance().frequencyConditionList.get(index);
            // A condition whose expression mentions page_in moves counting for this type to a
            // type_page key in AdFrequencyHelper.
            if(!TextUtils.isEmpty(adCondition.expression) && adCondition.expression.contains("page_in")){
                AdFrequencyHelper.getInstance().frequencyList.add(adType + "_"+ page);
            }
            isMaxNum = AdFrequencyHelper.getInstance().checkFrequency(adCondition.value, adType, page, isReport);
        }

        return isMaxNum;
    }

    /**
     * 广告展示间隔控制
     *
     * @param adType
     * @return true要控制
     */
    public boolean hasGapCtrl(String adType, String page) {
        // True while still inside the gap after the last show of this type. Gap seconds come from
        // adGapMap for the type, else its default key, else 0 (no gap); a non-numeric value throws
        // NumberFormatException. With no recorded show, the app start time is used, so the gap
        // also applies right after launch.
        boolean isAdGapCtrl_adType = false; // 某个广告类型是否要控制间隔

        long lastShowTime_adType;
        if (AdConfigService.getInstance().adLastShowTimeMap.containsKey(adType)) {
            lastShowTime_adType = AdConfigService.getInstance().adLastShowTimeMap.get(adType);
        } else {
            lastShowTime_adType = 0;
        }
        if (lastShowTime_adType == 0) {
            lastShowTime_adType = Constant.appStartTime;
        }

        int gap_adType = 0;
        // 判断此广告类型的间隔是否已配置
        if (AdConfigService.getInstance().adGapMap.containsKey(adType)) {
            gap_adType = Integer.parseInt(AdConfigService.getInstance().adGapMap.get(adType));
        } else if(AdConfigService.getInstance().adGapMap.containsKey("default")){
            gap_adType = Integer.parseInt(AdConfigService.getInstance().adGapMap.get("default"));
        }
        if (gap_adType <= 0) {
            isAdGapCtrl_adType = false;
        } else {
            gap_adType = gap_adType * 1000; // 间隔单位为：秒
            long nTime = System.currentTimeMillis() - lastShowTime_adType;
            // Example: a gap of 30 with the last show 12 s ago gives nTime 12000 < 30000, so the
            // result is true; at 31 s it is false.
            isAdGapCtrl_adType = nTime > 0 && (nTime < gap_adType);
        }

        return isAdGapCtrl_adType;
    }

    /**
     * 重置广告类型的广告展示次数
     *
     * @param adType
     */
    public void resetShowFrequency(String adType, String page) {
        AdFrequencyHelper.getInstance().resetShowFrequency(adType, page);
    }

    /**
     * 广告互斥(冲突时去最低优先级广告类型)
     *
     * @param adType
     * @param baseAdType
     * @return
     */

    public boolean adsIsMutex(String adType, String baseAdType, String page) {
        // True when AdMutexHelper says the two types may not coexist on this page.
        return !AdMutexHelper.getInstance().unMutex(adType, baseAdType, page);
    }

    /**
     * 广告SDK初始化检查
     *
     * @param adType 广告类型
     * @param platformName
     * @return true 该广告平台不在初始化限制列表中
     */
    public boolean checkInit(String adType, String platformName) {
        return AdInitHelper.getInstance().checkInit(adType, platformName);
    }

    /**
     * 指定广告ID的加载检查
     *
     * @param adType 广告类型
     * @param adId
     */
    public boolean checkLoad(String adType, String platformName, String adId) {
        return AdLoadHelper.getInstance().checkLoad(adType, platformName, adId);
    }

    // 广告可用判断
    public boolean isReady(AdBase adData, AdAdapter adAdapter, String adType) {
        // An adapter that is null or holds no ad data is never ready; otherwise
        // AdTimeOutHelper.isAdEffective decides for the given entry.
        if (adAdapter == null || adAdapter.getAdData() == null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_isReady false! adAdapter is null or ad data is null");
            }
            return false;
        }
        return AdTimeOutHelper.getInstance().isAdEffective(adData, adAdapter, adType);
    }


}
