package com.peldera.stgm.nads.service;

import android.text.TextUtils;

import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告展示次数（间隔）控制,展示到了第几条就不再展示的概念
 */

public class AdFrequencyHelper{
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
     * @param nameAd
     * @param isReport  是否检查是累加广告展示次数 true的时候累加
     * @return true 已满足要求
     */
    public boolean checkFrequency(String value, String adType, String nameAd, boolean isReport){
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

        if (start <= 0 && len <= 0) {
            return false;
        }

        // 记录展示
        int showStart;
        int adType_len = adType.hashCode();
        Integer integer = AdConfigService.getInstance().showStartMap.get(adType_len);
        if(integer != null){
            showStart = integer.intValue();
        }else{
            showStart = 0;
        }

        // 重载广告数+1
        showStart = showStart + 1;
        if(isReport){
            AdConfigService.getInstance().showStartMap.put(adType_len, showStart); // 广告展示次数累计
        }

        String adType_nameAd = adType;
        if(frequencyList.contains(adType + "_" + nameAd)) {
            adType_nameAd = adType + "_" + nameAd;
        }
        int adType_nameAd_len = adType_nameAd.hashCode();
        int showFrequency;
        integer = AdConfigService.getInstance().showFrequencyMap.get(adType_nameAd_len);
        if(integer != null){
            showFrequency = integer.intValue();
        }else{
            showFrequency = 0;
        }

        // 累计展示频率
        showFrequency = showFrequency + 1;
        if(isReport){
            AdConfigService.getInstance().showFrequencyMap.put(adType_nameAd_len, showFrequency);
        }

        if (showStart == start
                || (showStart > start && showFrequency >= len)) {
            // 到达起始次数或频率间隔点时不拦截
            isMaxNum = false;

        } else {
            isMaxNum = true;
        }

        return isMaxNum;

    }

    public void resetShowFrequency(String adType, String nameAd){
        if (frequencyList.contains(adType + "_" + nameAd)) {
            frequencyList.remove(adType + "_" + nameAd);
            AdConfigService.getInstance().showFrequencyMap.put((adType + "_" + nameAd).hashCode(), 0);
        } else {
            AdConfigService.getInstance().showFrequencyMap.put(adType.hashCode(), 0);
        }
    }

}
