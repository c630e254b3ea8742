/*
 * Holds the app's ad configuration in one shared instance and answers ad decisions from it. A
 * remote config is fetched over HTTP, checked and cached. That cached text, or a built-in default
 * JSON when nothing is cached, is parsed into condition lists, per-type platform lists sorted by
 * priority and score, and per-platform app ids. A separate cached app config supplies show/self
 * weights, load gaps, offline bidding times and the video-versus-task weight. Queries such as
 * canShowAd, getGapByType, getAdDelay and hasVideoOrTask read this shared mutable state, so the
 * parse methods must run first or the field defaults apply.
 */
package com.peldera.stgm.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.peldera.stgm.ads.common.Constant;
import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.ads.model.ConditionDelay;
import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.nads.AdPlatform;
import com.peldera.stgm.nads.ad.chartboost.ChartBoostSdk;
import com.peldera.stgm.nads.model.AdCondition;
import com.peldera.stgm.nads.model.AdDelay;
import com.peldera.stgm.nads.model.AdMaxImpressions;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.nads.model.Priority;
import com.peldera.stgm.nads.util.AdImpressionsUtil;
import com.peldera.stgm.plugin.AppManager;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Condition;
import com.peldera.stgm.utils.ConditionUtils;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.LocalUtils;
import com.peldera.stgm.utils.SystemUtils;
import com.peldera.stgm.utils.http.Callback;
import com.peldera.stgm.utils.http.HttpUtils;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigService {
    /**
     * Hours between remote config refreshes; checkUpdateData multiplies this by 3600 and compares
     * it with seconds.
     */
    public static int ngads_update_freq = 6;//默认是6h更新一次
    public static int ad_timeout = 3600;
    public static int banner_style = 0;//banner样式：0或1，默认0

    /**
     * Offline bidding window in seconds; parseBiddingTime overwrites both bounds only when a
     * two-value setting parses.
     */
    public static int bidding_request_max_time = 24 * 3600;//默认离线最大请求时间: 24小时
    public static int bidding_request_min_time = 0;//默认离线最小请求时间：0 最小30秒

    //视频或免安装任务权重
    public static String videoTaskWeight = null;

    /**
     * 广告权重配置
     */
    public ArrayList<AdCondition> weightDatas = new ArrayList<>(4);

    /**
     * Load gaps in seconds by ad type, with an optional "default" key; the values stay raw strings
     * until getGapByType parses them.
     */
    public HashMap<String, String> adGapMap = new HashMap<>(2);
    public HashMap<String, Long> adLastShowTimeMap = new HashMap<>(4);
    /**
     * Per-ad-type platform lists keyed by the type string's hashCode, each sorted best first by
     * parseAdopt; replaceAd looks entries up here.
     */
    public SparseArray<ArrayList<AdsData>> allAdDatas = new SparseArray<>(4);
    /**
     * Max-filled count per ad type under the same hashCode key, never below 1.
     */
    public SparseIntArray adMaxFillMap = new SparseIntArray(4);
    public ArrayList<AdCondition> frequencyConditionList = new ArrayList<>(3);
    public ArrayList<AdCondition> adMutexConditionList = new ArrayList<>(1);//关闭状态
    public ArrayList<AdCondition> adInitConditionList = new ArrayList<>(1);//关闭状态
    public ArrayList<AdCondition> adLoadConditionList = new ArrayList<>(1);//关闭状态
    public ArrayList<AdCondition> adShowConditionList = new ArrayList<>(1);//关闭状态
    /**
     * Read only through ConditionUtils.ad in getAdDelay; parseDelayConditions fills it with
     * ConditionDelay objects.
     */
    private ArrayList<Condition> delayConditionList = new ArrayList<>(1);//广告展示时间延迟
    public ArrayList<Condition> adOfferConditonList = new ArrayList<>(1);//任务墙查询
    private ArrayList<Condition> giftConditionList = new ArrayList<>(1);//免安装任务查询
    public ArrayList<String> adInitValueList = new ArrayList<>(1);
    public ArrayList<String> adLoadValueList = new ArrayList<>(1);
    public SparseIntArray showStartMap = new SparseIntArray(1);
    public SparseIntArray showFrequencyMap = new SparseIntArray(3);
    /**
     * Set to true once the remote request finishes, whether it failed or succeeded.
     */
    public boolean isInitData = false;
    /**
     * Every configured platform entry across all ad types, without duplicates; parseAdopt rebuilds
     * it.
     */
    private CopyOnWriteArrayList<AdsData> adPlatformList = new CopyOnWriteArrayList<>();
    /**
     * Keeps loadRemoteData from starting a second request while one is pending; both callbacks
     * clear it.
     */
    private boolean isRemoteLoading = false;

    //敏投广告ID
    public String mobvistaAppKey = "";
    public String mobvistaAppId = "";
    //adcolony广告ID
    public String adcolonyAppId = "";
    //inmobi广告ID
    public String inmboiAppCountId = "";
    //sen广告Key
    public String senAppkey = "";
    // adcolony zone id
    public String adcolonyZoneId = "";
    // vungle广告ID
    public String vungleAppId = "";

    /**
     * Set by registerAdIds from the leading part of a placement id; when several entries of one
     * platform are parsed, the last one wins.
     */
    public String tapjoyAppKey = "";
    public String ironsourceAppKey = "";
    public String unityGameId = "";

    /**
     * Maps the hashCode of platform name + placement part (+ ad type for most platforms) to its
     * AdsData, so a placement id can be traced back to its config entry.
     */
    public SparseArray<AdsData> adDatas_AdIds = new SparseArray<>(8);//用于注册Ad的AppId

    private AdConfigService() {

    }

    public static AdConfigService getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Recreates the list only if it was nulled; otherwise it returns the live list that parseAdopt
     * fills, not a copy.
     */
    public CopyOnWriteArrayList<AdsData> getAdPlatformList() {
        if (adPlatformList == null) {
            adPlatformList = new CopyOnWriteArrayList<>();
        }
        return adPlatformList;
    }

    //*******请求广告 开始********
    public void loadAdLoadData(String adType) {
        // Cleared first so values from an earlier ad type don't linger; the result holds every
        // value of close_load rules that match this type.
        adLoadValueList.clear();
        adLoadValueList.addAll(getAdConditionVaules(adLoadConditionList, adType, null));
    }

    /**
     * Returns the comma-split values of every condition whose expression ConditionUtils.app
     * accepts for this type and page. For example, matching values "a,b" and "c" give [a, b, c]. A
     * null or empty list gives a new empty list, and duplicates are kept.
     */
    public ArrayList<String> getAdConditionVaules(ArrayList<AdCondition> conditionList, String adType, String page) {
        if (null == conditionList || conditionList.isEmpty())
            return new ArrayList<>();
        // Iterates over a copy, so later changes to the source list don't affect this loop.
        ArrayList<AdCondition> tempList = new ArrayList<>(conditionList);
        int listSize = tempList.size();
        ArrayList<String> valueList = new ArrayList<>(listSize);
        for (int i = 0; i < listSize; i++) {
            AdCondition data = tempList.get(i);
            if (ConditionUtils.app(data.expression, adType, page, null)) {
                if (!TextUtils.isEmpty(data.value)) {
                    Collections.addAll(valueList, data.value.split(","));
                }
            }
        }
        return valueList;
    }

    /**
     * 加载本地的广告平台配置信息
     *
     * @return
     */
    public boolean loadLocalConfig() {
        try {
            JSONObject jsonObject;
            // Built-in fallback config with one frequency rule, empty close rules, and a few
            // interstitial and video platform entries.
            String localConfig = "{\"adctrl\":{\"frequency\":[{\"value\":\"start:1,len:1\",\"priority\":\"1\"}],\"close_init\":[{}],\"close_load\":[{}],\"close_show\":[{}],\"close_mutex\":[{}],\"delay_ctrl\":{}},\"adopt\":{\"interstitial\":{\"max_filled\":\"2\",\"adnet\":[{\"priority\":[{\"value\":\"1\"}],\"max_impressions\":[{\"value\":\"1000\"}],\"placement_id\":\"ca-app-pub-0000000000000000/0000000001\",\"name\":\"admob\",\"score\":1.7954545454545454}]},\"video\":{\"max_filled\":\"3\",\"adnet\":[{\"priority\":[{\"value\":\"1\"}],\"max_impressions\":[{\"value\":\"1000\"}],\"placement_id\":\"0000000_rewardedVideo\",\"name\":\"unityads\"},{\"priority\":[{\"value\":\"1\"}],\"max_impressions\":[{\"value\":\"1000\"}],\"placement_id\":\"ca-app-pub-0000000000000000/0000000002\",\"name\":\"admob\",\"score\":2.0949367088607596},{\"priority\":[{\"value\":\"1\"}],\"max_impressions\":[{\"value\":\"1000\"}],\"placement_id\":\"\",\"name\":\"ironsrc\"}]},\"native\":{},\"banner\":{},\"offerwall\":{},\"playicon\":{}}}";
            // A remote config saved by loadRemoteData takes the place of the built-in default.
            String lastConfigData = AppStart.cache.getString("LAST_AD_CONFIG_DATA");//取到的远程配置，没有时用内置的
            if (!TextUtils.isEmpty(lastConfigData))
                localConfig = lastConfigData;
            if (!TextUtils.isEmpty(localConfig)) {
                jsonObject = new JSONObject(localConfig);
            } else
                return false;
            // If "adctrl" or "adopt" is absent, the parse call fails on null and the catch below
            // logs it and returns false.
            parseAdControl(jsonObject.optJSONObject("adctrl"));
            parseAdopt(jsonObject.optJSONObject("adopt"));
            // Only ever sets the flag to true; a false cache value leaves Constant.childDirected
            // as it was.
            if (AppStart.cache.getBoolean("isChildDirected"))
                Constant.childDirected = true;
            return true;
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }

    /**
     * 初始化广告策略配置（权重、间隔、离线竞价时间、视频任务权重）
     */
    public void initAdStrategyConfigs() {
        // Read from the cached app config, which is separate from the ad config that
        // loadLocalConfig uses.
        String strJson = AppStart.cache.getString("last_app_cfg");
        if (TextUtils.isEmpty(strJson)) {
            if (DLog.isDebug()) {
                DLog.e("location ad configs is null");
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            // If adtype_ctrl is absent, typeCtrl is null and the next call throws; the catch logs
            // it, and the remaining strategy values keep their old state.
            JSONObject typeCtrl = jsonObject.optJSONObject("adtype_ctrl");

            banner_style = typeCtrl.optInt("banner_style");
            // Any value other than 1, including a missing key (read as 0), becomes 0.
            if (banner_style != 1) {
                banner_style = 0;
            }

            // Replaced unconditionally; with no ad_weight array this becomes null, and every
            // weight query then reports -1 or null.
            weightDatas = parseWeightConditions(typeCtrl.optJSONArray("ad_weight"));
            if (typeCtrl.has("ad_gap")) {//设置广告间隔
                // Format "type:seconds,...", e.g. "banner:40,default:10"; the old map is kept when
                // the key is absent.
                adGapMap = parseStringMap(typeCtrl.optString("ad_gap"), ",");
            }

            if (typeCtrl.has("fbidding_request_time")) {//设置离线竞价保存时间
                parseBiddingTime(typeCtrl.optString("fbidding_request_time"));
            }

            JSONArray videoTask = typeCtrl.optJSONArray("video_task");
            // Becomes null when video_task is absent, which makes pickVideoTaskType fall back to
            // "100:0".
            videoTaskWeight = parseVideoTaskWeight(videoTask);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Expects "min,max" in seconds. "60,3600" gives 60 and 3600. "10,3600" raises min to 86400,
     * which exceeds max, so both become 86400 and min then drops to 86399. "100,100" gives 99 and
     * 100. A single value only resets max to 24 hours. Three or more values change nothing, and a
     * non-number is logged and leaves both bounds unchanged.
     */
    private void parseBiddingTime(String s) {
        String[] times = s.split(",");
        if (times == null) {
            return;
        }
        try {
            if (times.length == 2) {
                int min = Integer.parseInt(times[0]);
                int max = Integer.parseInt(times[1]);
                if (min < 30) {//要求最小时间>=30秒
                    min = 24 * 3600;
                }

                if (max > 24 * 3600) {//最大时间不超过24小时
                    max = 24 * 3600;
                }

                if (max < min) {//最大时间小于最小值时都用24小时
                    min = max = 24 * 3600;
                }

                // Keeps min strictly below max.
                if (max == min) {//最大时间等于最小值，最小值减一秒
                    min = min - 1;
                }
                bidding_request_min_time = min;
                bidding_request_max_time = max;
            }

            if (times.length == 1) {//只有max时间
                bidding_request_max_time = 24 * 3600;
            }
        } catch (Exception e) {
            DLog.e("fbidding_request_time parse error ", e);
        }
    }

    /**
     * 获取广告加载的gap
     *
     * @param adType
     * @return
     */
    public int getGapByType(String adType) {
        // A type-specific entry wins over "default"; with neither, or a value below 1, the gap is
        // 1. Example: map {default=10} gives 10 for video and 30 for banner, since banner is
        // raised to at least 30. A non-numeric value throws NumberFormatException to the caller.
        int gap = 0;
        if (adGapMap != null && adGapMap.size() > 0) {
            if (adGapMap.containsKey(adType)) {
                gap = Integer.parseInt(adGapMap.get(adType));
            } else if (adGapMap.containsKey("default")) {
                gap = Integer.parseInt(adGapMap.get("default"));
            }
        }
        if (gap < 1)
            gap = 1;
        if ("banner".equals(adType)) {//banner gap不能小于30s
            if (gap < 30)
                gap = 30;
        }
        if (DLog.isDebug()) {
            DLog.d("[AdType]=" + adType + " [gap]=" + gap);
        }
        return gap;
    }

    /**
     * Always false offline. For video it is true whenever a weight rule applies (draw result 0 or
     * 1); for other types it is true only when the draw picks the third-party side (1).
     */
    public boolean isShowAd(String adType, String ext) {
        if (!SystemUtils.isNetworkAvailable()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfig_isShowAd_isNetworkAvailable: false_" + adType);
            }
            return false;
        }

        boolean isShowAd = false;
        int weightResult = getWeightResult(adType, ext, false);
        if ("video".equals(adType)) {//视频比较特殊
            if (weightResult < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            if (weightResult == 1) {
                isShowAd = true;
            }
        }
        return isShowAd;
    }

    /**
     * AdWeight权重枚举
     * 返回1： 展示自有广告
     * 返回0： 展示第三方广告
     * 返回-1: 误判断（条件不满足）直接关闭广告
     *
     * @param adType
     * @return
     */
    public boolean isShowSelfAd(String adType, String ext) {
        if (!SystemUtils.isNetworkAvailable()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfig_isShowSelfAd_isNetworkAvailable: false_" + adType);
            }
            return false;
        }
        // Draws with the self side, so this is true only when the self ad wins.
        return (getWeightResult(adType, ext, true) == 1);
    }

    public boolean canShowSelfAd(String adType, String ext) {
        if (!SystemUtils.isNetworkAvailable())
            return false;
        // -1 means no weight rule matches, or the self weight is zero or negative.
        boolean canShowAd = (getWeightResult(adType, ext, true) != -1);
        if (!canShowAd) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfig_AdWeight_canShowSelfAd_self ad is closed!");
            }
        }
        return canShowAd;
    }

    public boolean canShowAd(String adType, String ext) {
        if (!SystemUtils.isNetworkAvailable()) {
            if (DLog.isDebug()) {
                DLog.d("has no network!");
            }
            return false;
        }
        boolean canShowAd = false;
        // Any exception from the weight lookup, such as a non-numeric weight, is logged and counts
        // as closed.
        try {
            canShowAd = (getWeightResult(adType, ext, false) != -1);
        } catch (Exception e) {
            DLog.e(e);
        }
        if (!canShowAd) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfig_AdWeight_canShowAd_ad is closed!");
            }
        }
        return canShowAd;
    }

    /**
     * Returns 1, 0 or -1. It keeps rules whose expression matches and whose value is this type or
     * "default", then takes the highest priority; ties go to the first, and negative priorities
     * are never chosen because the scan starts at -1. The weight is read as "third:self". Example
     * "70:30", isSelf false: limit runs 1..100, 1..70 returns 1 and 71..100 returns 0, so
     * third-party wins 70%. With isSelf true, 71..100 returns 1.
     */
    private int getWeightResult(String adType, String ext, boolean isSelf) {
        if (weightDatas == null || weightDatas.size() == 0) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfig_AdWeight_isSelf: " + isSelf + "_weightDatas is null! _adtype: " + adType);
            }
            return -1;
        }
        ArrayList<AdCondition> availWeightDatas;
        int maxPriority;
        int maxRightIdex, lengthWeightDatas = weightDatas.size();
        String weightStr = null;
        availWeightDatas = new ArrayList<>(lengthWeightDatas);
        for (int i = 0; i < lengthWeightDatas; i++) {
            AdCondition data = weightDatas.get(i);
            if (data != null && ConditionUtils.app(data.expression, adType, ext, null) && (adType.equals(data.value) || "default".equals(data.value))) {
                availWeightDatas.add(data);
            }
        }

        //给权重加优先级
        maxPriority = -1;
        maxRightIdex = -1;
        int availSize = availWeightDatas.size();
        for (int i = 0; i < availSize; i++) {
            if (availWeightDatas.get(i).priority > maxPriority) {
                maxPriority = availWeightDatas.get(i).priority;
                maxRightIdex = i;
            }
        }
        if (maxRightIdex != -1) {
            weightStr = availWeightDatas.get(maxRightIdex).weight;
        }

        if (TextUtils.isEmpty(weightStr)) {
            return -1;
        }

        DLog.d("NGAds_AdConfig_AdWeight_weightStr: " + weightStr + "_adtype: " + adType);

        Random random = new Random();
        String[] weightArray = weightStr.split(":");
        if (weightArray.length == 2) {
            int ngAdsWeight = Integer.parseInt(weightArray[0]);
            int selfAdWeight = Integer.parseInt(weightArray[1]);

            // A zero or negative weight on one side decides without a draw. "0:5" gives 1 for self
            // and -1 for third-party; "5:0" gives -1 for self and 1 for third-party.
            if (isSelf && selfAdWeight <= 0) {
                return -1;
            }
            if (isSelf && ngAdsWeight <= 0) {
                return 1;
            }
            if (!isSelf && ngAdsWeight <= 0) {
                return -1;
            }
            if (!isSelf && selfAdWeight <= 0) {
                return 1;
            }

            // Both weights are positive here, so the bound is at least 2; a sum that overflows int
            // makes nextInt throw IllegalArgumentException.
            int limit = random.nextInt(ngAdsWeight + selfAdWeight) + 1;

            if (isSelf) {
                return limit > ngAdsWeight ? 1 : 0;
            } else {
                return limit > ngAdsWeight ? 0 : 1;
            }
        } else {
            // A weight without exactly one colon closes the ad.
            return -1;
        }
    }

    /**
     * 获取广告和自有广告的权重
     *
     * @param adType
     * @return
     */
    public int[] getAdWeightArray(String adType, String ext) {
        // Uses the same rule selection as getWeightResult but makes no draw; it returns the raw
        // {third-party, self} pair, e.g. "70:30" gives {70, 30}. Returns null when no rule applies
        // or the weight is malformed.
        if (weightDatas == null || weightDatas.size() == 0) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfig_AdWeight_weightDatas is null! _adtype: " + adType);
            }
            return null;
        }
        ArrayList<AdCondition> availWeightDatas;
        int maxPriority;
        int maxRightIdex, lengthWeightDatas = weightDatas.size();
        String weightStr = null;
        availWeightDatas = new ArrayList<>(lengthWeightDatas);
        for (int i = 0; i < lengthWeightDatas; i++) {
            AdCondition data = weightDatas.get(i);
            if (data != null && ConditionUtils.app(data.expression, adType, ext, null) && (adType.equals(data.value) || "default".equals(data.value))) {
                availWeightDatas.add(data);
            }
        }

        //给权重加优先级
        maxPriority = -1;
        maxRightIdex = -1;
        int availSize = availWeightDatas.size();
        for (int i = 0; i < availSize; i++) {
            if (availWeightDatas.get(i).priority > maxPriority) {
                maxPriority = availWeightDatas.get(i).priority;
                maxRightIdex = i;
            }
        }
        if (maxRightIdex != -1) {
            weightStr = availWeightDatas.get(maxRightIdex).weight;
        }

        if (TextUtils.isEmpty(weightStr)) {
            return null;
        }

        DLog.d("NGAds_AdConfig_AdWeight_weightStr: " + weightStr + "_adtype: " + adType);

        String[] weightArray = weightStr.split(":");
        if (weightArray.length == 2) {
            int ngAdsWeight = Integer.parseInt(weightArray[0]);
            int selfAdWeight = Integer.parseInt(weightArray[1]);

            return new int[]{ngAdsWeight, selfAdWeight};
        } else {
            return null;
        }
    }

    /**
     * Splits each pair at its first colon. "video:10,banner:40" gives {video=10, banner=40}, and
     * "a:b:c" gives a -> "b:c". Pairs without a colon or with an empty side are dropped, and a
     * later duplicate key overwrites an earlier one.
     */
    private HashMap<String, String> parseStringMap(String strData, String splitKey) {
        String[] strDatas = strData.split(splitKey);
        HashMap<String, String> maps = new HashMap<>(strDatas.length);
        for (String pair : strDatas) {
            int markIdx = pair.indexOf(":");
            if (markIdx != -1) {
                String name = pair.substring(0, markIdx);
                String value = pair.substring(markIdx + 1);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value))
                    maps.put(name, value);
            }
        }
        return maps;
    }

    /**
     * Expands each object into one AdCondition per comma-separated adtype, all sharing weight,
     * condition and priority (0 when absent). For example, adtype "video,banner" yields two
     * entries. Objects without adtype are skipped, and a null or empty array returns null rather
     * than an empty list.
     */
    private ArrayList<AdCondition> parseWeightConditions(JSONArray jsonArr) {
        if (null == jsonArr || jsonArr.length() == 0) {
            return null;
        }
        try {
            int length = jsonArr.length();
            ArrayList<AdCondition> datas = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = (JSONObject) jsonArr.get(i);
                String adTypeStr = jsonObj.optString("adtype");
                if (TextUtils.isEmpty(adTypeStr))
                    continue;
                String[] adTypes = adTypeStr.split(",");
                String adWeightValue = jsonObj.optString("weight");
                String adExpression = jsonObj.optString("condition");
                int adPriority = jsonObj.optInt("priority");
                for (String adType : adTypes) {
                    AdCondition data = new AdCondition();
                    data.value = adType;
                    data.weight = adWeightValue;
                    data.expression = adExpression;
                    data.priority = adPriority;
                    datas.add(data);
                }
            }
            return datas;
        } catch (JSONException e) {
            DLog.e(e);
            return null;
        }
    }

    /**
     * 解析视频或免安装任务的权重
     *
     * @param jsArray
     * @return
     */
    private String parseVideoTaskWeight(JSONArray jsArray) {
        // Builds a Condition from each element and returns the weight of the one ConditionUtils.ad
        // selects; returns null when none is selected or the array is empty.
        if (jsArray == null || jsArray.length() == 0)
            return null;
        try {
            int length = jsArray.length();
            ArrayList<Condition> conditions = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = (JSONObject) jsArray.get(i);
                String value = jsonObj.optString("weight");
                String ext = jsonObj.optString("condition");
                int priority = jsonObj.optInt("priority");

                Condition data = new Condition();
                data.weight = value;
                data.expression = ext;
                data.priority = priority;

                conditions.add(data);
            }
            if (conditions.size() > 0) {
                int index = ConditionUtils.ad(conditions, null, null, null);
                if (index != -1) {
                    return conditions.get(index).weight;
                }
            }
            return null;
        } catch (JSONException e) {
            DLog.e(e);
            return null;
        }
    }
    //******* 请求广告  结束********

    //*******加载远程广告配置信息********
    public static long lastUpdataTime = 0L;

    /**
     * Times are in seconds; with the default 6 hours, a refresh starts once more than 21600 s have
     * passed. lastUpdataTime starts at 0, so the first call always loads, and a failed request
     * leaves it unchanged, so the next check retries.
     */
    public void checkUpdateData() {
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastUpdataTime > (ngads_update_freq * 3600)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfigService_checkUpdateData ngads_update_freq: " + ngads_update_freq);
            }
            loadRemoteData();
        }
    }

    /**
     * Test devices get the header "source" = "0". The response is decoded with the app key,
     * validated and cached under the key that loadLocalConfig reads; it is not parsed here.
     * AdManager.initDataConfig runs on failure, on empty content, after an exception and after
     * success.
     */
    public void loadRemoteData() {
        if (isRemoteLoading) {
            return;
        }
        isRemoteLoading = true;
        String url = getUrlConfig(com.peldera.stgm.plugin.Constant.currentDomain, com.peldera.stgm.plugin.Constant.appkey,
                com.peldera.stgm.plugin.Constant.cty, com.peldera.stgm.plugin.Constant.language);
        boolean isTestDevice = AppManager.getInstance().isTestDeviceDebugModle(AppStart.mApp);
        HashMap<String, String> headerMap = new HashMap<>(1);
        if (isTestDevice) {
            DLog.fc("NGAds_AdConfigService_TestDevice ---> ");
            headerMap.put("source", "0");
        }
        HttpUtils.get(url, headerMap, new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                DLog.fc("NGAds_AdConfigService_onFailure-----> ");
                isInitData = true;
                isRemoteLoading = false;
                if (DLog.isDebug()) {
                    DLog.e(exception);
                }
                AdManager.getInstance().initDataConfig();
            }

            @Override
            public void onResponse(Response response) {
                DLog.fc("NGAds_AdConfigService_onResponse-----> ");
                isInitData = true;
                isRemoteLoading = false;
                try {
                    // Exceptions from here on are logged and still fall through to the
                    // initDataConfig call at the end.
                    String decryptDataStr = new String(response.responseContent, "utf-8");
                    String cfgData = LocalUtils.decode(decryptDataStr, com.peldera.stgm.plugin.Constant.appkey);
                    if (TextUtils.isEmpty(cfgData)) {
                        if (DLog.isDebug()) {
                            DLog.e("NGAds_AdConfigService_loadRemoteData is empty ----------");
                        }
                        AdManager.getInstance().initDataConfig();
                        // Returns early because initDataConfig was already called just above.
                        return;
                    }
                    if (SystemUtils.getMetaDataInDeubg("SHOW_ADCONFIGS_JSON")) {
                        DLog.d("NGAds_adconfigs_[loadRemoteData] ---> " + cfgData);
                    }
                    if (isRemoteConfigValid(cfgData)) {
                        String lastConfigData = AppStart.cache.getString("LAST_AD_CONFIG_DATA");
                        // The cache is rewritten only when the content changed.
                        boolean needUpdateConfig = TextUtils.isEmpty(lastConfigData) || !lastConfigData.equals(cfgData);
                        if (DLog.isDebug()) {
                            DLog.d("NGAds_AdConfigService_needUpdateConfig: " + needUpdateConfig);
                        }
                        if (needUpdateConfig) {
                            AppStart.cache.put("LAST_AD_CONFIG_DATA", cfgData);
                        }
                        lastUpdataTime = (System.currentTimeMillis() / 1000);
                    } else {
                        if (DLog.isDebug()) {
                            DLog.e("--- the remote_ad configs is error, use location nagds configs ---");
                        }
                        // Backdates the timestamp so the next refresh is due after one hour. With
                        // a 6-hour frequency it is set 5 hours back, and checkUpdateData fires
                        // once 6 hours have passed since that point.
                        lastUpdataTime = (System.currentTimeMillis() / 1000) - ((ngads_update_freq - 1) * 3600);//6-1=5，下次获取就在1小时后获取
                    }
                } catch (Exception e) {
                    DLog.e("Receive cfg data Error!!!", e);
                }
                AdManager.getInstance().initDataConfig();
            }
        });
    }

    /**
     * The config is valid when every adnet entry of every ad type under "adopt" has both name and
     * placement_id; ad types without an adnet array are skipped. Scanning stops at the first bad
     * entry, and a JSON parse error returns false.
     */
    private boolean isRemoteConfigValid(String strJson) {
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject adoptObject = jsonObject.optJSONObject("adopt");
            Iterator<String> it = adoptObject.keys();
            boolean checkValid = true;
            if (it != null) {
                String adType;
                while (it.hasNext() && checkValid) {
                    adType = it.next();
                    JSONObject adTypeObject = adoptObject.optJSONObject(adType);
                    JSONArray adNetArray = adTypeObject.optJSONArray("adnet");
                    if (null == adNetArray || adNetArray.length() == 0)
                        continue;
                    int length = adNetArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObj = adNetArray.getJSONObject(i);
                        if (!jsonObj.has("name") || !jsonObj.has("placement_id")) {
                            checkValid = false;
                            break;
                        }
                    }
                }
            }
            return checkValid;
        } catch (JSONException e) {
            DLog.e(e);
            return false;
        }
    }

    /**
     * Each list is cleared before refilling, so an absent key leaves it empty instead of keeping
     * old rules. adInitValueList is derived only after adInitConditionList is filled, so that
     * order must stay.
     */
    private void parseAdControl(JSONObject jsonObject) {
        frequencyConditionList.clear();
        frequencyConditionList.addAll(parseAdCondition(jsonObject.optJSONArray("frequency")));

        adMutexConditionList.clear();
        adMutexConditionList.addAll(parseAdCondition(jsonObject.optJSONArray("close_mutex")));

        adInitConditionList.clear();
        adInitConditionList.addAll(parseAdCondition(jsonObject.optJSONArray("close_init")));

        adLoadConditionList.clear();
        adLoadConditionList.addAll(parseAdCondition(jsonObject.optJSONArray("close_load")));

        adShowConditionList.clear();
        adShowConditionList.addAll(parseAdCondition(jsonObject.optJSONArray("close_show")));

        adInitValueList.clear();
        adInitValueList.addAll(getAdConditionVaules(adInitConditionList, null, null));

        giftConditionList.clear();
        // gift_ctrl goes through parseAdCondition, so its entries are AdCondition objects, which
        // loadGift relies on when it casts.
        giftConditionList.addAll(parseAdCondition(jsonObject.optJSONArray("gift_ctrl")));

        delayConditionList.clear();
        delayConditionList.addAll(parseDelayConditions(jsonObject.optJSONObject("delay_ctrl")));

        adOfferConditonList.clear();
        adOfferConditonList.addAll(parseAdCondition(jsonObject.optJSONArray("offerwall_ctrl")));
    }

    /**
     * Returns one AdCondition per object, with priority defaulting to 1. Elements that are not
     * objects are logged and skipped, so the result can be shorter than the array; null gives an
     * empty list.
     */
    public ArrayList<AdCondition> parseAdCondition(JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<>();
        }
        int length = jsonArray.length();
        ArrayList<AdCondition> conditionList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsObj = jsonArray.getJSONObject(i);
                AdCondition data = new AdCondition();
                data.expression = jsObj.optString("condition");
                data.value = jsObj.optString("value");
                data.priority = jsObj.optInt("priority", 1);
                conditionList.add(data);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        return conditionList;
    }

    /**
     * For each ad type key, stores max_filled and builds a platform list. Entries whose SDK is
     * missing or whose score is negative are skipped. Each kept entry gets a capped score, an
     * impressions cap chosen by condition, a priority list and current priority, and is registered
     * by id. The list is then sorted best first and stored under the type's hashCode, and any
     * throwable is rethrown unchecked.
     */
    private void parseAdopt(JSONObject jsonObject) {
        try {
            Iterator<String> adTypes = jsonObject.keys();
            if (adTypes != null) {
                // adMaxFillMap is not cleared here, so a type dropped from the config keeps its
                // old max_filled.
                adPlatformList.clear();
                allAdDatas.clear();
                adDatas_AdIds.clear();
                while (adTypes.hasNext()) {
                    String adType = adTypes.next();
                    // Callers must use this hashCode as the key for allAdDatas and adMaxFillMap.
                    int adHashCodeType = adType.hashCode();
                    JSONObject adTypeObject = jsonObject.optJSONObject(adType);
                    int max_filled = adTypeObject.optInt("max_filled", 1);
                    if (max_filled < 1) {
                        max_filled = 1;
                    }
                    adMaxFillMap.put(adHashCodeType, max_filled);

                    JSONArray adNetArray = adTypeObject.optJSONArray("adnet");
                    if (null == adNetArray || adNetArray.length() == 0) {
                        // The type's max_filled is already stored even when it has no platforms.
                        continue;
                    }

                    int length = adNetArray.length();
                    ArrayList<AdsData> dataList = new ArrayList<>(length);

                    for (int i = 0; i < length; i++) {
                        JSONObject adNetObject = adNetArray.getJSONObject(i);

                        String platformName = adNetObject.optString("name");
                        if (!AdPlatform.isPlatformSdkIn(platformName)) {
                            if (DLog.isDebug()) {
                                DLog.d("NGAds_AdConfigService_Has not SDK: " + platformName);
                            }
                            continue;
                        }

                        double score = adNetObject.optDouble("score", 0);
                        if (score < 0) {
                            continue;
                        }

                        // The same object goes into both lists before its fields are set, so the
                        // later assignments show in both.
                        AdsData data = new AdsData(platformName, adType);

                        dataList.add(data);
                        // Keeps adPlatformList free of an entry equal to one already present from
                        // another ad type.
                        if (!adPlatformList.contains(data)) {
                            adPlatformList.add(data);
                        }

                        // Score is capped at 10000, so with priority multiplied by 10000 in the
                        // sort, one priority step is at least as large as any score difference.
                        data.score = score;
                        if (data.score > 10000.0) {
                            data.score = 10000.0;
                        }
                        data.adId = adNetObject.optString("placement_id");
                        data.condition = adNetObject.optString("condition");

                        // The default cap of 1000 with priority 0 is always first in the list;
                        // configured entries carry priority 1 unless set otherwise.
                        AdMaxImpressions defaultImpressions = new AdMaxImpressions();
                        defaultImpressions.max_impressions = 1000;
                        defaultImpressions.expression = "";
                        defaultImpressions.priority = 0;
                        //max_impressions
                        data.maxImpressionsList.add(defaultImpressions);
                        JSONArray imp_jsonArr = adNetObject.optJSONArray("max_impressions");
                        if (null == imp_jsonArr || imp_jsonArr.length() == 0) {
                        } else {
                            int imp_length = imp_jsonArr.length();
                            AdMaxImpressions impData;
                            for (int index = 0; index < imp_length; index++) {
                                JSONObject jsObj = imp_jsonArr.getJSONObject(index);
                                impData = new AdMaxImpressions();
                                int max_impres = jsObj.optInt("value", 1000);
                                // Configured caps are raised to at least 3, and a missing value
                                // means 1000.
                                if (max_impres < 3)
                                    max_impres = 3;
                                impData.max_impressions = max_impres;
                                impData.expression = jsObj.optString("condition", "");
                                impData.priority = jsObj.optInt("priority", 1);//高于默认项（优先级 0）
                                data.maxImpressionsList.add(impData);
                            }
                        }
                        // If ConditionUtils.ad selects no entry, the default cap is used.
                        int mIndex = ConditionUtils.ad(data.maxImpressionsList, adType, null, null);
                        if (mIndex != -1) {
                            data.current_impressions = data.maxImpressionsList.get(mIndex);
                        } else {
                            data.current_impressions = defaultImpressions;
                        }

                        AdImpressionsUtil.setHadImpressions(data);

                        //priority
                        JSONArray jsonArrPri = adNetObject.optJSONArray("priority");
                        // With no priority array the entry gets a single unconditional priority of
                        // 1; configured values are clamped to 1..1000.
                        if (null == jsonArrPri || jsonArrPri.length() == 0) {
                            Priority priData = new Priority();
                            priData.value = 1;
                            priData.condition = "";
                            data.priorityList.add(priData);
                        } else {
                            int length_pri = jsonArrPri.length();
                            for (int idx = 0; idx < length_pri; idx++) {
                                JSONObject jsObjPri = jsonArrPri.getJSONObject(idx);
                                Priority priData = new Priority();
                                int priValue = jsObjPri.optInt("value", 1);
                                if (priValue < 1)
                                    priValue = 1;
                                if (priValue > 1000)
                                    priValue = 1000;
                                priData.value = priValue;
                                priData.condition = jsObjPri.optString("condition");
                                data.priorityList.add(priData);
                            }
                        }

                        data.current_priority = AdPriorityHelper.getInstance().getPriority(adType, data.priorityList);

                        registerAdIds(data);
                    }
                    // Sorts descending by priority*10000+score. Priority 2 with score 1.5 gives
                    // 20001.5 and sorts ahead of priority 1 with score 2.09 (10002.09). Equal keys
                    // are ordered by a coin flip, so equal entries come out in random order.
                    Collections.sort(dataList, new Comparator<AdsData>() {
                        @Override
                        public int compare(AdsData lhs, AdsData rhs) {
                            double one = lhs.current_priority * 10000 + lhs.score;
                            double two = rhs.current_priority * 10000 + rhs.score;
                            if (one < two) {
                                return 1;
                            } else if (one == two) {
                                return new Random().nextInt(2) == 1 ? 1 : -1;
                            } else {
                                return -1;
                            }
                        }
                    });
                    allAdDatas.put(adHashCodeType, dataList);
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable unwrapped, so exceptions reach loadLocalConfig's
            // catch as they were.
            throw rethrow(throwable);
        }
    }

    public String getUrlConfig(String targetHost, String appKey, String cty, String language) {
        String url = "https://" + targetHost + "/v5/1/" + appKey + "/" + cty + "?t=" + com.peldera.stgm.plugin.Constant.getUrlTimestamp();
        return url;
    }

    /**
     * Takes per-platform app ids and placement ids from adId. Entries go into adDatas_AdIds under
     * the hashCode of name + placement + type; one branch leaves out the type. The shared id
     * fields are overwritten, so the last registered entry of a platform wins.
     */
    private void registerAdIds(AdsData data) {
        if (data == null) return;
        if ("vungle".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                // Splits at the first underscore: the left part becomes the app id, and the
                // non-empty rest is the zone used in the key. An underscore at position 0
                // registers nothing.
                int index = data.adId.indexOf("_");
                if (index > 0) {
                    vungleAppId = data.adId.substring(0, index);
                    String zoneId = data.adId.substring(index + 1);
                    if (!TextUtils.isEmpty(zoneId)) {
                        String zoneIdKey = "vungle" + zoneId + data.type;
                        adDatas_AdIds.put(zoneIdKey.hashCode(), data);
                    }
                }
            }
        }

        if ("tapjoy".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                // The separator is a literal double pipe. At least two parts are needed: the first
                // is the app key and the second the placement.
                String[] placements = data.adId.split("\\|\\|");
                if (placements.length >= 2) {
                    tapjoyAppKey = placements[0];
                    String placementId = placements[1];
                    if (!TextUtils.isEmpty(placementId)) {
                        String placementIdKey = "tapjoy" + placementId + data.type;
                        adDatas_AdIds.put(placementIdKey.hashCode(), data);
                    }
                }
            }
        }

        if ("ironsrc".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                // The first part becomes the app key even with no underscore; a placement key is
                // added only when a second part exists.
                String[] placements = data.adId.split("_");
                if (placements.length >= 1) {
                    ironsourceAppKey = placements[0];
                    if (placements.length >= 2) {
                        String placementId = placements[1];
                        String placementIdKey = "ironsrc" + placementId + data.type;
                        adDatas_AdIds.put(placementIdKey.hashCode(), data);
                    }
                }
            }
        }

        if ("inmobi".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                String[] adIdsArray = data.adId.split("_");
                if (adIdsArray.length >= 1) {
                    inmboiAppCountId = adIdsArray[0];
                }
            }
        }

        if ("chartboost".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                // Placement extraction is left to the SDK helper, and the key is built from
                // whatever it returns.
                String placementId = ChartBoostSdk.getPlacement(data.adId);
                String zoneIdKey = "chartboost" + placementId
                        + data.type;
                adDatas_AdIds.put(zoneIdKey.hashCode(), data);
            }
        }

        if ("unityads".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                String[] placements = data.adId.split("_");
                if (placements.length >= 1) {
                    unityGameId = placements[0];
                    if (placements.length >= 2) {
                        String placementId = placements[1];
                        // This key has no ad type, so two ad types with the same placement part
                        // share one slot, and the later one replaces the earlier.
                        String zoneIdKey = "unityads" + placementId;
                        adDatas_AdIds.put(zoneIdKey.hashCode(), data);
                    }
                }
            }
        }

        if ("mobvista".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                String[] placements = data.adId.split("_");
                // Needs at least three parts, but only the first two are kept.
                if (placements.length >= 3) {
                    mobvistaAppKey = placements[0];
                    mobvistaAppId = placements[1];
                }
            }
        }

        if ("sen".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                String[] placements = data.adId.split("_");
                if (placements.length >= 3) {
                    senAppkey = placements[0];
                    // Keyed by the app key rather than a placement, so all such entries of one
                    // type share one slot.
                    String adHashKey = "sen" + senAppkey + data.type;
                    adDatas_AdIds.put(adHashKey.hashCode(), data);
                }
            }
        }

        if ("adcolony".equals(data.name)) {
            if (!TextUtils.isEmpty(data.adId)) {
                String[] placements = data.adId.split("_");
                if (placements.length >= 2) {
                    adcolonyAppId = placements[0];
                    // Zone ids build up as a comma-terminated list, e.g. "z1,z2,". Because
                    // contains is a substring check, a zone that is a substring of one already
                    // listed is not added.
                    if (!adcolonyZoneId.contains(placements[1]))
                        adcolonyZoneId += placements[1] + ",";
                }
            }
        }
    }

    /**
     * Returns the config entry matching base by adId, type and name, after copying base's runtime
     * state onto it, so callers continue with the object held in allAdDatas. base comes back
     * unchanged when there is no config, no list for its type, the list already holds it, or
     * nothing matches. On a match, base must be an AdsData, since its priority is read through a
     * cast.
     */
    public AdBase replaceAd(AdBase base) {
        if (allAdDatas == null || allAdDatas.size() == 0) {
            return base;
        }
        ArrayList<AdsData> list = null;
        try {
            list = allAdDatas.get(base.type.hashCode());
        } catch (Exception e) {
            DLog.e(e);
        }
        if (list == null || list.isEmpty() || list.contains(base)) {
            return base;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            AdsData data = list.get(i);
            if (base.adId.equals(data.adId)
                    && base.type.equals(data.type)
                    && base.name.equals(data.name)) {
                if (base != data) {
                    data.current_priority = ((AdsData) base).current_priority;
                    data.adLoadedTime = base.adLoadedTime;
                    data.lastLoadFailedTime = base.lastLoadFailedTime;
                    data.adStartLoadTime = base.adStartLoadTime;
                    base = data;
                    break;
                }
            }
        }
        return base;
    }

    //******* Ad Delay START ********/
    public boolean isBefore;
    /**
     * Set together with isBefore from delay_ctrl's "startpos": "before:3" gives isBefore true and
     * startpos 3. Both keep their old values when the setting is missing or lacks exactly one
     * colon.
     */
    public int startpos;

    /**
     * Returns an empty list for a null object or missing values, and a non-numeric startpos count
     * throws out of this method. An element error stops the loop but keeps the entries parsed so
     * far.
     */
    private ArrayList<ConditionDelay> parseDelayConditions(JSONObject jsonObj) {
        if (null == jsonObj) {
            return new ArrayList<>();
        }
        String startPosStr = jsonObj.optString("startpos");
        if (!TextUtils.isEmpty(startPosStr)) {
            String[] startPosArray = startPosStr.split(":");
            if (startPosArray.length == 2) {
                isBefore = startPosStr.contains("before");
                startpos = Integer.parseInt(startPosArray[1]);
            }
        }
        JSONArray jsonArr = jsonObj.optJSONArray("values");
        if (null == jsonArr) {
            return new ArrayList<>();
        }
        int length = jsonArr.length();
        ArrayList<ConditionDelay> datas = new ArrayList<>(length);
        try {
            for (int i = 0; i < length; i++) {
                JSONObject jsObj = (JSONObject) jsonArr.get(i);
                ConditionDelay data = new ConditionDelay();
                data.expression = jsObj.optString("condition");
                data.priority = jsObj.optInt("priority", 1);
                data.posweight = jsObj.optString("posweight");
                data.delaytime = jsObj.optString("delaytime");
                data.delaytype = jsObj.optString("delaytype");
                datas.add(data);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
        return datas;
    }

    /**
     * Picks a delay rule with ConditionUtils.ad and parses its three "key:value" strings into
     * maps; with no match, the AdDelay is returned without those maps set here.
     */
    public AdDelay getAdDelay() {
        int index = ConditionUtils.ad(delayConditionList, null, null, null);
        AdDelay adDelay = new AdDelay();
        if (index != -1) {
            ConditionDelay data = (ConditionDelay) delayConditionList.get(index);
            adDelay.posweightMap = parseStringMap(data.posweight, ",");
            adDelay.delaytimeMap = parseStringMap(data.delaytime, ",");
            adDelay.delaytypeMap = parseStringMap(data.delaytype, ",");
        }
        return adDelay;
    }
    //******* Ad Delay END ********/

    /**
     * 查询免安装数据
     *
     * @param ext
     * @return
     */
    public String loadGift(String ext) {
        // Returns the value of the gift rule selected for ext, or "" when none is selected.
        String result = "";
        if (giftConditionList != null && giftConditionList.size() > 0) {
            int index = ConditionUtils.ad(giftConditionList, null, ext, null);
            if (index != -1) {
                result = ((AdCondition) giftConditionList.get(index)).value;
            }
        }
        return result;
    }

    /**
     * 查询offwall数据
     *
     * @param ext
     * @return
     */
    public String loadOffer(String ext) {
        // Returns the value of the offerwall rule selected for ext, or "" when none is selected.
        String result = "";
        if (adOfferConditonList != null && adOfferConditonList.size() > 0) {
            int index = ConditionUtils.ad(adOfferConditonList, null, ext, null);
            if (index != -1) {
                result = ((AdCondition) adOfferConditonList.get(index)).value;
            }
        }
        return result;
    }

    /**
     * Result codes shared by hasVideoOrTask, pickVideoTaskType and isVideoTaskEnabled.
     */
    private interface VideoTaskType {
        int VIDEO = 0;//视频
        int TASK = 1;//免安装任务
    }

    /**
     * @return 0：视频，1：免安装任务，-1：都不可用
     */
    public int hasVideoOrTask(String ext) {
        // Draws the preferred kind and returns it when available. Otherwise it returns the other
        // kind if that kind's weight is positive and it is available, else -1. With weight "100:0"
        // and no video, the zero task weight blocks the fallback, so the result is -1.
        boolean hasVideo = AdManager.getInstance().hasVideo(ext);
        boolean hasOffer = AdManager.getInstance().sAdBoostModule != null &&
                AdManager.getInstance().sAdBoostModule.hasOffer();

        // A draw of -1 matches no case and ends in -1.
        switch (pickVideoTaskType()) {
            case VideoTaskType.VIDEO:
                if (hasVideo) {
                    return VideoTaskType.VIDEO;
                } else if (isVideoTaskEnabled(VideoTaskType.TASK) && hasOffer) {
                    return VideoTaskType.TASK;
                }
                break;
            case VideoTaskType.TASK:
                if (hasOffer) {
                    return VideoTaskType.TASK;
                } else if (isVideoTaskEnabled(VideoTaskType.VIDEO) && hasVideo) {
                    return VideoTaskType.VIDEO;
                }
                break;
        }
        return -1;
    }

    /**
     * 随机选择一个类型
     *
     * @return
     */
    private int pickVideoTaskType() {
        // With the default "100:0", nextInt(100) is always below 100, so video is always chosen.
        // With "30:70", limit runs 0..99 and 30..99 picks the task (70%). Both weights at or below
        // zero gives -1; a single negative side picks the other side.
        String weight = videoTaskWeight;
        if (TextUtils.isEmpty(weight))
            weight = "100:0";
        String[] weightArray = weight.split(":");
        if (weightArray.length == 2) {
            int video = Integer.parseInt(weightArray[0]);
            int task = Integer.parseInt(weightArray[1]);
            if (video <= 0 && task <= 0)
                return -1;

            if (video < 0)
                return VideoTaskType.TASK;

            if (task < 0)
                return VideoTaskType.VIDEO;

            Random random = new Random();
            int limit = random.nextInt(video + task);
            return limit >= video ? VideoTaskType.TASK : VideoTaskType.VIDEO;
        }
        return -1;
    }

    /**
     * 视频或免安装是否打开
     *
     * @param type 0:视频 1：免安装的任务
     * @return
     */
    private boolean isVideoTaskEnabled(int type) {
        // A kind is enabled when its own weight is above 0, using the same default as
        // pickVideoTaskType.
        String weight = videoTaskWeight;
        if (TextUtils.isEmpty(weight))
            weight = "100:0";
        String[] weightArray = weight.split(":");
        if (weightArray.length == 2) {
            int video = Integer.parseInt(weightArray[0]);
            int task = Integer.parseInt(weightArray[1]);
            switch (type) {
                case VideoTaskType.VIDEO:
                    return video > 0;
                case VideoTaskType.TASK:
                    return task > 0;
            }
        }
        return false;
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any throwable, checked ones included, is
        // thrown as is without a throws clause. The RuntimeException return type only lets callers
        // write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Java initializes this holder on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class SingletonHolder {
        private static final AdConfigService instance = new AdConfigService();
    }
}
