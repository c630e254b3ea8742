/*
 * Base callback set for ad adapters. Every method is an empty no-op, so a subclass overrides only
 * the events it needs and adapters can call any of them unconditionally.
 */
package com.peldera.stgm.nads.listener;

import com.peldera.stgm.ads.model.AdBase;

/**
 * 广告适配器的回调，默认什么也不做
 */
public class AdsListener {
    public void onAdInit(AdBase ad) {
    }

    public void onAdStartLoad(AdBase ad) {
    }

    public void onAdLoadSucceeded(AdBase ad) {
    }

    public void onAdNoFound(AdBase ad) {
    }

    public void onAdError(AdBase ad, String message, Exception e) {
    }

    public void onAdShow(AdBase ad) {
    }

    public void onAdClicked(AdBase ad) {
    }

    public void onAdClosed(AdBase ad) {
    }

    public void onRewarded(AdBase ad) {
    }

    public void onAdView(AdBase ad) {
    }

    public void onAdViewEnd(AdBase ad) {
    }
}
