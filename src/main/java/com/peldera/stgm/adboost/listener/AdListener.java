/*
 * Callbacks for self-ad views; load, error and click must be implemented, while show and close
 * default to doing nothing.
 */
package com.peldera.stgm.adboost.listener;

/**
 * 自有广告视图（BannerAdView、NativeAdView、InterstitialAd）的回调
 */
public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdError(String message);

    public abstract void onAdClicked();

    public void onAdShow() {
    }

    public void onAdClosed() {
    }
}
