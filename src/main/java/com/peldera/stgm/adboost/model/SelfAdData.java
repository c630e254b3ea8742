/*
 * Serializable campaign record filled from config, with helpers that pick a random image of a type
 * and test whether the campaign may run as a given ad type.
 */
package com.peldera.stgm.adboost.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自有广告的一个活动（应用配置 campaign 的一项，键即字段名）
 */
public class SelfAdData implements Serializable {
    public String title;
    public String sdesc;
    /** 图标的资源路径；iconurl 为其完整地址 */
    public String icon;
    public String iconurl;
    /** 本次展示的素材，用于统计 */
    public String res;
    public String pkgname;
    /** 可投放的类型，逗号分隔：banner、interstitial、native、icon、more、offer、follow、selfnative */
    public String adtype;
    /** 点击去往的地址，空时打开应用或其商店页 */
    public String link;
    /** 任务的优先级 */
    public int priority;
    /** 完成任务奖励的金币 */
    public int coins;
    public ArrayList<SelfImageInfo> images;

    /**
     * Collects the images whose type equals the given one and returns one of them at random; null
     * when images is null or none match.
     */
    public SelfImageInfo getRandomImageByType(String type) {
        List<SelfImageInfo> list = new ArrayList<SelfImageInfo>();
        for (int i = 0; images != null && i < images.size(); i++) {
            if (type.equals(images.get(i).type)) {
                list.add(images.get(i));
            }
        }
        // Math.random() is below 1, so the index stays in range: with 3 matches, 0.99 × 3
        // truncates to 2.
        return list.isEmpty() ? null : list.get((int) (Math.random() * list.size()));
    }

    /**
     * Matches whole comma-separated entries only, so "banner,icon" matches "icon" but not "ico";
     * spaces are kept, so " icon" does not match "icon"; a null adtype matches nothing.
     */
    boolean isType(String type) {
        return adtype != null && Arrays.asList(adtype.split(",")).contains(type);
    }
}
