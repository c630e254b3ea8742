/*
 * Mutable record of one ad slot: platform name and type are set at construction, the ad id, page
 * and load times later.
 */
package com.peldera.stgm.ads.model;

/**
 * 一个广告位：平台名、广告类型、广告ID，最近一次展示的页面和加载的时间（毫秒）
 */
public class AdBase {
    public String name;
    public String type;
    public String adId;
    public String page;
    public long adStartLoadTime;
    public long adLoadedTime;
    public long lastLoadFailedTime;

    public AdBase(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
