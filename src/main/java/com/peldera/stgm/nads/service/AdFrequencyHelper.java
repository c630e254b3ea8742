/*
 * Decides whether a show of an ad type should be blocked, from a rule written as start:x,len:y and
 * two counters kept in AdConfigService. The start counter is per type. The frequency counter is
 * per type, or per type and page for keys listed in frequencyList. Both counters are read and
 * incremented on every check but stored only when isReport is true; resetShowFrequency sets the
 * frequency counter back to 0.
 */
package com.peldera.stgm.nads.service;

import android.text.TextUtils;

import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告展示次数（间隔）控制,展示到了第几条就不再展示的概念
 */

public class AdFrequencyHelper{
    /**
     * Holds the type_page keys added by AdCtrlManager.check for page-scoped conditions;
     * resetShowFrequency removes them.
     */
    public List<String> frequencyList = new ArrayList<>(3);

    private AdFrequencyHelper(){}

    public static AdFrequencyHelper getInstance() {
        return AdFrequencyHelper.SingletonHolder.instance;
    }

    private static class SingletonHolder{
        private static final AdFrequencyHelper instance = new AdFrequencyHelper();
    }

    /**
     * 广告展示频率检查
     *
     * @param value     广告展示规则(start:x,len:y)
     * @param adType    广告类型
     * @param page
     * @param isReport  是否检查是累加广告展示次数 true的时候累加
     * @return true 已满足要求
     */
    public boolean checkFrequency(String value, String adType, String page, boolean isReport){
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        boolean isMaxNum = false; // 是否已经过展示

        int start = 0;
        int len = 0;

        try {
            String[] temp = value.split(",");
            if (temp.length == 2) {
                start = Integer.parseInt(temp[0].replace("start:", ""));
                len = Integer.parseInt(temp[1].replace("len:", ""));
            }
        } catch (NumberFormatException e) {
            DLog.e(e);
        }

        // Parts that fail to parse leave start and len at 0, and both being 0 or below means no
        // limit.
        if (start <= 0 && len <= 0) {
            return false;
        }

        // 记录展示
        int showStart;
        int adTypeHashCode = adType.hashCode();
        Integer integer = AdConfigService.getInstance().showStartMap.get(adTypeHashCode);
        if(integer != null){
            showStart = integer.intValue();
        }else{
            showStart = 0;
        }

        // 重载广告数+1
        showStart = showStart + 1;
        if(isReport){
            AdConfigService.getInstance().showStartMap.put(adTypeHashCode, showStart); // 广告展示次数累计
        }

        String frequencyKey = adType;
        if(frequencyList.contains(adType + "_" + page)) {
            frequencyKey = adType + "_" + page;
        }
        int frequencyKeyHash = frequencyKey.hashCode();
        int showFrequency;
        integer = AdConfigService.getInstance().showFrequencyMap.get(frequencyKeyHash);
        if(integer != null){
            showFrequency = integer.intValue();
        }else{
            showFrequency = 0;
        }

        // 累计展示频率
        showFrequency = showFrequency + 1;
        if(isReport){
            AdConfigService.getInstance().showFrequencyMap.put(frequencyKeyHash, showFrequency);
        }

        // Example with start:2,len:3, both counters starting at 0 and isReport true: the first
        // check gives showStart 1 and blocks; the second gives 2 == start and allows; the third
        // gives showFrequency 3 >= 3 and allows. Later shows stay allowed until resetShowFrequency
        // sets the frequency back to 0.
        if (showStart == start
                || (showStart > start && showFrequency >= len)) {
            // 到达起始次数或频率间隔点时不拦截
            isMaxNum = false;

        } else {
            isMaxNum = true;
        }

        return isMaxNum;

    }

    /**
     * Clears the page-scoped counter when its key is listed, and drops the key so later checks
     * fall back to the type-wide key; otherwise it clears the type-wide counter. The start counter
     * is left unchanged.
     */
    public void resetShowFrequency(String adType, String page){
        if (frequencyList.contains(adType + "_" + page)) {
            frequencyList.remove(adType + "_" + page);
            AdConfigService.getInstance().showFrequencyMap.put((adType + "_" + page).hashCode(), 0);
        } else {
            AdConfigService.getInstance().showFrequencyMap.put(adType.hashCode(), 0);
        }
    }

}
