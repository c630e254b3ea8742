/*
 * Holds the shared state of one ad placement: the AdBase being loaded and the loading and ready
 * flags. loadAd(AdBase) stamps the timing fields and sets loading before it calls the no-argument
 * loadAd that subclasses override. isLoadingTimeOut later clears that state when a load has run
 * too long.
 */
package com.peldera.stgm.nads.ad;

import android.text.TextUtils;

import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.nads.listener.AdsListener;

public abstract class AdAdapter {

    protected AdBase adData;
    public AdsListener adsListener = new AdsListener();
    public boolean ready = false;
    public boolean loading = false;
    protected String adId = null;

    protected String page = null;

    public abstract String getName();

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * Does nothing while a load is in flight or when the ad id is null or empty. Otherwise it
     * records the start time and zeroes the earlier loaded and failed times.
     */
    public void loadAd(AdBase adData) {
        if (loading) {
            return;
        }
        if (adData == null || adData.adId == null || TextUtils.isEmpty(adData.adId)) {
            return;
        }

        this.adData = adData;
        this.adData.adStartLoadTime = System.currentTimeMillis();
        this.adData.adLoadedTime = 0;
        this.adData.lastLoadFailedTime = 0;
        loading = true;
        loadAd();

    }

    //加载广告
    public void loadAd() {

    }

    //加载超时则重置加载状态
    public boolean isLoadingTimeOut(String page, int timeout) {
        // A load times out only when loading is set, no ad is ready and a start time exists. For
        // example, a start at 10000 ms with a timeout of 5000 and a current time of 15000 gives
        // 5000 >= 5000, which is a timeout.
        boolean timeOut = loading && !isReady(page) && adData.adStartLoadTime > 0 && System.currentTimeMillis() - adData.adStartLoadTime >= timeout;
        if (timeOut) {
            adData.lastLoadFailedTime = System.currentTimeMillis();
            adData.adStartLoadTime = 0;
            adData.adLoadedTime = 0;
            loading = false;
            ready = false;

        }

        return timeOut;
    }


    public boolean isReady(String page) {
        return isReady();
    }

    public abstract boolean isReady();

    public AdBase getAdData() {
        return adData;
    }

    public void setAdData(AdBase adData) {
        this.adData = adData;
    }

    public void reset() {
        ready = false;
    }


}
