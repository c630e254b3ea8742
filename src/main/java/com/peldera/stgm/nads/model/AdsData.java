/*
 * Extends AdBase with the inputs for ranking and capping one ad network entry. score and
 * current_priority feed AdsSort, current_impressions is the count AdImpressionsUtil keeps, and
 * priorityList holds Priority rules of the kind AdPriorityHelper evaluates.
 */
package com.peldera.stgm.nads.model;

import android.text.TextUtils;

import com.peldera.stgm.ads.model.AdBase;

import java.util.ArrayList;

/**
 * 广告配置 adopt 里某个广告类型的一个 adnet 项
 */
public class AdsData extends AdBase {
    public double score;
    public String condition;
    public int current_priority;
    public ArrayList<AdMaxImpressions> maxImpressionsList = new ArrayList<>(2);
    public AdMaxImpressions current_impressions;
    public ArrayList<Priority> priorityList = new ArrayList<>(1);

    public AdsData(String name, String type) {
        super(name, type);
    }

    /**
     * 同一个广告位：平台、类型和广告ID都相同
     */
    public boolean isSameOne(AdBase other) {
        // TextUtils.equals treats two nulls as equal, so two entries with null IDs match.
        return other != null && TextUtils.equals(name, other.name) && TextUtils.equals(type, other.type)
                && TextUtils.equals(adId, other.adId);
    }
}
