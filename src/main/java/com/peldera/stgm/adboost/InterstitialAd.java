/*
 * Singleton wrapper around one InterstitialAdapter: loadAd loads with the application context,
 * show displays an ad for a page, and the bridge turns each adapter callback into the matching
 * AdListener call, reducing errors to their message. The listener may be set or replaced at any
 * time, since the bridge reads it on each callback.
 */
package com.peldera.stgm.adboost;

import com.peldera.stgm.adboost.adapter.AdAdapter;
import com.peldera.stgm.adboost.adapter.AdAdapterListener;
import com.peldera.stgm.adboost.adapter.InterstitialAdapter;
import com.peldera.stgm.adboost.listener.AdListener;
import com.peldera.stgm.plugin.AppStart;

/**
 * 自有插屏：InterstitialAdapter 的回调转给 AdListener
 */
public class InterstitialAd {
    private final InterstitialAdapter adapter = new InterstitialAdapter();
    private AdListener listener;
    /**
     * Kept in a field and set on the adapter at each loadAd; with no listener set, every callback
     * is dropped.
     */
    private final AdAdapterListener bridge = new AdAdapterListener() {
        @Override
        public void onAdLoaded(AdAdapter a) {
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdError(AdAdapter a, AdError error) {
            if (listener != null) {
                listener.onAdError(error.message);
            }
        }

        @Override
        public void onAdShow(AdAdapter a) {
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        public void onAdClose(AdAdapter a) {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked(AdAdapter a) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };

    private InterstitialAd() {
    }

    public static InterstitialAd getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final InterstitialAd instance = new InterstitialAd();
    }

    /**
     * Static, so it needs no instance; it asks the adapter whether an interstitial may show for
     * this page.
     */
    public static boolean hasInterstitial(String page) {
        return InterstitialAdapter.hasInterstitial(page);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        adapter.setAdAdapterListener(bridge);
        // Uses the application from AppStart, so loading needs no activity.
        adapter.loadInterstitialAd(AppStart.mApp);
    }

    public void show(String page) {
        adapter.show(page);
    }
}
