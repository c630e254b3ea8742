/*
 * Adapts an SDK interstitial-video handler to the shared interstitial adapter contract. loadAd
 * takes the placement from the third underscore-separated part of adData.adId, makes sure the SDK
 * setup in MobvistaSDK has run, then builds a fresh handler bound to the current activity and
 * starts loading it. SDK callbacks update the inherited ready and loading flags and forward each
 * event to adsListener, while show and isReady delegate to the latest handler.
 */
package com.peldera.stgm.nads.ad.mobvista;

import android.text.TextUtils;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.peldera.stgm.nads.ad.InterstitialAdAdapter;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;

public class MobvistaInterstitial extends InterstitialAdAdapter {

    /**
     * Replaced on every loadAd, so show and isReady act on the handler from the most recent load.
     */
    private MTGInterstitialVideoHandler videoHandler;
    private String placementId;

    @Override
    public void loadAd() {
        try {
            adId = adData.adId;
            if (!TextUtils.isEmpty(adId)) {
                // split drops trailing empty strings, so "a_b_c" gives placementId "c" while
                // "a_b_" yields two parts and is reported as an error. If adId is empty the check
                // is skipped and placementId keeps its earlier value, null on a first load.
                String[] parts = adId.split("_");
                if (parts.length != 3) {
                    adsListener.onAdError(adData, "adId is error! " + adId, null);
                    return;
                }
                placementId = parts[2];
            }
            adsListener.onAdInit(adData);
            // initAd also returns early on its own when already initialized; this check only skips
            // the call.
            if (!MobvistaSDK.initialized) {
                MobvistaSDK.initAd();
            }
            loadInterstitial();

        } catch (Exception e) {
            // Exceptions from parsing, setup or handler creation are only logged, so adsListener
            // gets no error event for them.
            DLog.e("loadAd error", e);
        }
    }

    private void loadInterstitial() {
        videoHandler = new MTGInterstitialVideoHandler(BaseAgent.currentActivity, placementId);
        videoHandler.setInterstitialVideoListener(createVideoListener());
        videoHandler.load();
        adsListener.onAdStartLoad(adData);
    }

    private InterstitialVideoListener createVideoListener() {
        return new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String s) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaInterstitialVideo_onLoadSuccess");
                }
            }

            @Override
            public void onVideoLoadSuccess(String s) {
                // Only the video-ready callback marks the ad ready; onLoadSuccess above just logs.
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onVideoLoadFail(String s) {
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
            }

            @Override
            public void onAdShow() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClose(boolean b) {
                // Close and show failure both clear ready, so another loadAd is needed before the
                // next show.
                ready = false;
                loading = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onShowFail(String s) {
                loading = false;
                ready = false;
                adsListener.onAdError(adData, s, null);
            }

            @Override
            public void onVideoAdClicked(String s) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onVideoComplete(String s) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onVideoComplete");
                }
            }

            @Override
            public void onEndcardShow(String s) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onEndcardShow");
                }
            }
        };
    }

    @Override
    public void show(String page) {
        // With no handler yet, show does nothing and raises no event.
        if (videoHandler != null) {
            adData.page = page;
            videoHandler.show();
        }
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the handler itself, not from the ready flag the callbacks set.
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public String getName() {
        return "mobvista";
    }
}
